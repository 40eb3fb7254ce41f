/*
 * Two dialogs for picking the transactions list's date range. DurationPickerDialog lists preset
 * ranges from the first transaction's time to now, and DateRangePickerDialog picks two dates
 * within given bounds. Each is set up by its companion show, which fills private fields and a
 * callback before showing. Those fields are not saved with the dialog's state, which is why a
 * restored copy dismisses itself in onCreate.
 */
package ai.meltabex.android.upi

import ai.meltabex.android.R
import ai.meltabex.android.data.model.TransactionItem
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar

/** A range of the transactions list: a preset, or [CUSTOM] (the user picks the dates). */
class DurationSelection(val label: CharSequence, val type: Int, val fromMillis: Long, val toMillis: Long) {
    companion object {
        /**
         * Presets use types 0 to 3, so -1 stays distinct from them.
         */
        const val CUSTOM = -1
    }
}

/** The ranges to pick from; the one labelled as the current range is checked. */
class DurationPickerDialog : DialogFragment() {

    /**
     * Empty until show fills it.
     */
    private var choices = listOf<DurationSelection>()
    /**
     * Matched against the labels; with no match, indexOfFirst gives -1 and no item is checked.
     */
    private var current = ""
    private var onSelected: (DurationSelection) -> Unit = {}

    // The callback lives no longer than the screen that gave it: a copy the system restores closes.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.select_duration)
        .setSingleChoiceItems(choices.map { it.label }.toTypedArray(), choices.indexOfFirst { it.label == current }) { dialog, which ->
            dialog.dismiss()
            // which indexes choices in display order, so it maps straight to the picked range.
            onSelected(choices[which])
        }
        .create()

    companion object {
        fun show(first: TransactionItem, current: String, fragmentManager: FragmentManager, onSelected: (DurationSelection) -> Unit) =
            DurationPickerDialog().also {
                // The first transaction's timestamp bounds the since-first and custom presets, and
                // the current time is read once for all of them.
                it.choices = presets(first.timestamp, System.currentTimeMillis())
                it.current = current
                it.onSelected = onSelected
            }.show(fragmentManager, "duration")

        private fun monthStart(now: Long, monthsBack: Int) = Calendar.getInstance().apply {
            // Truncating to the first of the month at midnight, in the default time zone, comes
            // before stepping back. Calendar rolls the year, e.g. 15 Jan with monthsBack 1 gives 1
            // Dec of the year before.
            timeInMillis = now
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MONTH, -monthsBack)
        }.timeInMillis

        // On 15 Mar, Last month runs from 1 Feb 00:00:00.000 to one millisecond before 1 Mar. Last
        // 3 months runs from 1 Jan to now, so the current month counts as one of the three.
        fun presets(first: Long, now: Long) = listOf(
            DurationSelection("This month", 0, monthStart(now, 0), now),
            DurationSelection("Last month", 1, monthStart(now, 1), monthStart(now, 0) - 1),
            DurationSelection("Last 3 months", 2, monthStart(now, 2), now),
            DurationSelection("Since your first transaction", 3, first, now),
            DurationSelection("Custom range", DurationSelection.CUSTOM, first, now),
        )
    }
}

/** Two dates between [minMillis] and [maxMillis]: from the start of the first day to the end of the second. */
class DateRangePickerDialog : DialogFragment() {

    /**
     * Both bounds are 0 until show sets them.
     */
    private var minMillis = 0L
    private var maxMillis = 0L
    private var onPicked: (Calendar, Calendar) -> Unit = { _, _ -> }

    // The callback lives no longer than the screen that gave it: a copy the system restores closes.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Two pickers, tagged "from" and "to", both limited to the same bounds.
        val pickers = listOf("from", "to").map { name ->
            DatePicker(requireContext()).apply {
                tag = name
                minDate = minMillis
                maxDate = maxMillis
            }
        }
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            pickers.forEach { addView(it) }
        }
        // The pickers are sorted by time on OK, so choosing the later date in the first picker
        // still gives from before to.
        return AlertDialog.Builder(requireContext()).setTitle(R.string.select_dates).setView(content)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val (from, to) = pickers.map { Calendar.getInstance().apply { set(it.year, it.month, it.dayOfMonth, 0, 0, 0) } }
                    .sortedBy { it.timeInMillis }
                // set(year, month, day, 0, 0, 0) keeps the milliseconds of the current time, so
                // they are zeroed here.
                from.set(Calendar.MILLISECOND, 0)
                // The end moves to 23:59:59.999 of its day so the whole day counts. Picking 5 Mar
                // and 2 Mar gives 2 Mar 00:00:00.000 to 5 Mar 23:59:59.999.
                to.set(Calendar.HOUR_OF_DAY, 23)
                to.set(Calendar.MINUTE, 59)
                to.set(Calendar.SECOND, 59)
                to.set(Calendar.MILLISECOND, 999)
                onPicked(from, to)
            }
            .create()
    }

    companion object {
        /**
         * The dialog is shown with the tag "date_range".
         */
        fun show(minMillis: Long, maxMillis: Long, fragmentManager: FragmentManager, onPicked: (Calendar, Calendar) -> Unit) =
            DateRangePickerDialog().also {
                it.minMillis = minMillis
                it.maxMillis = maxMillis
                it.onPicked = onPicked
            }.show(fragmentManager, "date_range")
    }
}
