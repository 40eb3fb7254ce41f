/*
 * Takes the bank-account validation results into their fragments. VerifyResultHandler drives the
 * OTP screen through loading, navigation and errors, SavingPlanResultHandler fills the saving-plan
 * texts, and the directions object supplies the no-account screen's action.
 */
package com.app.core.bankaccount

import ai.meltabex.android.R
import ai.meltabex.android.bank_account.SavingPlanInfoFragment
import ai.meltabex.android.bank_account.VerifyBankPhoneNumberFragment
import ai.meltabex.android.data.bankaccount.BankValidation
import ai.meltabex.android.data.bankaccount.SavingPlanInfo
import ai.meltabex.android.data.network.Resource
import android.app.Activity
import android.widget.TextView
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The OTP was checked: with an account at the bank the caller gets RESULT_OK and the saving plan
 * shows; without one, the details sent are shown for editing. A wrong code shows its error.
 */
class VerifyResultHandler(val fragment: VerifyBankPhoneNumberFragment) : Resource.Handler<BankValidation> {
    override fun onLoading(loading: Boolean) {
        fragment.busy = loading
        // A new attempt clears the previous error message as loading starts.
        if (loading) fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = ""
    }

    override fun onSuccess(data: BankValidation) {
        if (data.accountFound) {
            // RESULT_OK is set only when an account is found; the no-account path leaves the
            // activity's result untouched.
            fragment.requireActivity().setResult(Activity.RESULT_OK)
            fragment.navController().navigate(R.id.action_to_savingPlanInfoFragment)
        } else {
            fragment.navController().navigate(R.id.action_to_noAccountWithBankFragment)
        }
    }

    override fun onError(message: String) {
        // With no view, the null-safe calls do nothing and the message is not shown.
        fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
        // The OTP field is emptied so the next attempt starts from a blank code.
        fragment.view?.findViewById<TextView>(R.id.etMobileOTP)?.text = ""
    }
}

class SavingPlanResultHandler(val fragment: SavingPlanInfoFragment) : Resource.Handler<SavingPlanInfo> {
    override fun onSuccess(data: SavingPlanInfo) {
        // Both texts come from format strings: the description is shown with the interest rate,
        // and the account number on its own.
        fragment.view?.findViewById<TextView>(R.id.tvDescription)?.text =
            fragment.getString(R.string.saving_plan_description, data.description, data.interestRate)
        fragment.view?.findViewById<TextView>(R.id.tvAccountNumber)?.text =
            fragment.getString(R.string.saving_plan_account, data.accountNumber)
    }

    override fun onError(message: String) {
        fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
    }
}

/** Safe Args: the no-account screen's action. */
object NoAccountWithBankFragmentDirections {
    fun actionToEditDetails(): NavDirections = ActionOnlyNavDirections(R.id.action_to_edit_details)
}
