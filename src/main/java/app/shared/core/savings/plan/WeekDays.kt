package app.shared.core.savings.plan

import java.text.DateFormatSymbols
import java.util.Locale

/** Days of the week numbered as Calendar does (1 = Sunday). */
object WeekDays {
    fun nameOf(day: Int): String = DateFormatSymbols(Locale.ENGLISH).weekdays.getOrNull(day).orEmpty()
    fun getFrequencySet() = ai.meltabex.android.saving_plan.create.SpinnerOption.frequencies()
    fun getDaysOfWeekSet() = (1..7).map { ai.meltabex.android.saving_plan.create.SpinnerOption(it, nameOf(it)) }
}
