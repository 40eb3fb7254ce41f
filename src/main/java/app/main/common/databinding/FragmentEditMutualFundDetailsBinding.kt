/*
 * Binding for fragment_edit_mutual_fund_details, which looks up each view once when it is built
 * from the inflated layout. The only value it pushes is the plan name. Assigning vm writes the
 * current plan's neoSavingPlanName into etPlanName, and a null view model, plan or name leaves the
 * field empty. Nothing is deferred, so executePendingBindings has no work to do. Instances come
 * only from inflate.
 */
package app.main.common.databinding

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_edit_mutual_fund_details: the plan's name is bound from [vm]. */
class FragmentEditMutualFundDetailsBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val sYears: Spinner = root.findViewById(R.id.sYears)
    val sMonths: Spinner = root.findViewById(R.id.sMonths)
    val ivSavingPlanImage: ImageView = root.findViewById(R.id.ivSavingPlanImage)
    val btnUpdate: Button = root.findViewById(R.id.btnUpdate)
    val cbOpenEnded: CheckBox = root.findViewById(R.id.cbOpenEnded)
    val layoutYears: View = root.findViewById(R.id.layoutYears)
    val layoutMonths: View = root.findViewById(R.id.layoutMonths)
    val layoutTenure: View = root.findViewById(R.id.layoutTenure)
    val etPlanName: EditText = root.findViewById(R.id.etPlanName)
    val etTargetAmount: EditText = root.findViewById(R.id.etTargetAmount)
    val etOpenEnded: EditText = root.findViewById(R.id.etOpenEnded)
    val tvError: TextView = root.findViewById(R.id.tvError)
    val tvUploadImage: TextView = root.findViewById(R.id.tvUploadImage)
    /**
     * The name is copied once per assignment. Later changes to the view model's plan do not reach
     * etPlanName until vm is assigned again.
     */
    var vm: SavingPlanViewModel? = null
        set(value) { field = value; etPlanName.setText(value?.currentPlan()?.neoSavingPlanName) }

    fun executePendingBindings() {}

    /**
     * inflate passes parent and attach straight to LayoutInflater, and the binding's views are
     * looked up in what it returns.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentEditMutualFundDetailsBinding(inflater.inflate(R.layout.fragment_edit_mutual_fund_details, parent, attach))
    }
}
