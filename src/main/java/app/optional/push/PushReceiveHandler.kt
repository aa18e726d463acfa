/*
 * Handles incoming push messages. Pass-through messages are turned into a string and given to
 * PushMessageHelper.handlePassThrough, while building the notification is left to the SDK.
 */
package app.optional.push

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import com.bytedance.push.PushBody
import com.bytedance.ttgame.module.push.PushService
import timber.log.Timber

class PushReceiveHandler : PushReceiveCallback {

    override fun onReceivePassThrough(context: Context?, from: Int, model: PushBody?): Boolean {
        Timber.tag(PushService.TAG)
            .d("withPushReceiveHandler.onReceivePassThoughMsg -> from:$from model:$model")
        // msg is null when model or its msgData is null. True is returned for every message once
        // it has been passed on.
        val msg: String? = model?.msgData?.toString()
        PushMessageHelper.handlePassThrough(context, msg, from, model?.extra)
        return true
    }

    /**
     * 构建通知，当前不自行构建，返回 null
     *
     * @param from          来源通道
     * @param model         消息体
     * @param channelBitmap 通道图片
     */
    override fun buildNotification(
        context: Context?,
        from: Int,
        model: PushBody?,
        channelBitmap: Bitmap?
    ): Notification? {
        Timber.tag(PushService.TAG)
            .d("withPushReceiveHandler.buildNotification -> from:$from model:$model")

        return null
    }
}
