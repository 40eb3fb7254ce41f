package ai.meltabex.android.home

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Picks the filters of a transaction list: the options under their headers, several at once. */
object FilterDialog {
    fun show(items: List<FilterItem>, fragmentManager: FragmentManager, onApply: (List<FilterItem>) -> Unit) =
        ChoiceDialog().also { dialog ->
            val options = items.filter { it !is FilterItem.FilterHeaderItem }
            dialog.build = {
                setTitle(items.filterIsInstance<FilterItem.FilterHeaderItem>().joinToString(" / ") { it.label })
                    .setMultiChoiceItems(options.map { it.label }.toTypedArray(), options.map { it.isSelected }.toBooleanArray()) { _, i, on ->
                        options[i].isSelected = on
                    }
                    .setPositiveButton(android.R.string.ok) { _, _ -> onApply(options) }
            }
        }.show(fragmentManager, "filter")
}

/** Picks the period (in days) over which the balance is updated. */
object DialogSelector {
    private val periods = linkedMapOf("30" to "Last 30 days", "60" to "Last 60 days", "90" to "Last 90 days")

    fun show(onSelected: (String) -> Unit, fragmentManager: FragmentManager, tag: String) =
        ChoiceDialog().also { dialog ->
            dialog.build = {
                setItems(periods.values.toTypedArray()) { _, i -> onSelected(periods.keys.elementAt(i)) }
            }
        }.show(fragmentManager, tag)
}

class ChoiceDialog : DialogFragment() {
    var build: AlertDialog.Builder.() -> AlertDialog.Builder = { this }

    // The callback lives no longer than the screen that gave it: a copy the system restores closes.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext()).build().create()
}
