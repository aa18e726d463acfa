// Stand-in for the host SDK's core data: the app context the host sets, its debug switch, and its
// event log, written to android.util.Log under the tag "sdk_core".
package com.bytedance.ttgame.sdk.module.core.internal

import android.content.Context
import android.util.Log
import org.json.JSONObject

class SdkCoreData private constructor() {

    var isDebug = false

    fun sendLog(flag: Boolean, event: String?, params: JSONObject?) {
        Log.i("sdk_core", "[$flag] $event $params")
    }

    fun sendLog(event: String?, params: JSONObject?) {
        Log.i("sdk_core", "$event $params")
    }

    companion object {
        lateinit var appContext: Context

        private val instance = SdkCoreData()

        @JvmStatic
        fun getInstance() = instance
    }
}
