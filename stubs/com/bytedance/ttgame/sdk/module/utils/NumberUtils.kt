// Stand-in for the host SDK's number helper.
package com.bytedance.ttgame.sdk.module.utils

object NumberUtils {
    @JvmStatic
    fun getInteger(value: String?, defaultValue: Int): Int = value?.toIntOrNull() ?: defaultValue
}
