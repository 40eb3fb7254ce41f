/*
 * Supplies the add-funds source list screen's navigation arguments and its callbacks.
 * AddFundsResponseObserver routes an accepted request by the payment choice in the activity's
 * shared view model. AddFundsResponseObserver2 shows progress and errors for a request.
 * VpaSubmitClickListener checks a typed UPI id, stores it through the adapter and then starts the
 * payment from it.
 */
package app.common.core.feature.addfunds

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.AddFundsSourcesListAdapter
import ai.meltabex.android.saving_plan.create.SavingPlanAddFundsSourceListFragment
import ai.meltabex.android.util.showToast
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgs
import app.common.core.databinding.SavingPlanAddFundsSourceListBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText

/** Safe Args of SavingPlanAddFundsSourceListFragment. */
class SavingPlanAddFundsSourceListFragmentArgs(val amount: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SavingPlanAddFundsSourceListFragmentArgs(bundle.getString("amount").orEmpty())
    }
}

/** The add-money request was taken: a UPI collect request is waited for, a bank debit is confirmed by OTP. */
class AddFundsResponseObserver(private val binding: SavingPlanAddFundsSourceListBinding, private val fragment: SavingPlanAddFundsSourceListFragment) :
    Resource.Handler<NeoSavingPlanResponse> {
    override fun onSuccess(data: NeoSavingPlanResponse) {
        // Resolved in the activity scope, so this is the instance the activity's other screens
        // share and where the UPI choice is read.
        val vm = ViewModelProvider(fragment.requireActivity()).get(SavingPlanViewModel::class.java)
        // A UPI payment goes to the wait screen; any other choice goes to the OTP screen with
        // action ADDFUND.
        if (vm.isUpiSelected()) fragment.navController.navigate(R.id.upiPaymentTransactionWaitFragment)
        else fragment.navController.navigate(Directions(R.id.addFundsOTPFragment, bundleOf("action" to "ADDFUND")))
    }
}

/** The add-money request's progress and errors. */
class AddFundsResponseObserver2(private val fragment: SavingPlanAddFundsSourceListFragment) : Resource.Handler<NeoSavingPlanResponse> {
    /**
     * True opens a blocking dialog, which stays until a later false closes it.
     */
    override fun onLoading(loading: Boolean) = if (loading) fragment.showDialog("Just a moment...") else fragment.closeDialog()
    /**
     * Success does nothing here; the navigation lives in AddFundsResponseObserver.
     */
    override fun onSuccess(data: NeoSavingPlanResponse) {}
    override fun onError(message: String) = fragment.showToast(message)
}

/** A new UPI id from the bottom sheet: kept for next time and paid from. */
class VpaSubmitClickListener(private val etVPA: TextInputEditText, private val dialog: BottomSheetDialog,
                             private val fragment: SavingPlanAddFundsSourceListFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val vpa = etVPA.text.toString().trim()
        // The id needs one or more word characters, dots or hyphens, then @, then the same again:
        // name.1@bank passes, while name@ or an inner space fails and leaves the sheet open with
        // the field error.
        if (!vpa.matches(Regex("[\\w.\\-]+@[\\w.\\-]+"))) {
            etVPA.error = "Enter a valid UPI ID"
            return
        }
        // Saved before the sheet closes and the payment starts, so the id is kept whatever the
        // payment's outcome.
        AddFundsSourcesListAdapter.saveVpa(fragment.requireContext(), vpa)
        dialog.dismiss()
        fragment.addFundsWithVpa(vpa)
    }
}
