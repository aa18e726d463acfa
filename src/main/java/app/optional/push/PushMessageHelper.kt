/*
 * Turns push data into app actions: it builds a launcher intent that carries the push fields for a
 * click, and it hands pass-through messages to the shared callback list on PushManager; both are
 * @JvmStatic, so Java callers reach them without the object instance.
 */
package app.optional.push

import android.content.Context
import android.content.Intent
import com.bytedance.ttgame.module.push.PushService

object PushMessageHelper {

    /**
     * 点击推送时启动本应用的启动页，并带上推送数据
     */
    @JvmStatic
    fun buildClickIntent(context: Context, id: String?, openUrl: String?, type: Int, extra: String?): Intent {
        // The intent is aimed at this package's launcher entry, and NEW_TASK is needed to start it
        // from a non-activity context such as a receiver; null arguments are stored as null
        // extras.
        return Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(PushService.KEY_ID, id)
            .putExtra(PushService.KEY_OPEN_URL, openUrl)
            .putExtra(PushService.KEY_TYPE, type)
            .putExtra(PushService.KEY_EXTRA_STR, extra)
    }

    /**
     * 透传消息交给每个 IPushCallback
     */
    @JvmStatic
    fun handlePassThrough(context: Context?, msg: String?, from: Int, extra: String?) {
        // Callbacks run on the calling thread in the iteration order of
        // PushManager.instance.callbacks, and an exception thrown by one stops the rest from being
        // called.
        PushManager.instance.callbacks.forEach { it.onPassThroughMessage(msg, from, extra) }
    }
}
