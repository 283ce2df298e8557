// Stand-in for the Play-services client base type.
package com.google.android.gms.common.internal

interface BaseGmsClient {
    fun getService(): Any?
}
