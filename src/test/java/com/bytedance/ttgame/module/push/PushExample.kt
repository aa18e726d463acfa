/*
 * Walks through push usage end to end in one Robolectric run and prints each step instead of
 * asserting. The host initialises PushService and serves settings, and a game adds one local push
 * of each kind and removes one. The due countdown alarm is then fired to produce a notification.
 * Finally the remote click and pass-through entry points are driven through PushSdk's
 * configuration.
 */
package com.bytedance.ttgame.module.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import app.optional.push.PushSdk
import com.bytedance.push.PushBody
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.settings.SettingsManager
import com.bytedance.ttgame.module.push.api.ILocalPushCallback
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.bytedance.ttgame.module.push.api.PushInfo
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import java.time.Duration
import java.util.Calendar
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** The start: the host, a game, Android and the push server in turn. Run: mvn -q test -Dtest=PushExample */
@RunWith(RobolectricTestRunner::class)
class PushExample {

    /**
     * Prints each add result, so the output shows which pushes were accepted and which failed with
     * which code.
     */
    private fun callback(kind: String) = object : ILocalPushCallback {
        override fun onSuccess(id: String) = println("$kind: onSuccess($id)")
        override fun onFail(code: Int, message: String) = println("$kind: onFail($code, $message)")
    }

    @Test
    fun run() {
        // The host SDK.
        val app = RuntimeEnvironment.getApplication()
        SdkCoreData.appContext = app
        val service = PushService()
        // This push object sets only four keys, so every other push setting stays at its default.
        val push = JSONObject("""{"enable": true, "pushAppName": "game", "pushChannelId": "news", "pushChannelName": "News"}""")
        service.onInit(app, SdkConfig(JSONObject().put("push", push), "1234", "example"))
        // Allows 7 local pushes, which covers the seven adds below; with a lower limit the later
        // adds fail with -1004.
        SettingsManager.getInstance(app).serve(JSONObject("""{"GSDKPushSDK": {"localPushMaxCount": 7}}"""))

        // A game.
        val at = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        val info = PushInfo("game://event", "from=local")
        // A 5-second countdown on elapsed realtime, which becomes the only push due after the
        // 5-second advance below.
        service.addLocalNotification("Energy full", "Your energy is full", 5, "energy", info, callback("countdown"))
        service.addLocalNotification("Event", "The event starts", at, "event", info, callback("calendar"))
        // Repeats every 3600 seconds, so its elapsed alarm is still an hour away when the
        // countdown fires.
        service.addRepeatLocalNotification("Chest", "A chest is ready", 3600, "chest", info, callback("repeat"))
        service.addRepeatDayLocalNotification("Daily", "Daily reward", at, "daily", info, callback("day"))
        service.addRepeatWeekLocalNotification("Weekly", "Weekly boss", at, "weekly", info, callback("week"))
        // One add method covers both monthly kinds, and its first argument picks repetition by day
        // or by week.
        service.addRepeatMonthLocalNotification(PushService.REPEAT_MONTH_BY_DAY_PUSH, "Monthly", "Pass", at, "monthly", info, callback("month by day"))
        service.addRepeatMonthLocalNotification(PushService.REPEAT_MONTH_BY_WEEK_PUSH, "Season", "Season", at, "season", info, callback("month by week"))
        // Removed before anything fires, so weekly is missing from the alarms printed below.
        service.removeLocalNotification("weekly")
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Countdown pushes show the elapsed-realtime alarm type, and calendar pushes show the
        // wall-clock type.
        alarms.scheduledAlarms.forEach {
            println("alarm: ${shadowOf(it.operation).savedIntent.getStringExtra(PushService.KEY_ID)} type=${it.type} at=${it.triggerAtTime}")
        }

        // Android: the countdown push is due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        // Picks the elapsed alarm that is already due; the hourly repeat push is also
        // elapsed-based but not yet due.
        alarms.fireAlarm(alarms.scheduledAlarms.first {
            it.type == AlarmManager.ELAPSED_REALTIME_WAKEUP && it.triggerAtTime <= SystemClock.elapsedRealtime()
        })
        // fireAlarm sends the PendingIntent, and idling the main looper delivers the broadcast to
        // the receiver, which posts the notification.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
            println("notification: ${it.extras.getString("android.title")} / ${it.extras.getString("android.text")} on ${it.channelId}")
        }

        // The push server.
        val configuration = PushSdk.getInstance().configuration!!
        configuration.clickListener!!.onPushClick(app, 1, PushBody("1001", "game://mail", "from=remote", null))
        val started = shadowOf(app).nextStartedActivity
        println("click started: $started ${started.extras}")
        // This callback is registered after the click and before the pass-through, so only the
        // pass-through reaches it.
        service.addPushCallback(object : IPushCallback {
            override fun onPassThroughMessage(message: String?, from: Int, extra: String?) =
                println("pass-through: message=$message from=$from extra=$extra")
        })
        // The JSON object reaches the callback as the message, together with from value 2 and
        // extra from=remote.
        configuration.receiveHandler!!.onReceivePassThrough(app, 2, PushBody("1002", "", "from=remote", JSONObject("""{"gift": 3}""")))
    }
}
