/*
 * Opens a screen when the user taps a push notification. onPushClick logs the tap, starts the
 * Intent that PushMessageHelper.buildClickIntent makes from the body's id, open_url and extra and
 * the push type, and then returns null.
 */
package app.optional.push

import android.content.Context
import com.bytedance.push.PushBody
import com.bytedance.ttgame.module.push.PushService
import org.json.JSONObject
import timber.log.Timber

class PushClickListener(private val context: Context) : OnPushClickListener {

    /**
     * 推送点击事件
     *
     * @param ctx  当前 Context
     * @param pushType 推送类型
     * @param body 推送消息体
     */
    override fun onPushClick(ctx: Context, pushType: Int, body: PushBody): JSONObject? {
        Timber.tag(PushService.TAG)
                .d("withPushClickListener -> pushType:$pushType body:$body")
        startClickActivity(ctx, pushType, body)
        return null
    }

    private fun startClickActivity(ctx: Context, pushType: Int, body: PushBody) {
        // The Intent is built with the constructor's context but started from ctx, the Context
        // handed to the click callback.
        ctx.startActivity(
            PushMessageHelper.buildClickIntent(
                context,
                body.id,
                body.open_url,
                pushType,
                body.extra
            )
        )
    }
}
