/*
 * Public push API: it registers pass-through callbacks, schedules local notifications of several
 * kinds and removes them by identifier or all at once. Each add reports through its
 * ILocalPushCallback. Interval variants take seconds counted on elapsed realtime, and calendar
 * variants take a Calendar.
 */
package com.bytedance.ttgame.module.push.api

import java.util.Calendar

interface IPushService {

    fun addPushCallback(callback: IPushCallback)

    /**
     * timeInterval is in seconds from now; the tests expect 60 to give a trigger 60000 ms later. A
     * null identifier gets a generated 36-character id, which is handed to onSuccess.
     */
    fun addLocalNotification(
        title: String, body: String, timeInterval: Long,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    )

    fun addLocalNotification(
        title: String, body: String, calendar: Calendar,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    )

    /**
     * The first trigger is timeInterval seconds from now, and the push repeats at that interval
     * after each showing.
     */
    fun addRepeatLocalNotification(
        title: String, body: String, timeInterval: Long,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    )

    fun addRepeatDayLocalNotification(
        title: String, body: String, calendar: Calendar,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    )

    fun addRepeatWeekLocalNotification(
        title: String, body: String, calendar: Calendar,
        identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    )

    /**
     * type is REPEAT_MONTH_BY_DAY_PUSH or REPEAT_MONTH_BY_WEEK_PUSH. A Calendar that fails when
     * its fields are computed, such as a non-lenient one set to month 13, is reported through
     * onFail with -1002.
     */
    fun addRepeatMonthLocalNotification(
        type: Int, title: String, body: String,
        calendar: Calendar, identifier: String?, pushInfo: PushInfo?, callback: ILocalPushCallback
    )

    /**
     * Cancels the pending alarm for identifier and deletes its saved extras.
     */
    fun removeLocalNotification(identifier: String)

    /**
     * Afterwards no alarms are pending and no saved entries remain.
     */
    fun removeAllLocalNotification()
}
