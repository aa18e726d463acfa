// Stand-in for the host SDK's process helper: the name of this pid among the running processes.
package com.bytedance.ttgame.sdk.module.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtils {
    @JvmStatic
    fun getProcessName(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: ""
    }

    @JvmStatic
    fun isInMainProcess(context: Context): Boolean = getProcessName(context) == context.packageName
}
