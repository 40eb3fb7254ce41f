/*
 * Binding for fragment_saving_plan_details2, which looks up all its views at construction, with
 * text views found through the helper t. The included projection layout gets its own Projection
 * holder built from that layout's root, so its lookups stay inside that subtree. Every field is
 * public so the screen can set labels, values and visibility directly. The labels and values are
 * plain TextViews with no bound variables, so the screen must write them.
 */
package app.shared.core.databinding

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_saving_plan_details2 and its included projection layout. */
class FragmentSavingPlanDetails2Binding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * The lookup searches the binding's root view and is typed as TextView, so each field below
     * names the id only once.
     */
    private fun t(id: Int): TextView = root.findViewById(id)
    val layoutReturns: View = root.findViewById(R.id.layoutReturns)
    val layoutReturnsCalculator: View = root.findViewById(R.id.layoutReturnsCalculator)
    val layoutFees: View = root.findViewById(R.id.layoutFees)
    val layoutSchemeDocument: View = root.findViewById(R.id.layoutSchemeDocument)
    val layoutMinInvestment: View = root.findViewById(R.id.layoutMinInvestment)
    val layoutNonMutualFund: View = root.findViewById(R.id.layoutNonMutualFund)
    val spinnerYear: Spinner = root.findViewById(R.id.spinnerYear)
    val spinnerMonth: Spinner = root.findViewById(R.id.spinnerMonth)
    val editTextMonthlyAmount: EditText = root.findViewById(R.id.editTextMonthlyAmount)
    val buttonViewSchemeDocument: Button = root.findViewById(R.id.buttonViewSchemeDocument)
    val textViewFeesLabel = t(R.id.textViewFeesLabel)
    val textViewSchemeDocumentLabel = t(R.id.textViewSchemeDocumentLabel)
    val textViewMinInvestmentLabel = t(R.id.textViewMinInvestmentLabel)
    val textViewReturnsLabel = t(R.id.textViewReturnsLabel)
    val textViewAvgReturnLabel = t(R.id.textViewAvgReturnLabel)
    val textView1stSaveLabel = t(R.id.textView1stSaveLabel)
    val textViewSubsequentSaveLabel = t(R.id.textViewSubsequentSaveLabel)
    val textViewReturnsCalculatorLabel = t(R.id.textViewReturnsCalculatorLabel)
    val textViewSaveLabel = t(R.id.textViewSaveLabel)
    val textViewForLabel = t(R.id.textViewForLabel)
    val textViewProjectionBarTip = t(R.id.textViewProjectionBarTip)
    val textViewExitLoadLabel = t(R.id.textViewExitLoadLabel)
    val textViewClickBelowLabel = t(R.id.textViewClickBelowLabel)
    val textViewAvgReturnValue = t(R.id.textViewAvgReturnValue)
    val textViewReturnValue = t(R.id.textViewReturnValue)
    val textViewRdMf = t(R.id.textViewRdMf)
    val tvPlanName = t(R.id.tvPlanName)
    val textViewExitLoadValue = t(R.id.textViewExitLoadValue)
    val textViewExitLoadDesc = t(R.id.textViewExitLoadDesc)
    val textView1stSaveValue = t(R.id.textView1stSaveValue)
    val textViewSubsequentSaveValue = t(R.id.textViewSubsequentSaveValue)
    /**
     * The include's own root is passed in, so the nested holder never sees views outside the
     * included layout.
     */
    val layoutSavingPlanProjection = Projection(root.findViewById(R.id.layoutSavingPlanProjection))

    /**
     * The nested textViewReturnsLabel uses the same id as the outer field, but it is looked up
     * only within the included subtree.
     */
    class Projection(private val root: View) {
        private fun t(id: Int): TextView = root.findViewById(id)
        val textViewYourSavingsLabel = t(R.id.textViewYourSavingsLabel)
        val textViewReturnsLabel = t(R.id.textViewReturnsLabel)
        val textViewStarInfo = t(R.id.textViewStarInfo)
        val textViewReturns = t(R.id.textViewReturns)
        val textViewSavings = t(R.id.textViewSavings)
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSavingPlanDetails2Binding(view)
    }
}
