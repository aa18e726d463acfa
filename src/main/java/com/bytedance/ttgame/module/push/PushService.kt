/*
 * Schedules, cancels and re-arms local notifications through the platform alarm service, and
 * passes remote push setup to PushManager. onInit reads the "push" block of the SDK config and
 * sets up remote push only when it is enabled. It then always requests server settings and re-arms
 * saved local pushes. Every add method follows one path: refuse once AlarmScheduler's saved count
 * reaches mLocalPushLimit, fetch the AlarmManager on first use, settle the id, work out a first
 * trigger and a repeat interval, hand them to AlarmScheduler, and report the id through the
 * callback. Removal finds the alarm by the request code AlarmScheduler derives from the id, then
 * drops that push's saved extras.
 */
package com.bytedance.ttgame.module.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.settings.SettingsManager
import com.bytedance.ttgame.module.push.api.ILocalPushCallback
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.bytedance.ttgame.module.push.api.IPushService
import com.bytedance.ttgame.module.push.api.PushConfig
import com.bytedance.ttgame.module.push.api.PushInfo
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ttgame.sdk.module.utils.NumberUtils
import com.google.gson.Gson
import app.optional.push.AlarmScheduler
import app.optional.push.PushManager
import java.util.Calendar
import java.util.UUID
import kotlin.random.Random
import timber.log.Timber

/**
 * Holds two pieces of mutable state that the methods below share: the cached AlarmManager and the
 * local push limit that every add method checks.
 */
class PushService : IPushService {

    /**
     * The KEY_ names are extras keys; in this class only KEY_ID and KEY_TRIGGER_AT_MILLIS are
     * used, on the intent that re-arms saved pushes. The integer codes tag each push kind handed
     * to AlarmScheduler.
     */
    companion object {
        const val TAG = "push_service"

        const val PUSH_SP_NAME = "tt_game_push"

        /**
         * Names the object inside the server app settings from which fetchSettings reads
         * localPushMaxCount.
         */
        const val SETTINGS_ID = "GSDKPushSDK"

        const val KEY_TYPE = "type"

        const val KEY_ID = "id"

        const val KEY_REQUEST_CODE = "request_code"

        const val KEY_TITLE = "title"

        const val KEY_BODY = "text"

        const val KEY_TIME_INTERVAL = "time_interval"

        const val KEY_CALENDAR = "calendar"

        const val KEY_OPEN_URL = "open_url"

        const val KEY_EXTRA_STR = "extra_str"

        const val KEY_TRIGGER_AT_MILLIS = "trigger_at_millis"

        const val REPEAT_MONTH_BY_DAY_PUSH = 1

        const val REPEAT_MONTH_BY_WEEK_PUSH = 2

        const val REPEAT_WEEK_PUSH = 3

        const val REPEAT_DAY_PUSH = 4

        const val REPEAT_COUNT_DOWN_PUSH = 5

        const val TIMED_PUSH = 6

        const val COUNT_DOWN_PUSH = 7
    }

    /**
     * Stays null until some method first needs it, which is why each method checks it before use.
     */
    private var mAlarmMgr: AlarmManager? = null

    /**
     * Starts at 6 and is replaced by localPushMaxCount once server settings are delivered, so add
     * calls made before then are held to 6.
     */
    private var mLocalPushLimit = 6

    /**
     * Registers the listener on the PushManager singleton, so it is shared with every other user
     * of that instance.
     */
    override fun addPushCallback(callback: IPushCallback) {
        PushManager.instance.callbacks.add(callback)
    }

    /**
     * Called only from onInit, and only when the parsed config has push enabled.
     */
    private fun init(context: Context, pushConfig: PushConfig) {
        PushManager.instance.init(context, pushConfig)
    }

    fun onInit(app: Context?, sdkConfig: SdkConfig) {
        // A missing "push" key falls back to "{}", which Gson still turns into a TTPushConfig, so
        // the enable flag below decides what happens next.
        val pushConfig = Gson().fromJson<TTPushConfig>(
            sdkConfig.rawConfig.optString("push", "{}"),
            TTPushConfig::class.java
        )

        // The app context must be non-null on this branch, or the !! below throws
        // NullPointerException.
        if (pushConfig != null && pushConfig.enable) {
            // appId goes through NumberUtils with 0 as the fallback to become the push aid; the
            // other builder values are copied straight from the parsed config.
            val pushConfigApp =
                PushConfig.Builder(pushConfig.pushAppName)
                    .pushAid(NumberUtils.getInteger(sdkConfig.appId, 0))
                    .applogChannel(sdkConfig.channel)
                    .pushChannelId(pushConfig.pushChannelId)
                    .pushChannelName(pushConfig.pushChannelName)
                    .awakenBlackList(pushConfig.pushBlackList)
                    .setAppOverseaHost(pushConfig.appOverseaHost)
                    .showRedBadge(pushConfig.redBadgeShow)
                    .showRedTime(pushConfig.redMaxShowTimes)
                    .setRedBadgeStrategy(pushConfig.redShowStrategy)
                    .build()

            init(app!!, pushConfigApp)
        }
        // Runs whether or not remote push is enabled. The limit arrives asynchronously, so it is
        // not in place when restartLocalPush runs.
        fetchSettings(app)
        // Re-arms every saved local push on each init, using SdkCoreData.appContext rather than
        // app.
        restartLocalPush()
    }

    /**
     * 创建 timeInterval 秒之后的一次性本地推送
     * @param identifier 本地推送唯一标示，为空时自动生成
     * @param timeInterval 推送延迟时间，单位为秒。
     */
    override fun addLocalNotification(
        title: String, body: String, timeInterval: Long,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    ) {

        // The count covers every saved push of any kind. At or above the limit the call fails with
        // -1004, and nothing is scheduled or saved.
        if (AlarmScheduler.getPrefCount() >= mLocalPushLimit) {
            Timber.tag(TAG)
                .w(SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            callback.onFail(-1004, SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            return
        }

        Timber.tag(TAG)
            .w("Local push ($title) will be start after $timeInterval s")

        if (mAlarmMgr == null) {
            mAlarmMgr =
                SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

        // A null or empty identifier gets a random UUID. The id passed to onSuccess is the one
        // removeLocalNotification needs, and a reused identifier is not checked here.
        val id = if (identifier.isNullOrEmpty()) UUID.randomUUID().toString() else identifier

        // The trigger is on the elapsed-realtime clock, so 60 seconds gives elapsedRealtime() +
        // 60000. Apart from the type code, the 0 interval is what sets this call apart from
        // addRepeatLocalNotification.
        AlarmScheduler.scheduleAlarm(
            mAlarmMgr,
            SystemClock.elapsedRealtime() + timeInterval * 1000,
            COUNT_DOWN_PUSH,
            id,
            title,
            body,
            0,
            pushInfo,
            0,
        )
        // Reports only that the alarm was handed to the scheduler, not that it has fired.
        callback.onSuccess(id)
    }

    /**
     * 在 calendar 指定的时间发出一次本地推送
     */
    override fun addLocalNotification(
        title: String, body: String, calendar: Calendar,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    ) {
        // Same limit check and -1004 failure as the countdown variant.
        if (AlarmScheduler.getPrefCount() >= mLocalPushLimit) {
            Timber.tag(TAG)
                .w(SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            callback.onFail(-1004, SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            return
        }

        Timber.tag(TAG)
            .w("Local push (" + title + ") will be start at " + calendar.time.toString())

        if (mAlarmMgr == null) {
            mAlarmMgr = SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

        val id = if (identifier.isNullOrEmpty()) UUID.randomUUID().toString() else identifier

        // The adjusted calendar from AlarmScheduler supplies the trigger time and is also the
        // calendar saved with the push.
        val atDateAndTime = AlarmScheduler.atDateAndTime(calendar)
        AlarmScheduler.scheduleCalendarAlarm(
            mAlarmMgr,
            atDateAndTime.timeInMillis,
            TIMED_PUSH,
            id,
            title,
            body,
            0,
            atDateAndTime,
            pushInfo,
            0,
        )
        callback.onSuccess(id)
    }

    /**
     * 如果不想推送了，取消推送的时候，一定要传同样的 identifier ，才能取消对应的推送
     * @param timeInterval 重复间隔，单位为秒
     */
    override fun addRepeatLocalNotification(
        title: String, body: String, timeInterval: Long,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    ) {
        if (AlarmScheduler.getPrefCount() >= mLocalPushLimit) {
            Timber.tag(TAG)
                .w(SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            callback.onFail(-1004, SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            return
        }

        Timber.tag(TAG)
            .w("Repeat local push ($title) will be start every $timeInterval s")

        if (mAlarmMgr == null) {
            mAlarmMgr = SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

        val id = if (identifier.isNullOrEmpty()) UUID.randomUUID().toString() else identifier

        // Same elapsed-realtime trigger as the one-shot countdown, but the interval is
        // timeInterval * 1000 too. For example, 30 seconds fires at now + 30000 and then every
        // 30000 ms.
        AlarmScheduler.scheduleAlarm(
            mAlarmMgr,
            SystemClock.elapsedRealtime() + timeInterval * 1000,
            REPEAT_COUNT_DOWN_PUSH,
            id,
            title,
            body,
            timeInterval * 1000,
            pushInfo,
            0,
        )
        callback.onSuccess(id)
    }

    /**
     * 在指定的时间每天推送一次
     */
    override fun addRepeatDayLocalNotification(
        title: String, body: String, calendar: Calendar,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    ) {
        if (AlarmScheduler.getPrefCount() >= mLocalPushLimit) {
            Timber.tag(TAG)
                .w(SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            callback.onFail(-1004, SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            return
        }

        Timber.tag(TAG)
            .w("RepeatDayLocalNotification" + " calendar " + calendar.time.toString())

        if (mAlarmMgr == null) {
            mAlarmMgr = SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

        val id = if (identifier.isNullOrEmpty()) UUID.randomUUID().toString() else identifier

        // If the calendar from atTimeOfDay is not after now, the first trigger moves one
        // INTERVAL_DAY (86,400,000 ms) later. For example, 08:00 today checked at 09:00 becomes
        // 08:00 tomorrow.
        val today = AlarmScheduler.atTimeOfDay(calendar)
        val firstTime =
            if (today.after(Calendar.getInstance())) today.timeInMillis else today.timeInMillis + AlarmManager.INTERVAL_DAY

        // The saved calendar is today, not firstTime, so it may lie in the past while the first
        // alarm is a day later.
        AlarmScheduler.scheduleCalendarAlarm(
            mAlarmMgr,
            firstTime,
            REPEAT_DAY_PUSH,
            id,
            title,
            body,
            AlarmManager.INTERVAL_DAY,
            today,
            pushInfo,
            0,
        )
        callback.onSuccess(id)
    }


    /**
     * 在指定的时间每周一次推送
     */
    override fun addRepeatWeekLocalNotification(
        title: String, body: String, calendar: Calendar,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    ) {
        if (AlarmScheduler.getPrefCount() >= mLocalPushLimit) {
            Timber.tag(TAG)
                .w(SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            callback.onFail(-1004, SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            return
        }

        Timber.tag(TAG)
            .w("RepeatWeekLocalNotification" + " calendar " + calendar.time.toString())

        if (mAlarmMgr == null) {
            mAlarmMgr = SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

        val id = if (identifier.isNullOrEmpty()) UUID.randomUUID().toString() else identifier

        // A past calendar moves on by whole weeks to its next time after now. The raw calendar, not
        // a normalized copy, is what gets saved.
        val firstTime =
            if (calendar.after(Calendar.getInstance())) calendar.timeInMillis else AlarmScheduler.nextTriggerAfter(
                calendar.timeInMillis, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY * 7
            )

        // Repeats every 7 * INTERVAL_DAY, which is 604,800,000 ms.
        AlarmScheduler.scheduleCalendarAlarm(
            mAlarmMgr,
            firstTime,
            REPEAT_WEEK_PUSH,
            id,
            title,
            body,
            AlarmManager.INTERVAL_DAY * 7,
            calendar,
            pushInfo,
            0,
        )
        callback.onSuccess(id)
    }

    /**
     * 每月推送一次，type 决定按每月的某天还是每月某周的某天
     */
    override fun addRepeatMonthLocalNotification(
        type: Int, title: String, body: String,
        calendar: Calendar, identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    ) {
        if (AlarmScheduler.getPrefCount() >= mLocalPushLimit) {
            Timber.tag(TAG)
                .w(SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            callback.onFail(-1004, SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_limit_error))
            return
        }

        if (mAlarmMgr == null) {
            mAlarmMgr = SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

        val id = if (identifier.isNullOrEmpty()) UUID.randomUUID().toString() else identifier

        // Only IllegalArgumentException is caught, from anything in this block. It becomes failure
        // -1002, and onSuccess is not reached.
        try {
            Timber.tag(TAG)
                .w("RepeatMonthLocalNotification" + " calendar " + calendar.time.toString())

            // Any type other than REPEAT_MONTH_BY_DAY_PUSH takes the else branch, not just
            // REPEAT_MONTH_BY_WEEK_PUSH.
            if (type == REPEAT_MONTH_BY_DAY_PUSH) {
                // 每月的某天，30天一次，不太精准，因为每个月的天数可能不一样
                val date = AlarmScheduler.nextDayOfMonth(calendar)

                AlarmScheduler.scheduleCalendarAlarm(
                    mAlarmMgr,
                    date.timeInMillis,
                    REPEAT_MONTH_BY_DAY_PUSH,
                    id,
                    title,
                    body,
                    AlarmManager.INTERVAL_DAY * 30,
                    date,
                    pushInfo,
                    0,
                )
            } else { // REPEAT_MONTH_BY_WEEK_PUSH
                // 每个月的某周的某天，31 天一次，不太精准，因为每个月的天数可能不一样
                val weekInMonth = AlarmScheduler.nextWeekdayInWeekOfMonth(calendar)

                // This branch always saves the type REPEAT_MONTH_BY_WEEK_PUSH, whatever value type
                // held.
                AlarmScheduler.scheduleCalendarAlarm(
                    mAlarmMgr,
                    weekInMonth.timeInMillis,
                    REPEAT_MONTH_BY_WEEK_PUSH,
                    id,
                    title,
                    body,
                    AlarmManager.INTERVAL_DAY * 31, // 大月是31天，保证一次
                    weekInMonth,
                    pushInfo,
                    0,
                )
            }
        } catch (e: IllegalArgumentException) {
            callback.onFail(
                -1002,
                SdkCoreData.appContext.resources.getString(R.string.gsdk_local_push_param_error)
            )
            return
        }

        // Reached only when neither branch threw.
        callback.onSuccess(id)
    }

    /**
     * 通过id来关闭一个指定的推送
     */
    override fun removeLocalNotification(identifier: String) {
        if (mAlarmMgr == null) {
            mAlarmMgr = SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent when none
        // matches. Matching uses the request code from getRequestCode(identifier) plus this plain
        // AlarmReceiver intent, since extras play no part in PendingIntent matching.
        val pendingIntent = PendingIntent.getBroadcast(
            SdkCoreData.appContext, AlarmScheduler.getRequestCode(identifier),
            Intent(SdkCoreData.appContext, AlarmReceiver::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntent != null) {
            mAlarmMgr?.cancel(pendingIntent)
        }
        // Saved extras are removed even when no alarm was found.
        AlarmScheduler.removeExtras(identifier)
    }

    /**
     * 关闭所有已保存的本地推送
     */
    override fun removeAllLocalNotification() {
        // Each saved key is treated as an identifier and goes through removeLocalNotification; a
        // null map removes nothing.
        AlarmScheduler.getAllPrefs()?.forEach { key ->
            removeLocalNotification(key.key)
        }
    }

    /**
     * 加载服务端的settings配置，更新本地推送数量上限
     */
    private fun fetchSettings(context: Context?) {

        // With no context the limit keeps its current value.
        if (context == null) return

        // The observer sets mLocalPushLimit whenever settings are delivered; a null payload leaves
        // the limit unchanged.
        SettingsManager.getInstance(context).requestSettings().observe { data: SettingsData? ->

            if (data == null) return@observe
            try {
                // getJSONObject and getInt throw if the SETTINGS_ID object or localPushMaxCount is
                // missing or of the wrong type. The catch logs the message, and the earlier limit
                // stays.
                val appSetting = data.appSettings.getJSONObject(SETTINGS_ID)
                mLocalPushLimit = appSetting.getInt("localPushMaxCount")
            } catch (e: Exception) {
                Timber.tag(TAG).w(e.localizedMessage)
            }
        }
    }

    /**
     * 为已保存的本地推送重新注册闹钟
     */
    private fun restartLocalPush() {
        if (mAlarmMgr == null) {
            mAlarmMgr = SdkCoreData.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

        // With no saved prefs there is nothing to re-arm.
        val pushBundles = AlarmScheduler.getAllPrefs() ?: return

        for (entry in pushBundles) {
            // Entries whose extras cannot be loaded are skipped.
            val pushBundle = AlarmScheduler.loadExtras(entry.key) ?: continue

            val intent = Intent(SdkCoreData.appContext, AlarmReceiver::class.java)
            intent.putExtra(KEY_ID, entry.key)
            // The saved trigger time travels on the intent; a missing value, or one that is not a
            // Long, becomes 0L.
            intent.putExtra(KEY_TRIGGER_AT_MILLIS, pushBundle[KEY_TRIGGER_AT_MILLIS] as? Long ?: 0L)

            // The request code is random in [0, Int.MAX_VALUE), not the one getRequestCode derives
            // from the id.
            val pendingIntent = PendingIntent.getBroadcast(
                SdkCoreData.appContext,
                Random.nextInt(Int.MAX_VALUE),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )

            // The time is the current elapsed realtime, so each saved push goes to AlarmReceiver
            // right away with its id and saved trigger time, waking the device if needed.
            mAlarmMgr?.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                pendingIntent
            )
        }
    }
}
