/*
 * Schedules local push alarms through the platform AlarmManager and works out the calendar times
 * they should fire at. scheduleAlarm and scheduleCalendarAlarm use the most exact AlarmManager
 * call the OS version offers. They get their PendingIntent from createAlarmIntent, which first
 * saves the notification fields under the alarm id with saveExtras. It then builds a broadcast to
 * AlarmReceiver that carries only the id and the request code. loadExtras, removeExtras and
 * getRequestCode read or clear that saved data by id. The at* and next* helpers turn a template
 * Calendar into a concrete time based on the current clock.
 */
package app.optional.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import com.bytedance.ttgame.module.push.AlarmReceiver
import com.bytedance.ttgame.module.push.PushService
import com.bytedance.ttgame.module.push.api.PushInfo
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import java.io.Serializable
import java.util.Calendar
import kotlin.random.Random

object AlarmScheduler {

    /**
     * 设置闹钟
     */
    @JvmStatic
    fun scheduleAlarm(
        alarmManager: AlarmManager?,
        triggerAtMillis: Long,
        type: Int,
        id: String,
        title: String,
        text: String,
        timeInterval: Long,
        pushInfo: PushInfo?,
        requestCode: Int,
    ) {
        // Elapsed-realtime alarm: triggerAtMillis counts from device boot, not from wall-clock
        // time, so changing the clock does not move it. No calendar is stored for this kind of
        // alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If alarmManager is null, the safe call skips the whole expression, so
            // createAlarmIntent does not run and no extras are saved. From API 23 this variant
            // also fires while the device is in Doze.
            alarmManager?.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerAtMillis,
                createAlarmIntent(type, id, title, text, timeInterval, null,
                    pushInfo, triggerAtMillis, requestCode
                )
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager?.setExact(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerAtMillis,
                createAlarmIntent(type, id, title, text, timeInterval, null,
                    pushInfo, triggerAtMillis, requestCode
                )
            )
        } else {
            // Below API 19 plain set is already exact; from API 19 on it may be batched, which is
            // why the newer branches call setExact.
            alarmManager?.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerAtMillis,
                createAlarmIntent(type, id, title, text, timeInterval, null,
                    pushInfo, triggerAtMillis, requestCode
                )
            )
        }
    }

    /**
     * 设置日历闹钟
     */
    @JvmStatic
    fun scheduleCalendarAlarm(
        alarmManager: AlarmManager?,
        triggerAtMillis: Long,
        type: Int,
        id: String,
        title: String,
        text: String,
        timeInterval: Long,
        calendar: Calendar?,
        pushInfo: PushInfo?,
        requestCode: Int,
    ) {
        // Same version ladder as scheduleAlarm but with RTC_WAKEUP, so triggerAtMillis here is
        // wall-clock epoch milliseconds, such as a Calendar's timeInMillis, and the calendar is
        // saved with the extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                createAlarmIntent(type, id, title, text, timeInterval,
                    calendar, pushInfo, triggerAtMillis, requestCode
                )
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager?.setExact(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                createAlarmIntent(type, id, title, text, timeInterval,
                    calendar, pushInfo, triggerAtMillis, requestCode
                )
            )
        } else {
            alarmManager?.set(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis, createAlarmIntent(type, id, title, text, timeInterval,
                    calendar, pushInfo, triggerAtMillis, requestCode
                )
            )
        }
    }

    /**
     * 创建PendingIntent
     */
    @JvmStatic
    fun createAlarmIntent(
        type: Int,
        id: String,
        title: String,
        text: String,
        timeInterval: Long,
        calendar: Calendar?,
        pushInfo: PushInfo?,
        triggerAtMillis: Long,
        requestCode: Int,
    ): PendingIntent {
        // Zero means no code was chosen, so a random value from 0 until Int.MAX_VALUE is drawn.
        // The same value is saved in the extras, put in the Intent and used as the PendingIntent
        // request code, so getRequestCode can later give back the code of a matching
        // PendingIntent.
        val newRequestCode =
            if (requestCode == 0) Random.nextInt(Int.MAX_VALUE) else requestCode

        // 准备额外的数据
        val extras: Map<String, Serializable?> = mapOf(
            PushService.KEY_TYPE to type,
            PushService.KEY_REQUEST_CODE to newRequestCode,
            PushService.KEY_TITLE to title,
            PushService.KEY_BODY to text,
            PushService.KEY_TIME_INTERVAL to timeInterval,
            PushService.KEY_CALENDAR to calendar,
            PushService.KEY_OPEN_URL to (pushInfo?.openUrl ?: ""),
            PushService.KEY_EXTRA_STR to (pushInfo?.ext ?: ""),
            PushService.KEY_TRIGGER_AT_MILLIS to triggerAtMillis
        )

        // 调用 saveExtras 方法保存多个额外数据
        saveExtras(id, extras)

        // 创建 Intent 并包含 id 和 requestCode
        val intent = Intent(SdkCoreData.appContext, AlarmReceiver::class.java)
        // Only the id and the request code travel in the Intent; the title, body, interval,
        // calendar and other fields exist only in the extras saved under id.
        intent.putExtra(PushService.KEY_ID, id)
        // With FLAG_UPDATE_CURRENT, a PendingIntent that has the same request code and an equal
        // Intent gets its extras replaced, and AlarmManager treats it as the same alarm. Reusing a
        // request code therefore replaces the earlier alarm instead of adding a second one.
        intent.putExtra(PushService.KEY_REQUEST_CODE, newRequestCode)

        // 创建 PendingIntent
        return PendingIntent.getBroadcast(
            SdkCoreData.appContext,
            newRequestCode,  // PendingIntent 的 requestCode 用于区分不同的 PendingIntent
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * 保存额外的数据
     */
    @JvmStatic
    fun saveExtras(id: String, extras: Map<String, Serializable?>) {
        com.bytedance.ttgame.framework.module.util.d.a(PushService.PUSH_SP_NAME, SdkCoreData.appContext, id, extras)
    }

    /**
     * 加载额外的数据
     */
    @JvmStatic
    fun loadExtras(id: String): Map<String, Serializable>? {
        return com.bytedance.ttgame.framework.module.util.d.b(PushService.PUSH_SP_NAME, SdkCoreData.appContext, id)
    }


    /**
     * 删除额外的数据
     */
    @JvmStatic
    fun removeExtras(id: String) {
        // Calls the d.b overload with (name, id, context); loadExtras uses the one with (name,
        // context, id), and only the argument order tells them apart.
        com.bytedance.ttgame.framework.module.util.d.b(PushService.PUSH_SP_NAME, id, SdkCoreData.appContext)
    }

    /**
     * 获取 requestCode
     */
    @JvmStatic
    fun getRequestCode(id: String): Int {
        val extras = loadExtras(id)
        // Returns 0 when nothing is stored for id or the stored value is not an Int; 0 is also the
        // value createAlarmIntent treats as a request for a random code.
        return extras?.get(PushService.KEY_REQUEST_CODE) as? Int ?: 0
    }

    /**
     * 获取 SharedPreferences 中所有存储的数据
     */
    @JvmStatic
    fun getAllPrefs(): Map<String, *>? {
        // Opens the same PUSH_SP_NAME file that the extras helpers are given, in MODE_PRIVATE, and
        // returns every key it holds.
        val prefs: SharedPreferences = SdkCoreData.appContext.getSharedPreferences(PushService.PUSH_SP_NAME, Context.MODE_PRIVATE)
        return prefs.all // 返回所有键值对
    }

    @JvmStatic
    fun getPrefCount(): Int {
        val map = getAllPrefs()
        return map?.size ?: 0
    }


    /**
     * The first trigger after now, counted from triggerAtMillis in whole intervals
     */
    @JvmStatic
    fun nextTriggerAfter(triggerAtMillis: Long, now: Long, interval: Long): Long =
        triggerAtMillis + ((now - triggerAtMillis) / interval + 1) * interval

    /**
     * 当天指定时分秒
     *
     * @param time 时间
     * @return Calendar
     */
    @JvmStatic
    fun atTimeOfDay(time: Calendar): Calendar {
        // 时间参数跟当前时间
        val calendar = Calendar.getInstance()
        // Today's date with the template's hour, minute and second, and milliseconds from the
        // current clock. There is no roll forward, so asking for 09:00 at 14:20 gives a time
        // already passed.
        calendar.timeInMillis = System.currentTimeMillis()
        calendar[Calendar.HOUR_OF_DAY] = time[Calendar.HOUR_OF_DAY]
        calendar[Calendar.MINUTE] = time[Calendar.MINUTE]
        calendar[Calendar.SECOND] = time[Calendar.SECOND]
        return calendar
    }

    /**
     * 指定日期时间
     *
     * @param time 时间
     * @return Calendar
     */
    @JvmStatic
    fun atDateAndTime(time: Calendar): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar[Calendar.YEAR] = time[Calendar.YEAR]
        calendar[Calendar.MONTH] = time[Calendar.MONTH]
        calendar[Calendar.DAY_OF_MONTH] = time[Calendar.DAY_OF_MONTH]
        calendar[Calendar.HOUR_OF_DAY] = time[Calendar.HOUR_OF_DAY]
        calendar[Calendar.MINUTE] = time[Calendar.MINUTE]
        calendar[Calendar.SECOND] = time[Calendar.SECOND]
        return calendar
    }

    /**
     * 本周指定星期几
     *
     * @param time 时间
     * @return Calendar
     */
    @JvmStatic
    fun atWeekdayAndTime(time: Calendar): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // The weekday is placed inside the current week as the default locale defines it, so the
        // result can lie before today, as Monday does when asked for on a Wednesday.
        calendar[Calendar.DAY_OF_WEEK] = time[Calendar.DAY_OF_WEEK]
        calendar[Calendar.HOUR_OF_DAY] = time[Calendar.HOUR_OF_DAY]
        calendar[Calendar.MINUTE] = time[Calendar.MINUTE]
        calendar[Calendar.SECOND] = time[Calendar.SECOND]
        return calendar
    }

    /**
     * 每月指定几号，已过则顺延到下个月
     *
     * @param time 时间
     * @return Calendar
     */
    @JvmStatic
    fun nextDayOfMonth(time: Calendar): Calendar {
        val currTime = Calendar.getInstance()
        currTime.timeInMillis = System.currentTimeMillis()
        // The Calendar is lenient, so a day past the month end rolls over: day 31 set in April
        // becomes May 1.
        currTime[Calendar.DAY_OF_MONTH] = time[Calendar.DAY_OF_MONTH]
        currTime[Calendar.HOUR_OF_DAY] = time[Calendar.HOUR_OF_DAY]
        currTime[Calendar.MINUTE] = time[Calendar.MINUTE]
        currTime[Calendar.SECOND] = time[Calendar.SECOND]
        // 设置的时间 小于 当前时间，则设置为下个月
        if (currTime.before(Calendar.getInstance())) {
            // add keeps the day but clamps it to the month length, so Jan 31 plus one month is Feb
            // 28. The loop below sets day 31 again, which gives Mar 3, then Mar 31, and stops in
            // the first month that has that day. For days up to 28 the loop body never runs.
            currTime.add(Calendar.MONTH, 1)
        }
        // 设置月底的特殊处理
        while (currTime[Calendar.DAY_OF_MONTH] != time[Calendar.DAY_OF_MONTH]) {
            // 2月份没有30号，当出现这种情况(设置的日期 大于 当前月份的最大日期)时,设置为下个月
            // DAY_OF_MONTH=5时，add(MONTH,1) DAY_OF_MONTH=1  所以这里不能直接用add
            currTime[Calendar.DAY_OF_MONTH] = time[Calendar.DAY_OF_MONTH]
        }
        return currTime
    }

    /**
     * 一个月的第几周的星期几
     *
     * @param time 时间
     * @return Calendar
     */
    @JvmStatic
    fun nextWeekdayInWeekOfMonth(time: Calendar): Calendar {
        val dow = Calendar.getInstance()
        dow.timeInMillis = System.currentTimeMillis()
        // Starts from the requested week of month and weekday in the current month, with hour,
        // minute and second from time and milliseconds from now.
        dow[Calendar.WEEK_OF_MONTH] = time[Calendar.WEEK_OF_MONTH]
        dow[Calendar.DAY_OF_WEEK] = time[Calendar.DAY_OF_WEEK]
        dow[Calendar.HOUR_OF_DAY] = time[Calendar.HOUR_OF_DAY]
        dow[Calendar.MINUTE] = time[Calendar.MINUTE]
        dow[Calendar.SECOND] = time[Calendar.SECOND]

        // 设置的日期如果小于当前时间，就设置它的下一个月
        if (dow.before(Calendar.getInstance())) dow.add(Calendar.MONTH, 1)
        // Adding a month keeps the day of month, not the weekday, so the fields can drift from the
        // request; this block then picks a target month and sets the fields again.
        if (dow[Calendar.WEEK_OF_MONTH] != time[Calendar.WEEK_OF_MONTH] || dow[Calendar.DAY_OF_WEEK] != time[Calendar.DAY_OF_WEEK]) {
            val specialNextDow: Calendar
            // 第一周设置为第二个月的第一周
            if (time[Calendar.WEEK_OF_MONTH] == 1) {
                // Week 1: starts at the 1st of next month and moves on month by month while the
                // 1st falls after the wanted weekday, comparing DAY_OF_WEEK numbers (Sunday 1 to
                // Saturday 7).
                specialNextDow = Calendar.getInstance()
                specialNextDow.timeInMillis = System.currentTimeMillis()
                specialNextDow.add(Calendar.MONTH, 1)
                specialNextDow[Calendar.DAY_OF_MONTH] = 1
                // 循环查找对应星期几
                while (specialNextDow[Calendar.DAY_OF_WEEK] > time[Calendar.DAY_OF_WEEK]) {
                    specialNextDow.add(Calendar.MONTH, 1)
                }
            } else if (time[Calendar.WEEK_OF_MONTH] == 5) {
                // 第五周的特殊处理, 查找下一个有5、6周的月进行设置
                specialNextDow = Calendar.getInstance()
                specialNextDow.timeInMillis = System.currentTimeMillis()
                // Week 5: jumps to the last day of each following month and stops at the first one
                // whose last day lies in week 6, or in week 5 on or after the wanted weekday.
                do {
                    specialNextDow.add(Calendar.MONTH, 1)
                    specialNextDow[Calendar.DAY_OF_MONTH] =
                        specialNextDow.getActualMaximum(Calendar.DAY_OF_MONTH)
                } while (specialNextDow[Calendar.WEEK_OF_MONTH] < 5 || specialNextDow[Calendar.WEEK_OF_MONTH] == 5 && specialNextDow.get(
                        Calendar.DAY_OF_WEEK
                    ) < time[Calendar.DAY_OF_WEEK]
                )
            } else if (time[Calendar.WEEK_OF_MONTH] == 6) {
                // 查找下一个有6周的月进行设置
                specialNextDow = Calendar.getInstance()
                specialNextDow.timeInMillis = System.currentTimeMillis()
                // Week 6: same search, but the last day must lie in week 6 on or after the wanted
                // weekday.
                do {
                    specialNextDow.add(Calendar.MONTH, 1)
                    specialNextDow[Calendar.DAY_OF_MONTH] =
                        specialNextDow.getActualMaximum(Calendar.DAY_OF_MONTH)
                } while (specialNextDow[Calendar.WEEK_OF_MONTH] != 6 || specialNextDow.get(
                        Calendar.DAY_OF_WEEK
                    ) < time[Calendar.DAY_OF_WEEK]
                )
            } else {
                // Any other week number simply uses next month.
                specialNextDow = Calendar.getInstance()
                specialNextDow.timeInMillis = System.currentTimeMillis()
                specialNextDow.add(Calendar.MONTH, 1)
            }
            // Only the year and month come from the search. Week and weekday are set last so that
            // Calendar resolves the date from them, keeping the hour, minute and second set
            // earlier.
            dow[Calendar.YEAR] = specialNextDow[Calendar.YEAR]
            dow[Calendar.MONTH] = specialNextDow[Calendar.MONTH]
            dow[Calendar.WEEK_OF_MONTH] = time[Calendar.WEEK_OF_MONTH]
            dow[Calendar.DAY_OF_WEEK] = time[Calendar.DAY_OF_WEEK]
        }
        return dow
    }

}
