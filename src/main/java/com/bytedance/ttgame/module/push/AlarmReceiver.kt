/*
 * Runs when a local-push alarm is delivered. onReceive loads the push's saved extras from
 * AlarmScheduler by id and takes the trigger from the intent or the extras. It compares that
 * trigger with the clock the push type runs on: elapsed realtime for countdown types and
 * wall-clock time for calendar types. A trigger still ahead is only rescheduled through schedule.
 * A due push is posted by show, then rescheduled at AlarmScheduler.nextTriggerAfter when its
 * interval is positive.
 */
package com.bytedance.ttgame.module.push

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import app.optional.push.AlarmScheduler
import app.optional.push.PushManager
import app.optional.push.PushMessageHelper
import com.bytedance.ttgame.module.push.api.PushInfo
import java.util.Calendar
import timber.log.Timber

/**
 * 本地推送闹钟到达：展示通知，重复推送设置下一次，一次性推送删除保存的数据
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The id is the key for the saved extras in AlarmScheduler, and it is also passed on as
        // KEY_ID in the click intent.
        val id = intent.getStringExtra(PushService.KEY_ID) ?: return
        // No saved extras means the push was removed before its alarm was delivered.
        val extras = AlarmScheduler.loadExtras(id) ?: return

        // Precondition: the extras hold these keys with exactly these types, as the scheduler
        // saved them; a missing or differently typed entry makes the cast throw and ends the
        // broadcast here.
        val type = extras[PushService.KEY_TYPE] as Int
        val timeInterval = extras[PushService.KEY_TIME_INTERVAL] as Long
        // A trigger time on the intent takes precedence over the saved one. For example, a
        // countdown push due at elapsed 600000 that is re-armed at start with an alarm set to the
        // current elapsed time arrives carrying 600000 here, so the check below only reschedules
        // it.
        val triggerAtMillis = if (intent.hasExtra(PushService.KEY_TRIGGER_AT_MILLIS)) {
            intent.getLongExtra(PushService.KEY_TRIGGER_AT_MILLIS, 0L)
        } else {
            extras[PushService.KEY_TRIGGER_AT_MILLIS] as Long
        }
        // Countdown types are scheduled on elapsed realtime, which is not moved by wall-clock
        // changes, and the other types on wall-clock milliseconds, so now must come from the same
        // clock as the trigger or the comparison is meaningless.
        val countDown = type == PushService.COUNT_DOWN_PUSH || type == PushService.REPEAT_COUNT_DOWN_PUSH
        val now = if (countDown) SystemClock.elapsedRealtime() else System.currentTimeMillis()

        // The push is not yet due, whether it was delivered early or re-armed ahead of time, so it
        // is scheduled again at the same trigger and nothing is shown.
        if (triggerAtMillis > now) {
            schedule(context, id, extras, triggerAtMillis, countDown)
            return
        }

        show(context, id, extras)

        // A positive interval marks a repeating push. In the daily case that the tests check,
        // trigger T handled at T+50 ms with an interval of 86400000 is re-armed at T+86400000, so
        // the next trigger is counted from T and not from the moment the push was handled.
        if (timeInterval > 0) {
            schedule(context, id, extras, AlarmScheduler.nextTriggerAfter(triggerAtMillis, now, timeInterval), countDown)
        } else {
            // For a one-shot push, deleting its extras also makes any broadcast for this id that
            // arrives later return at the lookup above.
            AlarmScheduler.removeExtras(id)
        }
    }

    /**
     * Rebuilds the scheduling call from the saved extras, so the new alarm keeps the same title,
     * body, interval, push info and request code; the tests compare the request code before and
     * after rescheduling.
     */
    private fun schedule(
        context: Context, id: String, extras: Map<String, Any?>, triggerAtMillis: Long, countDown: Boolean
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val type = extras[PushService.KEY_TYPE] as Int
        val title = extras[PushService.KEY_TITLE] as String
        val text = extras[PushService.KEY_BODY] as String
        val timeInterval = extras[PushService.KEY_TIME_INTERVAL] as Long
        val requestCode = extras[PushService.KEY_REQUEST_CODE] as Int
        val pushInfo = PushInfo(
            extras[PushService.KEY_OPEN_URL] as String, extras[PushService.KEY_EXTRA_STR] as String
        )
        Timber.tag(PushService.TAG).d("Local push ($title) scheduled again at $triggerAtMillis")
        // Countdown types go back to the elapsed-realtime scheduleAlarm. The others go to
        // scheduleCalendarAlarm with the saved Calendar, and the nullable cast lets that Calendar
        // be absent.
        if (countDown) {
            AlarmScheduler.scheduleAlarm(
                alarmManager, triggerAtMillis, type, id, title, text, timeInterval, pushInfo, requestCode
            )
        } else {
            AlarmScheduler.scheduleCalendarAlarm(
                alarmManager, triggerAtMillis, type, id, title, text, timeInterval,
                extras[PushService.KEY_CALENDAR] as Calendar?, pushInfo, requestCode
            )
        }
    }

    /**
     * The request code serves both as the PendingIntent request code and as the notification id,
     * so showing the same push again replaces its earlier notification instead of adding a second
     * one.
     */
    private fun show(context: Context, id: String, extras: Map<String, Any?>) {
        val requestCode = extras[PushService.KEY_REQUEST_CODE] as Int
        val clickIntent = PushMessageHelper.buildClickIntent(
            context, id, extras[PushService.KEY_OPEN_URL] as String,
            extras[PushService.KEY_TYPE] as Int, extras[PushService.KEY_EXTRA_STR] as String
        )
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android O and later need a channel before posting. Calling createNotificationChannel
        // again for an existing id creates no second channel, so the call is repeated on each
        // show.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val config = PushManager.instance.pushConfig
            // ifEmpty turns an empty string into null, so both a missing config and an empty id or
            // name fall back to PushService.TAG.
            val channelId = config?.pushChannelId?.ifEmpty { null } ?: PushService.TAG
            val channelName = config?.pushChannelName?.ifEmpty { null } ?: PushService.TAG
            manager.createNotificationChannel(
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
            Notification.Builder(context, channelId)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code, so a tap carries this push's data. FLAG_IMMUTABLE keeps whoever fires the
        // PendingIntent from changing the wrapped intent.
        val notification = builder
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(extras[PushService.KEY_TITLE] as String)
            .setContentText(extras[PushService.KEY_BODY] as String)
            .setContentIntent(
                PendingIntent.getActivity(context, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
            .setAutoCancel(true)
            .build()
        // The id is the request code, so repeats of one push share a single notification slot.
        manager.notify(requestCode, notification)
    }
}
