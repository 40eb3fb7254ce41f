package app.shared.core.savings.plan

import java.text.DateFormatSymbols
import java.util.Locale

/** Days of the week numbered as Calendar does (1 = Sunday). */
object WeekDays {
    fun nameOf(day: Int): String = DateFormatSymbols(Locale.ENGLISH).weekdays.getOrNull(day).orEmpty()
}
