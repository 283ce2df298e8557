/*
 * Holder implements many small callback interfaces at once: the constructor's kind picks a role,
 * and target holds the object that role works on, which every member method casts before use, so
 * calling a method whose cast does not match the current target throws ClassCastException. For
 * kind 11, target is an ArrayList of TimedCues kept sorted by start time by addCues, and
 * findIndexAfter, getCuesAtTime, the change-time queries and discardCuesBefore all rely on that
 * order. For kind 14, a one-count latch is released by any task outcome, and for kind 19, a state
 * holder is updated by a compare-and-set loop. addHeader fills a CompactMap that buildMultimap
 * later turns into an immutable ListMultimap. buildCustomTabsIntent checks option ranges, converts
 * them to intent extras and picks a browser package, with companion helpers for colors and
 * bundles.
 */
package app.browser

import android.app.ActivityOptions
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.SparseIntArray
import android.view.ContentInfo
import android.view.View
import android.widget.EditText

import androidx.work.impl.WorkDatabase_Impl

import collect.ArrayFrozenList
import collect.Checks
import collect.CollectionBuilder
import collect.CompactMap
import collect.EmptyListMultimap
import collect.FrozenList
import collect.FrozenListBuilder
import collect.ListMultimap

import com.google.android.gms.common.internal.BaseGmsClient

import compat.ContentInfoCalls

import content.ContentBuilder
import content.ContentInfoHolder

import cues.CueResolver

import customtabs.TabIntent
import customtabs.TabIntentBuilder

import dash.TimeOffsetCallback

import datastore.CacheState
import datastore.DataState
import datastore.FailedReadState
import datastore.FinalState
import datastore.Store
import datastore.UninitializedState

import exoloader.Loadable
import exoloader.LoaderCallback
import exoloader.LoaderDecisions

import fallback.FallbackPackages

import flow.DataFlow
import flow.MutableStateHolder

import flowinternal.FlowSymbols

import functions.TransformFunction

import gms.BaseProxy
import gms.ParcelHelper
import gms.Reporter
import gms.RequestOwner
import gms.ResultCallbackBinder

import gmsmodel.RequestParcel

import holder.ValueHolder

import lambdas.TaggedFunction

import launcher.LauncherDefaults
import launcher.PackageChooser
import launcher.ResolveFilters

import loader.ErrorAction
import loader.LoadCallback
import loader.LoadDecisions
import loader.LoadTask

import maps.InfoWindowClickListener

import mapsmodel.MapMarker

import mapsplugin.MapController

import modules.ContextModule

import ntp.TimeSync

import playtasks.PendingTask
import playtasks.RemoteInvocation
import playtasks.ResultListener

import res.DrawableLoader

import results.TaskResult

import sequences.IterableSequence
import sequences.SequenceOps
import sequences.SequenceStage

import subtitle.TimedCueSource

import support.MapBuilder

import tabs.BrowserOptions
import tabs.ColorSchemeOptions
import tabs.CustomTabsOptions
import tabs.ResourceLookup

import tasks.CancelListener
import tasks.CompletionSource
import tasks.FailureListener
import tasks.SuccessListener

import text.TimedCues

import transform.TransformWrapper

import util.MediaItemData
import util.Preconditions

import video.FirstFrameRunnable
import video.VideoRenderer
import video.VideoSinkListener

import widget.ChildBoundsCallback
import widget.ChildLayoutParams
import widget.ContentInfoWrapper
import widget.ListLayoutManager

import java.io.IOException
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.UUID
import java.util.concurrent.CountDownLatch

import javax.inject.Provider

import kotlin.coroutines.Continuation

/**
 * Shared implementation of several small callbacks; [kind] selects the behaviour where it differs
 * and [target] holds the state the callback works on.
 */
class Holder(val kind: Int, var target: kotlin.Any?) : ChildBoundsCallback, LoaderCallback, ResultListener,
    RemoteInvocation, LoadCallback, TimedCueSource, Provider<Any>, CueResolver, ContentBuilder, SuccessListener,
    FailureListener, CancelListener, VideoSinkListener, InfoWindowClickListener, Store {

    companion object {
        @JvmStatic
        fun toColorParams(options: ColorSchemeOptions): ColorSchemeParams {
            // OR-ing 0xFF000000 sets the top (alpha) byte, so a color given without alpha becomes
            // fully opaque; the divider color below is passed through unchanged.
            val toolbarColor: Int? = options.toolbarColor?.toInt()?.or(0xFF000000.toInt())
            val navigationBarColor: Int? = options.navigationBarColor?.toInt()?.let { 0xFF000000.toInt().or(it) }
            val dividerColor: Int? = options.navigationBarDividerColor?.toInt()
            return ColorSchemeParams(toolbarColor, null, navigationBarColor, dividerColor)
        }

        @JvmStatic
        fun toBundle(map: Map<String?, String?>): Bundle {
            // The map size is only a capacity hint; null keys and values are stored as given by
            // putString.
            val bundle =  Bundle(map.size)
            for ((key, value) in map) {
                bundle.putString(key, value)
            }
            return bundle
        }

        @JvmStatic
        fun countWraps(itemCount: Int, spanCount: Int): Int {
            var column = 0
            var rows = 0
            for (index in 0..<itemCount) {
                column++
                if (column == spanCount) {
                    rows++
                    column = 0
                } else if (column > spanCount) {
                    rows++
                    column = 1
                }
            }
            // For spanCount of 1 or more, column always ends below spanCount, so this adds a row
            // only when spanCount is zero or negative.
            return if (column + 1 > spanCount) rows + 1 else rows
        }
    }

    constructor(source: MediaItemData, task: PendingTask) : this(29, source)

    constructor(database: WorkDatabase_Impl) : this(0, database) {
        WorkStatements(database, 3)
    }

    constructor(text: EditText) : this(24, EditTextHelper(text))

    constructor(id: UUID, value: Int, bytes: ByteArray) : this(28, id)

    constructor(data: ClipData, source: Int) : this(12, ContentInfoCalls.createBuilder(data, source))

    /**
     * Picks the initial target for kinds built without outside state; kind 17 keeps target null
     * and any unlisted kind gets a SparseIntArray.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            7 -> target = ResourceLookup()
            // Kind 11 supplies the cue list that clear, addCues and the cue queries cast target
            // to.
            11 -> target = ArrayList<kotlin.Any?>()
            // A count of one means the first of onSuccess, onFailure or onCanceled releases every
            // waiter, and later calls change nothing.
            14 -> target = CountDownLatch(1)
            17 -> {}
            19 -> target = MutableStateHolder(UninitializedState.INSTANCE)
            else -> {
                target = SparseIntArray()
            }
        }
    }

    /**
     * Kind 3 ignores completion; every other kind treats target as a TimeOffsetCallback.
     */
    override fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        when (kind) {
            3 -> return
            else -> {
                val callback = target as TimeOffsetCallback
                // The flag is read under TimeSync.lock so the check sees a value written by
                // another thread.
                val initialized = synchronized(TimeSync.lock) {
                    TimeSync.initialized
                }
                // If time sync has not finished, the load is handled as an error: logged with a
                // wrapped exception, then the manifest is refreshed.
                if (!initialized) {
                    val error = IOException(ConcurrentModificationException())
                    val source = callback.source
                    TimeSync.logError("DashMediaSource", "Failed to resolve time offset.", error)
                    source.refreshManifest(true)
                } else {
                    callback.onResolved()
                }
                return
            }
        }
    }

    override fun getChildEnd(view: View): Int {
        val layoutParams = view.layoutParams as ChildLayoutParams
        // The end includes the bottom decoration inset and bottom margin, so the measured extent
        // covers the whole space the child takes.
        return view.bottom + layoutParams.decorInsets.bottom + layoutParams.bottomMargin
    }

    override fun onLoadFailed(
        task: LoadTask,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): ErrorAction {
        // Ignores the error and error count, so a failed load is never retried.
        return LoadDecisions.DONT_RETRY
    }

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun clear() {
        (target as ArrayList<*>).clear()
    }

    override fun getPreviousChangeTime(timeUs: Long): Long {
        // Returns the latest cue boundary at or before timeUs, e.g. cues [0,10) and [20,open):
        // time 5 gives 0, time 15 gives 10, time 25 gives 20. The end value -9223372036854775807L
        // is handled as an open end here.
        val cues = target as ArrayList<TimedCues>
        if (!cues.isEmpty() && timeUs >= cues[0].startTimeUs) {
            for (index in 1..<cues.size) {
                val startTimeUs = cues[index].startTimeUs
                if (timeUs == startTimeUs) {
                    return startTimeUs
                }
                if (timeUs < startTimeUs) {
                    val previous = cues[index - 1]
                    val endTimeUs = previous.endTimeUs
                    // If the previous cue is still showing at timeUs, its start is the last
                    // change; otherwise its end is.
                    return if (endTimeUs == -9223372036854775807L || endTimeUs > timeUs) previous.startTimeUs else endTimeUs
                }
            }
            val last: TimedCues = Checks.getLast(cues) as TimedCues
            val lastEndTimeUs = last.endTimeUs
            return if (lastEndTimeUs == -9223372036854775807L || timeUs < lastEndTimeUs) last.startTimeUs else lastEndTimeUs
        }
        // Returned for an empty list or a time before the first cue starts.
        return -9223372036854775807L
    }

    override fun getChildStart(view: View): Int {
        val layoutParams = view.layoutParams as ChildLayoutParams
        // Mirrors getChildEnd, moving outward by the top inset and top margin.
        return view.top - layoutParams.decorInsets.top - layoutParams.topMargin
    }

    override fun onInfoWindowClick(marker: MapMarker) {
        (target as MapController).onClick()
    }

    override fun getNextChangeTime(timeUs: Long): Long {
        // Returns the next cue boundary after timeUs, or Long.MIN_VALUE when none, e.g. cues
        // [0,10) and [20,open): time -5 gives 0, time 5 gives 10, time 15 gives 20, time 25 gives
        // Long.MIN_VALUE.
        val cues = target as ArrayList<TimedCues>
        if (cues.isEmpty()) {
            return Long.MIN_VALUE
        }
        if (timeUs < cues[0].startTimeUs) {
            return cues[0].startTimeUs
        }
        for (index in 1..<cues.size) {
            val current = cues[index]
            if (timeUs < current.startTimeUs) {
                val previousEndTimeUs = cues[index - 1].endTimeUs
                val startTimeUs = current.startTimeUs
                // The previous cue's end is used only when it lies strictly between timeUs and the
                // next start; an open, passed or overlapping end defers to the next start.
                return if (previousEndTimeUs == -9223372036854775807L || previousEndTimeUs <= timeUs || previousEndTimeUs >= startTimeUs) startTimeUs else previousEndTimeUs
            }
        }
        val lastEndTimeUs = (Checks.getLast(cues) as TimedCues).endTimeUs
        return if (lastEndTimeUs != -9223372036854775807L && timeUs < lastEndTimeUs) lastEndTimeUs else Long.MIN_VALUE
    }

    private fun onLoadStarted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {}

    override fun onLoadAborted(task: LoadTask, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
    }

    override fun build(): ContentInfoHolder {
        return ContentInfoHolder(ContentInfoWrapper((target as ContentInfo.Builder).build()))
    }

    override fun onFrameDropped() {
        (target as VideoRenderer).updateDroppedBufferCounters(0, 1)
    }

    override fun discardCuesBefore(timeUs: Long) {
        // Everything before the last cue to start by timeUs is dropped; that cue may still be shown.
        val index = findIndexAfter(timeUs)
        // Example: starts 0, 10, 20 and timeUs 15 give index 2, so subList(0, 1) removes only the
        // cue starting at 0.
        if (index > 0) {
            (target as ArrayList<*>).subList(0, index - 1).clear()
        }
    }

    override fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
        // Both branches return, so cancellation is ignored for every kind.
        when (kind) {
            3 -> return
            else -> return
        }
    }

    override fun onLoadError(loadable: Loadable, error: IOException, errorCount: Int): ErrorAction {
        when (kind) {
            // Kind 3 only declines retry; other kinds log, refresh the manifest and also decline
            // retry.
            3 -> return LoaderDecisions.DONT_RETRY
            else -> {
                val source = (target as TimeOffsetCallback).source
                TimeSync.logError("DashMediaSource", "Failed to resolve time offset.", error)
                source.refreshManifest(true)
                return LoaderDecisions.DONT_RETRY
            }
        }
    }

    override fun getEventTime(index: Int): Long {
        // Together with getEventCount and getNextEventIndex, this reports one event at time 0 and
        // no next event index for any time.
        return 0L
    }

    override fun getParentStart(): Int {
        return (target as ListLayoutManager).getPaddingTop()
    }

    override fun setLinkUri(uri: Uri) {
        ContentInfoCalls.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun getCues(timeUs: Long): List<*> {
        // Returns the whole target list whatever timeUs is.
        return target as List<*>
    }

    /**
     * Inserts cues in start-time order and returns whether it becomes the cue shown at
     * currentTimeUs.
     */
    override fun addCues(cues: TimedCues, currentTimeUs: Long): Boolean {
        val startTimeUs = cues.startTimeUs
        // The -9223372036854775807L value is rejected as a start time.
        Preconditions.checkArgument(startTimeUs != -9223372036854775807L)
        var active = false
        if (startTimeUs <= currentTimeUs) {
            val endTimeUs = cues.endTimeUs
            // An open end (that same value) or an end after currentTimeUs means the new cue covers
            // the current time.
            if (endTimeUs == -9223372036854775807L || currentTimeUs < endTimeUs) {
                active = true
            }
        }
        val list = target as ArrayList<TimedCues>
        // Scans from the end so a cue with an equal start goes after the existing one, keeping
        // insertion order for ties.
        for (index in list.size - 1 downTo 0) {
            if (startTimeUs >= list[index].startTimeUs) {
                list.add(index + 1, cues)
                return active
            }
            // A later-starting cue that has already begun by currentTimeUs hides the new one, e.g.
            // list starts [0,30], new start 10, current 35 gives false.
            if (list[index].startTimeUs <= currentTimeUs) {
                active = false
            }
        }
        list.add(0, cues)
        return active
    }

    override fun onLoadFinished(task: LoadTask, elapsedRealtimeMs: Long, loadDurationMs: Long) {
    }

    override fun onFirstFrameRendered() {
        val renderer = target as VideoRenderer
        // Fails fast if no output surface is set before the first-frame event is built.
        Preconditions.checkStateNotNull(renderer.outputSurface)
        val surface = renderer.outputSurface
        val dispatcher = renderer.eventDispatcher
        val handler = dispatcher.handler
        // Without a handler, nothing is posted, but reportedFirstFrame is still set so the event
        // is not retried.
        if (handler != null) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            handler.post(FirstFrameRunnable(dispatcher, surface, elapsedRealtime, 0))
        }
        renderer.reportedFirstFrame = true
    }

    override fun setExtras(bundle: Bundle) {
        ContentInfoCalls.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun setFlags(flags: Int) {
        ContentInfoCalls.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun onFailure(error: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun getEventCount(): Int {
        return 1
    }

    override fun onResult(result: Any?) {
        // The cast checks the result type, but only the owner's state is used afterwards.
        val taskResult = result as TaskResult
        val state = (target as RequestOwner).state
        // Clears the waiting flag and takes the pending task in one locked step; the report runs
        // outside the lock.
        val task = synchronized(state) {
            state.waiting = false
            (state.holder as ValueHolder).value as PendingTask?
        }
        if (task != null) {
            (state.reporter as Reporter).report(task, 2441)
        }
    }

    override fun accept(client: Any?, source: Any?) {
        val completionSource = source as CompletionSource
        val gmsClient = client as BaseGmsClient
        val request = target as RequestParcel
        val proxy = gmsClient.getService() as BaseProxy
        val binder = ResultCallbackBinder(completionSource)
        // Parcel values are read back in write order, so the request, the callback binder and the
        // trailing null string must stay in this order.
        val parcel = proxy.obtainData()
        ParcelHelper.writeParcelable(parcel, request)
        parcel.writeStrongBinder(binder)
        parcel.writeString(null)
        proxy.transact(parcel, 63)
    }

    override fun updateData(transform: TransformFunction, continuation: Continuation<Any?>): Any? {
        // Wraps the transform before delegating to the Store in target and returns whatever that
        // call returns.
        val wrapper = TransformWrapper(transform, null)
        return (target as Store).updateData(wrapper, continuation)
    }

    override fun getParentEnd(): Int {
        val manager = target as ListLayoutManager
        // The parent end is the height minus bottom padding, matching getParentStart, which uses
        // top padding.
        return manager.height - manager.getPaddingBottom()
    }

    override fun getNextEventIndex(timeUs: Long): Int {
        return -1
    }

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun getChildAt(index: Int): View? {
        return (target as ListLayoutManager).getChildAt(index)
    }

    override fun getData(): DataFlow {
        return (target as Store).getData()
    }

    fun getState(): CacheState? {
        // The holder stores the FlowSymbols.NULL marker in place of null, so it is turned back
        // into null here.
        val holder = target as MutableStateHolder
        val nullSymbol = FlowSymbols.NULL
        val value = MutableStateHolder.stateUpdater.get(holder)
        return (if (value === nullSymbol) null else value) as CacheState?
    }

    override fun get(): Any {
        val packageName = (target as ContextModule).context.packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return packageName
    }

    fun updateState(newState: CacheState) {
        var holder: MutableStateHolder
        var update: Any?
        var current: Any?
        // Retried until the compare-and-set succeeds; null is stored as the NULL symbol.
        do {
            holder = target as MutableStateHolder
            update = FlowSymbols.NULL
            current = MutableStateHolder.stateUpdater.get(holder)
            if (current === update) {
                current = null
            }
            var state = current as CacheState?
            if (state !is FailedReadState && state != UninitializedState.INSTANCE) {
                if (state !is DataState) {
                    if (state !is FinalState) {
                        throw NoWhenBranchMatchedException()
                    }
                } else {
                    val version = state.version
                    // A data state is replaced only by a strictly newer version, e.g. stored
                    // version 3 keeps its place against 3 and gives way to 4; a final state is
                    // never replaced.
                    if (newState.version > version) {
                        state = newState
                    }
                }
            } else {
                state = newState
            }
            // The expected value must be the raw stored object, so the null read above is mapped
            // back to the marker before the compare-and-set.
            if (current == null) {
                current = update
            }
            // When nothing changed, the same state is written back, so the loop still ends after
            // one successful compare-and-set.
            update = state
        } while (!holder.compareAndSet(current, update))
    }

    fun buildMultimap(): ListMultimap {
        // Reads the map filled by addHeader; a null or empty map gives the shared empty multimap.
        val map = target as CompactMap?
        if (map == null) {
            return EmptyListMultimap.INSTANCE
        }
        val entries = map.entries
        val result: ListMultimap
        if (entries.isEmpty()) {
            result = EmptyListMultimap.INSTANCE
        } else {
            val builder = MapBuilder(entries.map.size)
            var totalSize = 0
            for (entry in entries) {
                val key = entry.key
                val values = (entry.value as FrozenListBuilder).build()
                builder.put(key, values)
                // The total value count is passed along, e.g. a→[x, y] and b→[z] give 3.
                totalSize += values.length
            }
            result = ListMultimap(builder.build(), totalSize)
        }
        return result
    }

    fun buildCustomTabsIntent(context: Context, options: CustomTabsOptions): TabIntent {
        val builder = TabIntentBuilder()
        val colorSchemes = options.colorSchemes
        if (colorSchemes != null) {
            // A colorScheme outside 0..2 throws; null leaves the extra unset.
            colorSchemes.colorScheme?.toInt()?.let {
                if (it < 0 || it > 2) {
                    throw kotlin.IllegalArgumentException("Invalid value for the colorScheme argument")
                } else {
                    builder.intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", it)
                }
            }
            // Light params are registered as scheme 1 and dark params as scheme 2; default params
            // go in as a bundle.
            colorSchemes.lightParams?.let {  builder.setColorSchemeParams(1, toColorParams(it)) }

            colorSchemes.darkParams?.let { builder.setColorSchemeParams(2, toColorParams(it)) }

            colorSchemes.defaultParams?.let { builder.defaultColorSchemeBundle = toColorParams(it).toBundle() }
        }
        val closeButton = options.closeButton
        if (closeButton != null) {
            closeButton.icon?.let {
                // A zero id means no drawable of that name was found, and no icon extra is set.
                val drawableId = ResourceLookup.getIdentifier(context, "drawable", it)
                val closeIcon: Bitmap? =
                    if (drawableId != 0) {
                        val drawable = DrawableLoader.load(context, drawableId)
                        if (drawable != null) {
                            // A BitmapDrawable's own bitmap is used directly; other drawables are
                            // drawn into a new bitmap of their intrinsic size.
                            if (drawable is BitmapDrawable) {
                                drawable.bitmap
                            } else {
                                val bitmap = Bitmap.createBitmap(
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight,
                                    Bitmap.Config.ARGB_8888
                                )
                                val rect = drawable.getBounds()
                                val canvas = Canvas(bitmap)
                                drawable.setBounds(0, 0, canvas.width, canvas.height)
                                drawable.draw(canvas)
                                // The original bounds are restored so drawing the icon does not
                                // leave the shared drawable resized.
                                drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom)
                                bitmap
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                if (closeIcon != null) {
                    builder.intent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", closeIcon)
                }
            }
            closeButton.position?.let {
                it.toInt().let {
                    // Positions outside 0..2 throw; a null position leaves the extra unset.
                    if (it < 0L || it > 2L) {
                        throw kotlin.IllegalArgumentException("Invalid value for the position argument")
                    } else {
                        builder.intent.putExtra("androidx.browser.customtabs.extra.CLOSE_BUTTON_POSITION", it)
                    }
                }
            }
        }
        options.urlBarHidingEnabled?.let { builder.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", it) }

        options.shareState?.let {
            builder.setShareState(it.toInt())
        }

        options.showTitle?.let {
            // The boolean is stored as 1 or 0 rather than as a boolean extra.
            builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", if (it) 1 else 0)
        }

        options.instantAppsEnabled?.let {
            builder.instantAppsEnabled = it
        }

        options.animations?.let { animations ->
            val startEnter = ResourceLookup.getIdentifier(context, "anim", animations.startEnter)
            val startExit = ResourceLookup.getIdentifier(context, "anim", animations.startExit)
            val endEnter = ResourceLookup.getIdentifier(context, "anim", animations.endEnter)
            val endExit = ResourceLookup.getIdentifier(context, "anim", animations.endExit)
            // A zero id counts as not found, and each animation pair is applied only when both
            // halves resolve.
            if (startEnter != 0 && startExit != 0) {
                builder.startAnimations =
                    android.app.ActivityOptions.makeCustomAnimation(context, startEnter, startExit)
            }
            if (endEnter != 0 && endExit != 0) {
                builder.intent.putExtra(
                    "android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                    android.app.ActivityOptions.makeCustomAnimation(context, endEnter, endExit).toBundle()
                )
            }
        }

        options.partial?.let {
            val initialHeight = it.initialHeight
            val resizeBehavior = it.activityHeightResizeBehavior.toInt()
            // Converts dp to pixels with rounding, e.g. density 1.5 and 301 dp give 451.5 + 0.5 =
            // 452 px.
            val heightPx = (context.resources.displayMetrics.density * initialHeight + 0.5).toInt()
            if (heightPx <= 0) {
                throw kotlin.IllegalArgumentException("Invalid value for the initialHeightPx argument")
            }
            if (resizeBehavior < 0 || resizeBehavior > 2) {
                throw kotlin.IllegalArgumentException("Invalid value for the activityHeightResizeBehavior argument")
            }
            builder.intent.putExtra("androidx.browser.customtabs.extra.INITIAL_ACTIVITY_HEIGHT_PX", heightPx)
            builder.intent.putExtra("androidx.browser.customtabs.extra.ACTIVITY_HEIGHT_RESIZE_BEHAVIOR", resizeBehavior)
            it.cornerRadius?.let {
                it.toInt().let {
                    // Corner radius must lie in 0..16 dp, else the whole build throws.
                    if (it < 0L || it > 16L) {
                        throw kotlin.IllegalArgumentException("Invalid value for the cornerRadiusDp argument")
                    } else {
                        builder.intent.putExtra("androidx.browser.customtabs.extra.TOOLBAR_CORNER_RADIUS_DP", it)
                    }
                }
            }
        }
        val tabIntent = builder.build()
        // With no browser options, a default BrowserOptions is used, so headers and fallback
        // packages come from its values.
        val browser = options.browser ?: BrowserOptions()
        browser.headers?.let { map ->
            val bundle = toBundle(map)
            // Headers are added after build, so they go on the built intent, not the builder.
            tabIntent.intent.putExtra("com.android.browser.headers", bundle)
        }
        val fallbackPackages = browser.fallbackPackages
        val fallback: FallbackPackages
        if (fallbackPackages != null && !fallbackPackages.isEmpty()) {
            fallback = FallbackPackages(fallbackPackages)
        } else {
            // Collect the packages of the installed browsers as the fallback.
            val uri = Uri.parse("http://")
            val intent = Intent("android.intent.action.VIEW", uri)
                .addCategory("android.intent.category.BROWSABLE")
            val packageManager = context.packageManager
            val list: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 the flags must be given as ResolveInfoFlags; older versions take
                // the int overload.
                packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong()))
            } else {
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            }
            // The resolved activities pass through the two ResolveFilters stages and the
            // package-manager function, then are collected into the package list.
            val resolved = IterableSequence(2, list)
            val activityStage = SequenceStage(resolved, ResolveFilters.ACTIVITY_STEP, 1)
            val packageStage = SequenceStage(activityStage, ResolveFilters.PACKAGE_STEP, 0)
            val packageFunction = TaggedFunction(7, packageManager)
            val packageNames = SequenceOps.toList(SequenceStage(packageStage, packageFunction, 0))
            fallback = FallbackPackages(packageNames)
        }
        val prefersDefault = browser.prefersDefaultBrowser
        // Only an explicit true passes false to setPackage; null or false passes true.
        if (prefersDefault != null && prefersDefault) {
            PackageChooser.setPackage(tabIntent, context, LauncherDefaults.preferredPackages, false, fallback)
        } else {
            PackageChooser.setPackage(tabIntent, context, LauncherDefaults.preferredPackages, true, fallback)
        }
        return tabIntent
    }

    /**
     * Returns the index of the first cue that starts after timeUs, or the list size, e.g. starts
     * 0, 10, 20 with time 10 give 2, so a cue starting exactly at timeUs counts as started.
     */
    fun findIndexAfter(timeUs: Long): Int {
        var index = 0
        while (true) {
            val cues =  target as ArrayList<*>
            if (index >= cues.size) {
                return cues.size
            }
            if (timeUs < (cues[index] as TimedCues).startTimeUs) {
                return index
            }
            index++
        }
    }

    fun addHeader(key: String, value: String?) {
        // Key and value are checked before target is touched, so a rejected entry does not create
        // the map.
        Checks.checkEntryNotNull(key, value)
        var map = target as CompactMap?
        if (map == null) {
            map = CompactMap.create()
            target = map
        }
        var values = map.get(key) as CollectionBuilder?
        if (values == null) {
            Checks.checkNonnegative(4, "expectedSize")
            // Each new key gets its own builder with room for four values; values then keep their
            // insertion order.
            values = FrozenListBuilder(4)
            var current = target as CompactMap?
            if (current == null) {
                current = CompactMap.create()
                target = current
            }
            current.put(key, values)
        }
        values.add(value)
    }

    override fun getCuesAtTime(timeUs: Long): FrozenList {
        val index = findIndexAfter(timeUs)
        // Zero means no cue has started by timeUs.
        if (index == 0) {
            return ArrayFrozenList.EMPTY
        }
        val cues = target as ArrayList<TimedCues>
        val timed = cues[index - 1]
        val endTimeUs = timed.endTimeUs
        val result: FrozenList
        // Only the last cue to start is shown, and only until its end, e.g. [0,10) and [20,open)
        // at time 15 give an empty list.
        if (endTimeUs != -9223372036854775807L && timeUs >= endTimeUs) {
            result = ArrayFrozenList.EMPTY
        } else {
            result = timed.cues
        }
        return result
    }
}
