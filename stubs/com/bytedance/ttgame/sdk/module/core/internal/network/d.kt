// Stand-in for the host SDK's network set-up, which the push process runs with the module's params.
package com.bytedance.ttgame.sdk.module.core.internal.network

import android.app.Application
import android.util.Log

interface NetworkParams

object d {
    @JvmStatic
    fun a(application: Application, params: NetworkParams) {
        Log.i("sdk_core", "network set up for ${application.packageName} with $params")
    }
}
