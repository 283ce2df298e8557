/*
 * Robolectric tests that fix how Holder behaves for each integer kind or wrapped object. They
 * cover collecting headers into a multimap, version-gated cache states, store updates,
 * latch-releasing task listeners and ContentInfo building. They also cover list layout bounds and
 * passing calls on to a map controller, a context module, a Play-services client and a request
 * owner. Each test builds its own Holder, drives it through public calls and checks the objects it
 * wraps or returns.
 */
package app.browser

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.ViewGroup
import collect.EmptyListMultimap
import datastore.DataState
import datastore.FailedReadState
import datastore.FinalState
import datastore.MemoryStore
import datastore.UninitializedState
import gms.PlayServiceBinder
import gms.Reporter
import gms.RequestOwner
import gms.ServiceClient
import gmsmodel.RequestParcel
import holder.ValueHolder
import mapsmodel.MapMarker
import mapsplugin.MapController
import modules.ContextModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playtasks.PendingTask
import results.TaskResult
import tasks.CompletionSource
import widget.ChildLayoutParams
import widget.ListLayoutManager
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class CallbackJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun headersBuildAMultimapOfEveryValue() {
        // Kind 17 collects headers; before any header is added, buildMultimap must return the
        // shared empty instance, not a new empty one.
        val headers = Holder(17)
        assertSame(EmptyListMultimap.INSTANCE, headers.buildMultimap())
        headers.addHeader("Accept", "a")
        headers.addHeader("Host", "h")
        headers.addHeader("Accept", "b")

        val multimap = headers.buildMultimap()
        // Values of a repeated key keep insertion order ("a" then "b"), and size counts all three
        // values, not the two keys.
        assertEquals(mapOf("Accept" to listOf("a", "b"), "Host" to listOf("h")), multimap.map)
        assertEquals(3, multimap.size)
        // A null value must throw NullPointerException rather than be stored.
        assertThrows(NullPointerException::class.java) { headers.addHeader("Accept", null) }
    }

    @Test
    fun cacheStateFollowsVersions() {
        // Kind 19 holds a cache state and starts at the shared UninitializedState.
        val cache = Holder(19)
        assertSame(UninitializedState.INSTANCE, cache.getState())
        val failed = FailedReadState(IOException(), 0)
        // A failed read at version 0 replaces the uninitialized state even though both carry
        // version 0.
        cache.updateState(failed)
        assertSame(failed, cache.getState())
        val data = DataState("b", 2)
        cache.updateState(data)
        assertSame(data, cache.getState())
        // A DataState with the same version 2 as the stored one is ignored, so the first DataState
        // stays.
        cache.updateState(DataState("a", 2))
        assertSame(data, cache.getState())
        val final = FinalState(IOException(), 3)
        cache.updateState(final)
        assertSame(final, cache.getState())
        // Once the state is final it stays final, even against a DataState with the higher version
        // 9.
        cache.updateState(DataState("c", 9))
        assertSame(final, cache.getState())
    }

    @Test
    fun storeUpdatesItsDataWithTheNextVersion() {
        val store = MemoryStore()
        // Holder(0, store) hands calls on to the MemoryStore, whose own cache is a kind-19 Holder.
        val holder = Holder(0, store)
        // The transforms never suspend, so MemoryStore returns their results at once and this
        // empty completion is not resumed.
        val completion = Continuation<Any?>(EmptyCoroutineContext) {}

        // The first update finds no DataState, so the transform gets null; orEmpty makes it "" and
        // "a" is stored at version 0 + 1 = 1.
        assertEquals("a", holder.updateData({ (it as String?).orEmpty() + "a" }, completion))
        assertEquals("ab", holder.updateData({ it as String + "b" }, completion))
        val state = store.cache.getState() as DataState
        // The second update reads "a" at version 1 and stores "ab" at version 2.
        assertEquals(listOf("ab", 2), listOf(state.value, state.version))
        // getData must pass through the exact flow object held by the store's cache.
        assertSame(store.cache.target, holder.getData())
    }

    @Test
    fun taskListenersReleaseTheLatch() {
        // Kind 14 keeps a CountDownLatch in target; success, failure and cancellation must each
        // bring it to zero with one call.
        val listeners = listOf(Holder(14), Holder(14), Holder(14))
        listeners[0].onSuccess(null)
        listeners[1].onFailure(IOException())
        listeners[2].onCanceled()
        assertEquals(listOf(0L, 0L, 0L), listeners.map { (it.target as CountDownLatch).count })
    }

    @Test
    fun contentInfoCarriesWhatWasSet() {
        val clip = ClipData.newPlainText("label", "text")
        // The builder starts from a clip and a source, and each setter must reach the platform
        // ContentInfo unchanged.
        val builder = Holder(clip, ContentInfo.SOURCE_CLIPBOARD)
        val extras = Bundle()
        builder.setLinkUri(Uri.parse("https://example.org"))
        builder.setExtras(extras)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)

        val info = builder.build().wrapper.info
        assertSame(clip, info.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        assertEquals(Uri.parse("https://example.org"), info.linkUri)
        assertSame(extras, info.extras)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
    }

    @Test
    fun childBoundsIncludeInsetsMarginsAndPadding() {
        // An anonymous ViewGroup serves as parent; its top padding 4 and bottom padding 6 bound
        // the parent range.
        val parent = object : ViewGroup(context) {
            override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}
        }
        parent.setPadding(0, 4, 0, 6)
        val child = View(context)
        val params = ChildLayoutParams(10, 10)
        params.topMargin = 2
        params.bottomMargin = 3
        params.decorInsets.set(0, 1, 0, 5)
        parent.addView(child, params)
        parent.layout(0, 0, 100, 50)
        child.layout(0, 10, 10, 20)
        val bounds = Holder(0, ListLayoutManager(parent))

        // Bounds run vertically: child start = top 10 − inset 1 − margin 2 = 7; child end = bottom
        // 20 + inset 5 + margin 3 = 28; parent start = padding 4; parent end = height 50 − padding
        // 6 = 44.
        assertEquals(listOf(7, 28, 4, 44), listOf(bounds.getChildStart(child), bounds.getChildEnd(child), bounds.getParentStart(), bounds.getParentEnd()))
        assertSame(child, bounds.getChildAt(0))
    }

    @Test
    fun infoWindowClickReachesTheController() {
        val controller = MapController()
        // Wrapping the controller, one info-window click must reach it exactly once.
        Holder(0, controller).onInfoWindowClick(MapMarker())
        assertEquals(1, controller.clicks)
    }

    @Test
    fun providerAnswersThePackageName() {
        // The wrapped ContextModule must yield the application's package name.
        assertEquals(context.packageName, Holder(0, ContextModule(context)).get())
    }

    @Test
    fun requestReachesTheServiceAndItsAnswerCompletesTheSource() {
        val service = PlayServiceBinder()
        val source = CompletionSource()
        // PlayServiceBinder reads the request and then the callback binder and echoes the request
        // back through it, so the call must write them in that order for the source to end up with
        // an equal RequestParcel.
        Holder(0, RequestParcel("location")).accept(ServiceClient(service), source)

        assertEquals(63, service.lastCode)
        assertEquals(RequestParcel("location"), source.result)
    }

    @Test
    fun resultReportsTheHeldTask() {
        val task = PendingTask()
        val owner = RequestOwner(ValueHolder(task), Reporter())
        // With a task in the holder, onResult must clear waiting and report code 2441 on that task
        // through the Reporter.
        Holder(0, owner).onResult(TaskResult())
        assertFalse(owner.state.waiting)
        assertEquals(2441, task.errorCode)

        // With no task and no reporter, onResult must still clear waiting without throwing.
        val idle = RequestOwner(ValueHolder(null), null)
        Holder(0, idle).onResult(TaskResult())
        assertFalse(idle.state.waiting)
    }
}
