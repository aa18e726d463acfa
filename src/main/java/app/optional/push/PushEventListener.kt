/*
 * Forwards push analytics to the app's logging. sendLog2 passes each event to SdkCoreData, and
 * onEvent hands all its arguments unchanged to the analytics agent's onEvent.
 */
package app.optional.push

import android.content.Context
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.ss.android.common.applog.TeaAgent
import org.json.JSONObject

class PushEventListener : PushEventSender {

    /**
     * 推送事件 Log
     */
    override fun sendLog2(event: String?, bundle: JSONObject?) {
        // Both calls run for every event, so it reaches SdkCoreData twice, once through the
        // overload that takes a leading false.
        SdkCoreData.getInstance().sendLog(false, event, bundle)
        SdkCoreData.getInstance().sendLog(event, bundle)
    }

    /**
     * 推送事件
     */
    override fun onEvent(
        context: Context?,
        tag: String?,
        label: String?,
        category: String?,
        value: Long,
        extValue: Long,
        extJson: JSONObject?
    ) {
        TeaAgent.onEvent(
            context, tag, label, category, value, extValue, extJson
        )
    }
}
