/*
 * Checks AlarmScheduler's calendar helpers against the live clock. nextDayOfMonth must keep the
 * asked day of month, hour and minute and land between now and 62 days ahead.
 * nextWeekdayInWeekOfMonth must keep the asked week of month, weekday and hour and never land in
 * the past.
 */
package app.optional.push

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AlarmSchedulerTest {

    /**
     * Milliseconds in one day, 86400000.
     */
    private val day = 24 * 3600 * 1000L

    @Test
    fun nextDayOfMonthIsTheNextSuchDayAtThatTime() {
        // Yesterday at this time is already past, so the next matching day has to fall in a later
        // month.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // For example, asking for day 31 just after January 31 has passed gives March 31, about 59
        // days later, which is inside the 62-day bound below.
        val thirtyFirst = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 31) }
        for (asked in listOf(yesterday, thirtyFirst)) {
            val now = System.currentTimeMillis()
            val next = AlarmScheduler.nextDayOfMonth(asked)
            assertEquals(asked[Calendar.DAY_OF_MONTH], next[Calendar.DAY_OF_MONTH])
            assertEquals(asked[Calendar.HOUR_OF_DAY], next[Calendar.HOUR_OF_DAY])
            assertEquals(asked[Calendar.MINUTE], next[Calendar.MINUTE])
            // now is taken just before the call, so the result must not be earlier than that
            // moment.
            assertTrue(next.timeInMillis >= now && next.timeInMillis < now + 62 * day)
        }
    }

    @Test
    fun nextWeekdayInWeekOfMonthFindsAMonthThatHasIt() {
        // Covers all 35 combinations of weeks 1 to 5 and Sunday to Saturday. Week 5, and some
        // weekdays of week 1, exist only in some months, so the helper may have to search ahead
        // for a month that has the slot.
        for (week in 1..5) for (weekday in Calendar.SUNDAY..Calendar.SATURDAY) {
            val asked = Calendar.getInstance().apply {
                set(Calendar.WEEK_OF_MONTH, week)
                set(Calendar.DAY_OF_WEEK, weekday)
                // Moving an hour back makes the slot already past whenever it falls on today, so
                // that case has to move on to a later month.
                add(Calendar.HOUR_OF_DAY, -1)
            }
            val now = System.currentTimeMillis()
            val next = AlarmScheduler.nextWeekdayInWeekOfMonth(asked)
            // The case text names the week, the weekday and the computed date, so a failing
            // assertion shows which combination broke.
            val case = "week ${asked[Calendar.WEEK_OF_MONTH]} day ${asked[Calendar.DAY_OF_WEEK]}: ${next.time}"
            assertEquals(case, asked[Calendar.WEEK_OF_MONTH], next[Calendar.WEEK_OF_MONTH])
            assertEquals(case, asked[Calendar.DAY_OF_WEEK], next[Calendar.DAY_OF_WEEK])
            assertEquals(case, asked[Calendar.HOUR_OF_DAY], next[Calendar.HOUR_OF_DAY])
            assertTrue(case, next.timeInMillis >= now)
        }
    }
}
