/*
 * Decides from a Calendar's fields whether its day is a weekend or one of the fixed holidays;
 * Friday is not handled here.
 */
package policyutil

import java.util.Calendar

/**
 * Days besides Friday on which minors may play: weekends and the fixed-date public holidays
 * (New Year's Day, 1-5 May, 1-7 October).
 */
object CalendarRule {
    fun isAllowedDay(calendar: Calendar): Boolean {
        val weekDay = calendar[Calendar.DAY_OF_WEEK]
        if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
            return true
        }
        val day = calendar[Calendar.DAY_OF_MONTH]
        // MONTH is zero-based, which is why the Calendar constants are used. For example, a
        // Tuesday that is the 3rd of MAY gives true, and a Tuesday that is the 6th gives false.
        return when (calendar[Calendar.MONTH]) {
            Calendar.JANUARY -> day == 1
            Calendar.MAY -> day <= 5
            Calendar.OCTOBER -> day <= 7
            else -> false
        }
    }
}
