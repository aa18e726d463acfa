// Stand-in for the push SDK's log switch.
package com.bytedance.common.utility

object Logger {
    var level = android.util.Log.INFO
        private set

    @JvmStatic
    fun setLogLevel(level: Int) {
        this.level = level
    }
}
