// Stand-in for the remote push SDK's switches and red badge settings, kept in the app's
// SharedPreferences file "push_sdk_settings" as the SDK would keep them.
package app.optional.push

import android.content.Context

private fun Context.pushSdkSettings() = getSharedPreferences("push_sdk_settings", Context.MODE_PRIVATE)

class PushSettings private constructor() {

    fun setPushEnabled(context: Context, enabled: Boolean) =
        context.pushSdkSettings().edit().putBoolean("push_enabled", enabled).apply()

    fun setNotifyEnabled(context: Context, enabled: Boolean) =
        context.pushSdkSettings().edit().putBoolean("notify_enabled", enabled).apply()

    fun setKeepAliveEnabled(context: Context, enabled: Boolean) =
        context.pushSdkSettings().edit().putBoolean("keep_alive_enabled", enabled).apply()

    companion object {
        private val instance = PushSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}

class RedbadgeSetting private constructor(private val context: Context) {

    fun setShowRedBadge(show: Boolean) =
        context.pushSdkSettings().edit().putBoolean("show_red_badge", show).apply()

    fun setRedBadgeConfig(config: String) =
        context.pushSdkSettings().edit().putString("red_badge_config", config).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = RedbadgeSetting(context.applicationContext)
    }
}
