// Stand-in for the Play-services client, its binder proxy and a Play-services service binder.
package gms

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.BaseGmsClient
import gmsmodel.RequestParcel
import playtasks.PendingTask
import tasks.CompletionSource

class ServiceClient(private val remote: IBinder) : BaseGmsClient {
    override fun getService(): Any = RemoteServiceProxy(remote)
}

open class BaseProxy(private val remote: IBinder) {
    fun obtainData(): Parcel = Parcel.obtain()

    fun transact(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}

class RemoteServiceProxy(remote: IBinder) : BaseProxy(remote)

object ParcelHelper {
    fun writeParcelable(parcel: Parcel, value: Parcelable) {
        value.writeToParcel(parcel, 0)
    }
}

class ResultCallbackBinder(private val source: CompletionSource) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        source.result = RequestParcel.createFromParcel(data)
        return true
    }
}

class PlayServiceBinder : Binder() {
    var lastCode = 0

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        lastCode = code
        val request = RequestParcel.createFromParcel(data)
        val callback = data.readStrongBinder()
        val answer = Parcel.obtain()
        ParcelHelper.writeParcelable(answer, request)
        callback.transact(1, answer, null, 0)
        answer.recycle()
        return true
    }
}

class Reporter {
    fun report(task: PendingTask, code: Int) {
        task.errorCode = code
    }
}

class RequestOwner(holder: Any?, reporter: Any?) {
    val state = State(holder, reporter)

    class State(val holder: Any?, val reporter: Any?) {
        var waiting = true
    }
}
