/*
 * Collects app and device details once, when constructed: the version code and name from the
 * package manager, the first supported CPU ABI, the ANDROID_ID setting, and the push aid and log
 * channel from PushManager's current config, with 0 or empty strings where a value is absent.
 */
package app.optional.push

import android.content.Context
import android.os.Build
import android.provider.Settings

class AppInfoProvider(context: Context) {

    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    /**
     * This is read only at construction, so if pushConfig is still null then, appId stays 0 even
     * after a config is set later.
     */
    val appId: Int = PushManager.instance.pushConfig?.pushAid ?: 0

    val channel: String = PushManager.instance.pushConfig?.applogChannel ?: ""

    @Suppress("DEPRECATION")
    val versionCode: Int = packageInfo.versionCode

    val versionName: String = packageInfo.versionName ?: ""

    val cpuAbi: String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    val uuId: String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
