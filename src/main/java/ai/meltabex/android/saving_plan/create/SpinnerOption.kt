package ai.meltabex.android.saving_plan.create

/** A choice in a spinner: its [value] (a frequency in days, a weekday 1-7) shown as its label. */
class SpinnerOption(val value: Int, private val label: String) {
    override fun toString() = label
    override fun equals(other: Any?) = other is SpinnerOption && other.value == value
    override fun hashCode() = value

    companion object {
        fun frequencies() = mutableListOf(SpinnerOption(1, "Daily"), SpinnerOption(7, "Weekly"), SpinnerOption(30, "Monthly"))
        fun weekDays() = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
            .mapIndexed { i, day -> SpinnerOption(i + 1, day) }
    }
}
