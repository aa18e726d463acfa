/*
 * Starts PushService as the host SDK would, and lets Robolectric tests inspect and trigger the
 * alarms it schedules. start() sets SdkCoreData.appContext, puts the given push section under
 * "push" in a raw config and calls onInit. alarmManager and intentOf read back the scheduled
 * alarms, and fire() triggers one. Recorder keeps each success id and each failure code with its
 * message, in the order they arrive.
 */
package com.bytedance.ttgame.module.push

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.module.push.api.ILocalPushCallback
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The host's part for the tests: start the module as the host SDK does, and look at its alarms. */
object TestHost {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A getter, so each read builds a new object that a test can change without affecting other
     * tests.
     */
    val pushEnabled: JSONObject
        get() = JSONObject().put("enable", true).put("pushAppName", "game")
            .put("pushChannelId", "game_push").put("pushChannelName", "Game news")

    fun start(push: JSONObject? = pushEnabled): PushService {
        SdkCoreData.appContext = app
        val raw = JSONObject()
        // A null push leaves the "push" key out of the config entirely.
        if (push != null) raw.put("push", push)
        return PushService().also { it.onInit(app, SdkConfig(raw, "1234", "test_channel")) }
    }

    val alarmManager: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    fun intentOf(alarm: ShadowAlarmManager.ScheduledAlarm): Intent = shadowOf(alarm.operation).savedIntent

    /** Fires the alarm as AlarmManager does and delivers the broadcast. */
    fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) {
        alarmManager.fireAlarm(alarm)
        // Runs what was posted to the main looper, such as the broadcast, before fire returns.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

class Recorder : ILocalPushCallback {
    val ids = mutableListOf<String>()
    val failures = mutableListOf<Pair<Int, String>>()

    override fun onSuccess(id: String) {
        ids.add(id)
    }

    override fun onFail(code: Int, message: String) {
        failures.add(code to message)
    }
}
