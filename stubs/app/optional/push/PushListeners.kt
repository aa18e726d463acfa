// Stand-in for the listener types of the remote push SDK, which it calls on a click, an event and a
// received message.
package app.optional.push

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import com.bytedance.push.PushBody
import org.json.JSONObject

interface OnPushClickListener {
    fun onPushClick(ctx: Context, pushType: Int, body: PushBody): JSONObject?
}

interface PushEventSender {
    fun sendLog2(event: String?, bundle: JSONObject?)

    fun onEvent(
        context: Context?, tag: String?, label: String?, category: String?,
        value: Long, extValue: Long, extJson: JSONObject?
    )
}

interface PushReceiveCallback {
    fun onReceivePassThrough(context: Context?, from: Int, model: PushBody?): Boolean

    fun buildNotification(context: Context?, from: Int, model: PushBody?, channelBitmap: Bitmap?): Notification?
}
