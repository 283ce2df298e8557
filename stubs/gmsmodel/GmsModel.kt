// Stand-in for a Play-services request parcel.
package gmsmodel

import android.os.Parcel
import android.os.Parcelable

data class RequestParcel(val payload: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(payload)
    }

    companion object CREATOR : Parcelable.Creator<RequestParcel> {
        override fun createFromParcel(source: Parcel) = RequestParcel(source.readString())

        override fun newArray(size: Int) = arrayOfNulls<RequestParcel>(size)
    }
}
