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
     * @param i    推送类型
     * @param body 推送消息体
     */
    override fun onPushClick(ctx: Context, i: Int, body: PushBody): JSONObject? {
        Timber.tag(PushService.TAG)
                .d("withPushClickListener -> pushType:$i body:$body")
        // The Activity is started from ctx, while the Intent is built from the listener's own
        // context. Both must allow starting an Activity.
        startClickActivity(ctx, i, body)
        // Returning null adds no extra data to the click event.
        return null
    }

    private fun startClickActivity(ctx: Context, i: Int, body: PushBody) {
        ctx.startActivity(
            PushMessageHelper.buildClickIntent(
                context,
                body.id,
                body.open_url,
                i,
                body.extra
            )
        )
    }
}
