package app.databinding

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_edit_auto_save_details. */
class FragmentEditAutoSaveDetailsBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val frequencySpinner: Spinner = root.findViewById(R.id.frequencySpinner)
    val dayOfWeekSpinner: Spinner = root.findViewById(R.id.dayOfWeekSpinner)
    val autoSaveDateSpinner: Spinner = root.findViewById(R.id.autoSaveDateSpinner)
    val frequencyDropdown: View = root.findViewById(R.id.frequencyDropdown)
    val dayOfWeekDropdown: View = root.findViewById(R.id.dayOfWeekDropdown)
    val autoSaveDateDropdown: View = root.findViewById(R.id.autoSaveDateDropdown)
    val dayOfWeekTitle: View = root.findViewById(R.id.dayOfWeekTitle)
    val dayOfWeekLayout: View = root.findViewById(R.id.dayOfWeekLayout)
    val autoSaveDateTitle: View = root.findViewById(R.id.autoSaveDateTitle)
    val autoSaveDateLayout: View = root.findViewById(R.id.autoSaveDateLayout)
    val etAutoSaveAmount: EditText = root.findViewById(R.id.etAutoSaveAmount)
    val btnAutoSaveDetails: Button = root.findViewById(R.id.btnAutoSaveDetails)
    val tvAutoSaveHint: TextView = root.findViewById(R.id.tvAutoSaveHint)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentEditAutoSaveDetailsBinding(view)
    }
}
