/*
 * Robolectric tests of AlarmReceiver driven through the service: pushes are added, their alarms
 * are fired through TestHost.fire or sent directly, and the resulting notifications, next alarms
 * and saved extras are checked. The cases are a one-shot countdown push, a daily push re-armed one
 * day on, a push re-armed at start that is still ahead, and a push removed before its broadcast
 * arrived.
 */
package com.bytedance.ttgame.module.push

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.SystemClock
import app.optional.push.AlarmScheduler
import com.bytedance.ttgame.module.push.TestHost.alarmManager
import com.bytedance.ttgame.module.push.TestHost.app
import com.bytedance.ttgame.module.push.TestHost.fire
import com.bytedance.ttgame.module.push.TestHost.intentOf
import com.bytedance.ttgame.module.push.TestHost.start
import com.bytedance.ttgame.module.push.api.PushInfo
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    /**
     * A getter, so each use reads the shadow NotificationManager's current list again.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aOneShotPushIsShownAndForgotten() {
        // The trigger is 60 seconds away on elapsed realtime, and the advance puts the clock 1
        // second past it, so the receiver shows the push instead of rescheduling it.
        start().addLocalNotification("Energy full", "Come back", 60, "once", PushInfo("game://camp", "e1"), Recorder())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))

        fire(alarmManager.scheduledAlarms.single())

        val notification = notifications.single()
        // android.title and android.text are the extras keys under which Notification.Builder
        // stores the content title and text.
        assertEquals("Energy full", notification.extras.getString("android.title"))
        assertEquals("Come back", notification.extras.getString("android.text"))
        assertEquals("game_push", notification.channelId)
        // savedIntent is the click intent wrapped inside the content PendingIntent.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("once", tap.getStringExtra(PushService.KEY_ID))
        assertEquals("game://camp", tap.getStringExtra(PushService.KEY_OPEN_URL))
        assertEquals("e1", tap.getStringExtra(PushService.KEY_EXTRA_STR))
        // A one-shot push leaves no alarm and no saved extras behind.
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
        assertEquals(0, AlarmScheduler.getPrefCount())
    }

    @Test
    fun aDailyPushIsShownAndStandsAgainOneDayLater() {
        val service = start()
        // The trigger is one second from now, so the first alarm falls today and not tomorrow.
        service.addRepeatDayLocalNotification("Daily", "Reward", Calendar.getInstance().apply { add(Calendar.SECOND, 1) }, "daily", null, Recorder())
        val first = alarmManager.scheduledAlarms.single()
        // This check bounds the real sleep below to under about two seconds.
        assertTrue(first.triggerAtTime < System.currentTimeMillis() + 2000)
        // Waits in real time until 50 ms past the wall-clock trigger, so the receiver finds the
        // daily push due.
        Thread.sleep(first.triggerAtTime - System.currentTimeMillis() + 50)

        fire(first)

        assertEquals("Daily", notifications.single().extras.getString("android.title"))
        val next = alarmManager.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, next.type)
        // The next trigger is counted from the due trigger: T plus 86400000, not the moment the
        // push was handled plus a day.
        assertEquals(first.triggerAtTime + AlarmManager.INTERVAL_DAY, next.triggerAtTime)
        // The request code is unchanged, so the saved extras, the PendingIntent and the
        // notification id stay consistent.
        assertEquals(shadowOf(first.operation).requestCode, shadowOf(next.operation).requestCode)

        // Removing the push must also cancel the alarm that was re-armed after showing.
        service.removeLocalNotification("daily")

        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun aSavedPushStillAheadIsScheduledAtItsTriggerWhenReArmedAtStart() {
        // A countdown due in 600 seconds, saved together with its elapsed-realtime trigger.
        start().addLocalNotification("Later", "b", 600, "later", null, Recorder())
        val original = alarmManager.scheduledAlarms.single()

        // The second start re-arms saved pushes, and the re-armed alarm is the one whose intent
        // carries KEY_TRIGGER_AT_MILLIS.
        start()
        val rearmed = alarmManager.scheduledAlarms.single { intentOf(it).hasExtra(PushService.KEY_TRIGGER_AT_MILLIS) }
        // The alarm goes off at the current elapsed time, while the push's real trigger travels
        // inside the intent.
        assertEquals(SystemClock.elapsedRealtime(), rearmed.triggerAtTime)
        fire(rearmed)

        // The push is still 600 seconds ahead, so firing shows nothing and only reschedules it.
        assertTrue(notifications.isEmpty())
        val again = alarmManager.scheduledAlarms.single()
        // The push is scheduled back at its original trigger with its original request code.
        assertEquals(original.triggerAtTime, again.triggerAtTime)
        assertEquals(shadowOf(original.operation).requestCode, shadowOf(again.operation).requestCode)
    }

    @Test
    fun aPushRemovedBeforeItsAlarmIsDeliveredShowsNothing() {
        val service = start()
        // A countdown of 0 seconds, due at once.
        service.addLocalNotification("Gone", "b", 0, "gone", null, Recorder())
        val alarm = alarmManager.scheduledAlarms.single()
        // Removal deletes the saved extras for gone.
        service.removeLocalNotification("gone")

        // The alarm went off just before the removal cancelled it: its broadcast is still delivered.
        alarm.operation!!.send()
        // Idling the main looper delivers the broadcast, and the receiver returns at its extras
        // lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(notifications.isEmpty())
    }
}
