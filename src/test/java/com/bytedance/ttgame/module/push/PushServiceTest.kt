/*
 * Robolectric tests of PushService through TestHost.start. They cover what starts in the main
 * process and what starts in the push process, and what is written to the push_sdk_settings
 * preferences. They also check that saved pushes are re-armed without a push config and that
 * settings limit the number of local pushes. Further tests check each push kind's alarm type,
 * trigger, interval and saved extras, the rejection of an invalid calendar, and removing one push
 * or all of them.
 */
package com.bytedance.ttgame.module.push

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.Context
import android.os.SystemClock
import app.optional.push.AlarmScheduler
import app.optional.push.PushClickListener
import app.optional.push.PushManager
import app.optional.push.PushNetworkClient
import app.optional.push.PushSdk
import com.bytedance.common.utility.m
import com.bytedance.ttgame.framework.module.settings.SettingsManager
import com.bytedance.ttgame.module.push.TestHost.alarmManager
import com.bytedance.ttgame.module.push.TestHost.app
import com.bytedance.ttgame.module.push.TestHost.intentOf
import com.bytedance.ttgame.module.push.TestHost.start
import com.bytedance.ttgame.module.push.api.PushInfo
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {

    /**
     * In these tests start() fills these preferences only in the main process with a push config;
     * otherwise they stay empty.
     */
    private val sdkSettings get() = app.getSharedPreferences("push_sdk_settings", Context.MODE_PRIVATE)

    @Test
    fun startWithPushEnabledConfiguresThePushSdkInTheMainProcess() {
        // The test expects AMERICA_HOST with the default locale set to US, so the locale is fixed
        // first to keep that expectation independent of the machine running the test.
        Locale.setDefault(Locale.US)
        start()

        val configuration = PushSdk.getInstance().configuration!!
        // The configuration must keep this Application, and the main process name must equal the
        // package name.
        assertSame(app, configuration.application)
        assertEquals(app.packageName, configuration.processName)
        assertTrue(configuration.clickListener is PushClickListener)
        assertEquals(PushManager.AMERICA_HOST, configuration.appOverseaHost)
        // start() must leave a PushNetworkClient in m.installed.
        assertTrue(m.installed is PushNetworkClient)
        assertEquals(1234, PushManager.instance.pushConfig!!.pushAid)
        assertEquals("test_channel", PushManager.instance.pushConfig!!.applogChannel)
        // The defaults passed here are the opposite of the expected values, so a missing key fails
        // the check instead of passing by default.
        assertTrue(sdkSettings.getBoolean("push_enabled", false))
        assertFalse(sdkSettings.getBoolean("keep_alive_enabled", true))
        // red_badge_config is stored as a JSON string holding max_show_times and strategy.
        val redBadge = JSONObject(sdkSettings.getString("red_badge_config", "")!!)
        assertEquals(4, redBadge.getInt("max_show_times"))
        assertEquals("default_strategy", redBadge.getString("strategy"))
    }

    @Test
    fun startInThePushProcessSetsUpNetworkInsteadOfMainProcessParts() {
        // Registers this pid as the package's :push process, so start() takes the push-process
        // branch.
        val process = ActivityManager.RunningAppProcessInfo("${app.packageName}:push", android.os.Process.myPid(), null)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))

        start()

        assertEquals("${app.packageName}:push", PushSdk.getInstance().configuration!!.processName)
        // In that process start() logs a line beginning with network set up and writes no
        // preferences.
        assertTrue(ShadowLog.getLogsForTag("sdk_core").any { it.msg.startsWith("network set up") })
        assertTrue(sdkSettings.all.isEmpty())
    }

    @Test
    fun startWithoutPushConfigStillReArmsSavedPushesAndReadsSettings() {
        // push = null starts without a push config; the push saved here has to survive until the
        // second start.
        start(push = null).addLocalNotification("t", "b", 60, "saved", null, Recorder())

        // The second start must re-arm the saved push even though no config is present.
        start(push = null)
        SettingsManager.getInstance(app).serve(JSONObject("""{"GSDKPushSDK":{"localPushMaxCount":1}}"""))

        // PushSdk must not hold a configuration for this app.
        assertNotSame(app, PushSdk.getInstance().configuration?.application)
        assertTrue(sdkSettings.all.isEmpty())
        // A re-armed alarm carries the push's real trigger in KEY_TRIGGER_AT_MILLIS, and only
        // re-armed alarms do.
        val rearmed = alarmManager.scheduledAlarms.filter { intentOf(it).hasExtra(PushService.KEY_TRIGGER_AT_MILLIS) }
        assertEquals("saved", intentOf(rearmed.single()).getStringExtra(PushService.KEY_ID))
        // isImmutable requires the PendingIntent to have been created with FLAG_IMMUTABLE.
        assertTrue(rearmed.single().operation!!.isImmutable)
        // The expected value is the elapsed time of the first add plus 60000 ms, because the
        // shadow clock has not moved since then.
        assertEquals(SystemClock.elapsedRealtime() + 60_000, intentOf(rearmed.single()).getLongExtra(PushService.KEY_TRIGGER_AT_MILLIS, 0))
    }

    @Test
    fun settingsLimitTheNumberOfLocalPushes() {
        val service = start()
        val settings = SettingsManager.getInstance(app)
        settings.serve(JSONObject("""{"GSDKPushSDK":{"localPushMaxCount":1}}"""))
        // A settings answer without the push object keeps the limit it had.
        settings.serve(JSONObject("{}"))
        val recorder = Recorder()

        service.addLocalNotification("first", "b", 60, "first", null, recorder)
        service.addRepeatLocalNotification("second", "b", 60, "second", null, recorder)

        // Only the first add succeeds. The second, a different kind, fails with -1004 and the
        // limit-error string, so one limit counts all kinds of local push together.
        assertEquals(listOf("first"), recorder.ids)
        assertEquals(listOf(-1004 to app.getString(R.string.gsdk_local_push_limit_error)), recorder.failures)
        // A rejected add leaves no alarm.
        assertEquals(1, alarmManager.scheduledAlarms.size)
    }

    @Test
    fun eachKindOfLocalPushLeavesItsAlarmAndExtras() {
        val service = start()
        SettingsManager.getInstance(app).serve(JSONObject("""{"GSDKPushSDK":{"localPushMaxCount":7}}"""))
        val recorder = Recorder()
        val info = PushInfo("game://shop", "gift")
        // Three days and two hours ahead, so every calendar push has a future date and the daily
        // time of day lies two hours after the current one.
        val at = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3); add(Calendar.HOUR_OF_DAY, 2) }
        // The elapsed time before the adds; countdown triggers are expected at this value plus
        // their seconds times 1000.
        val elapsed = SystemClock.elapsedRealtime()

        // With a null identifier the service generates an id, and the length check below expects
        // 36 characters.
        service.addLocalNotification("once", "b", 90, null, info, recorder)
        service.addLocalNotification("timed", "b", at, "timed", info, recorder)
        service.addRepeatLocalNotification("repeat", "b", 3600, "repeat", info, recorder)
        service.addRepeatDayLocalNotification("day", "b", at, "day", info, recorder)
        service.addRepeatWeekLocalNotification("week", "b", at, "week", info, recorder)
        service.addRepeatMonthLocalNotification(PushService.REPEAT_MONTH_BY_DAY_PUSH, "month", "b", at, "month", info, recorder)
        service.addRepeatMonthLocalNotification(PushService.REPEAT_MONTH_BY_WEEK_PUSH, "weekOfMonth", "b", at, "weekOfMonth", info, recorder)

        assertEquals(7, recorder.ids.size)
        assertEquals(36, recorder.ids[0].length)
        val alarms = alarmManager.scheduledAlarms.associateBy { intentOf(it).getStringExtra(PushService.KEY_ID) }
        // Compares one push's alarm with its saved extras. The request code saved in the extras
        // must match the alarm's PendingIntent, because the receiver reuses it for rescheduling
        // and as the notification id.
        fun check(id: String, type: Int, alarmType: Int, trigger: Long, interval: Long) {
            val alarm = alarms.getValue(id)
            val extras = AlarmScheduler.loadExtras(id)!!
            assertEquals(id, alarmType, alarm.type)
            assertTrue(id, alarm.operation!!.isImmutable)
            // Triggers are compared in whole seconds, which tolerates the milliseconds between
            // computing the expected value and scheduling.
            assertEquals(id, trigger / 1000, alarm.triggerAtTime / 1000)
            assertEquals(id, type, extras[PushService.KEY_TYPE])
            assertEquals(id, interval, extras[PushService.KEY_TIME_INTERVAL])
            assertEquals(id, "game://shop", extras[PushService.KEY_OPEN_URL])
            assertEquals(id, "gift", extras[PushService.KEY_EXTRA_STR])
            assertEquals(id, shadowOf(alarm.operation).requestCode, extras[PushService.KEY_REQUEST_CODE])
        }
        val day = AlarmManager.INTERVAL_DAY
        // Today at the time of day of at. The daily push uses it if it is still ahead and adds one
        // day otherwise, as computed in tomorrow below.
        val todayAt = AlarmScheduler.atTimeOfDay(at).timeInMillis
        // Intervals are saved in milliseconds: 0 for one-shot pushes, and 3600 seconds gives
        // 3600000.
        check(recorder.ids[0], PushService.COUNT_DOWN_PUSH, AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsed + 90_000, 0)
        check("repeat", PushService.REPEAT_COUNT_DOWN_PUSH, AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsed + 3_600_000, 3_600_000)
        check("timed", PushService.TIMED_PUSH, AlarmManager.RTC_WAKEUP, at.timeInMillis, 0)
        // The weekly push keeps the asked date and saves an interval of 7 days.
        check("week", PushService.REPEAT_WEEK_PUSH, AlarmManager.RTC_WAKEUP, at.timeInMillis, 7 * day)
        val tomorrow = if (todayAt > System.currentTimeMillis()) 0 else day
        check("day", PushService.REPEAT_DAY_PUSH, AlarmManager.RTC_WAKEUP, todayAt + tomorrow, day)
        // The monthly triggers come from the alarms themselves, so these two checks test the alarm
        // type, the saved type and the intervals of 30 and 31 days.
        check("month", PushService.REPEAT_MONTH_BY_DAY_PUSH, AlarmManager.RTC_WAKEUP, alarms.getValue("month").triggerAtTime, 30 * day)
        check("weekOfMonth", PushService.REPEAT_MONTH_BY_WEEK_PUSH, AlarmManager.RTC_WAKEUP, alarms.getValue("weekOfMonth").triggerAtTime, 31 * day)
        val month = AlarmScheduler.loadExtras("month")!![PushService.KEY_CALENDAR] as Calendar
        // The saved KEY_CALENDAR keeps the asked day of month; AlarmReceiver passes it to
        // scheduleCalendarAlarm when re-arming.
        assertEquals(at[Calendar.DAY_OF_MONTH], month[Calendar.DAY_OF_MONTH])
    }

    @Test
    fun aMonthlyPushWithARejectedCalendarFailsWithMinus1002() {
        val service = start()
        val recorder = Recorder()
        // A non-lenient Calendar set to month 13 throws when its fields are computed.
        val invalid = Calendar.getInstance().apply { isLenient = false; set(Calendar.MONTH, 13) }

        service.addRepeatMonthLocalNotification(PushService.REPEAT_MONTH_BY_DAY_PUSH, "t", "b", invalid, "bad", null, recorder)

        assertTrue(recorder.ids.isEmpty())
        // The rejection is reported as -1002 with the param-error string, and no id is passed to
        // onSuccess.
        assertEquals(listOf(-1002 to app.getString(R.string.gsdk_local_push_param_error)), recorder.failures)
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun removeOneThenRemoveAll() {
        val service = start()
        // Three repeating pushes whose ids equal their titles: a, b and c.
        listOf("a", "b", "c").forEach { service.addRepeatLocalNotification(it, "b", 60, it, null, Recorder()) }

        service.removeLocalNotification("b")

        // Removing b leaves the alarms and saved entries of the others, and the keys of
        // getAllPrefs are the push ids.
        assertEquals(setOf("a", "c"), alarmManager.scheduledAlarms.map { intentOf(it).getStringExtra(PushService.KEY_ID) }.toSet())
        assertEquals(setOf("a", "c"), AlarmScheduler.getAllPrefs()!!.keys)

        service.removeAllLocalNotification()

        // removeAllLocalNotification cancels every alarm and deletes every saved entry.
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
        assertEquals(0, AlarmScheduler.getPrefCount())
    }
}
