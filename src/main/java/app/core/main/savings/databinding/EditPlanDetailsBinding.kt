package app.core.main.savings.databinding

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_edit_plan_details. */
class EditPlanDetailsBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    var viewModel: SavingPlanViewModel? = null
    val etPlanName: EditText = root.findViewById(R.id.etPlanName)
    val etSiAmount: EditText = root.findViewById(R.id.etSiAmount)
    val etTargetAmount: EditText = root.findViewById(R.id.etTargetAmount)
    val etTenure: EditText = root.findViewById(R.id.etTenure)
    val ivSavingPlanImage: ImageView = root.findViewById(R.id.ivSavingPlanImage)
    val tilPlanType: View = root.findViewById(R.id.tilPlanType)
    val autoSaveDateSpinner: Spinner = root.findViewById(R.id.autoSaveDateSpinner)
    val autoSaveDateSwitch: CompoundButton = root.findViewById(R.id.autoSaveDateSwitch)
    val tvAutoSaveDate: TextView = root.findViewById(R.id.tvAutoSaveDate)
    val tvUploadImage: TextView = root.findViewById(R.id.tvUploadImage)
    val btnSave: Button = root.findViewById(R.id.btnSave)

    companion object {
        @JvmStatic
        fun bind(view: View) = EditPlanDetailsBinding(view)
    }
}
