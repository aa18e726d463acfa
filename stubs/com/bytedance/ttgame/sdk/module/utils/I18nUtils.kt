// Stand-in for the host SDK's region helper: the device locale's country.
package com.bytedance.ttgame.sdk.module.utils

import java.util.Locale

object I18nUtils {
    @JvmStatic
    fun isAmerica(): Boolean = Locale.getDefault().country == "US"
}
