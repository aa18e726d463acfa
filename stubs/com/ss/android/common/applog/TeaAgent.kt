// Stand-in for the analytics agent: each event is written to android.util.Log under the tag "applog".
package com.ss.android.common.applog

import android.content.Context
import android.util.Log
import org.json.JSONObject

object TeaAgent {
    @JvmStatic
    fun onEvent(
        context: Context?, tag: String?, label: String?, category: String?,
        value: Long, extValue: Long, extJson: JSONObject?
    ) {
        Log.i("applog", "$tag $label $category $value $extValue $extJson")
    }
}
