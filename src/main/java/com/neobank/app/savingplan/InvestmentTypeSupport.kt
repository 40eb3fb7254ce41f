/*
 * Helpers for the instrument-choice screen, most of them small objects that hold the fragment and
 * do one step. They read the screen's arguments, build the next navigation, and watch and save the
 * typed target amount. They also show the decide dialog and turn delivered lists, plan status,
 * validation results, directions and error messages into fragment calls. Between them they read
 * and write the fragment's investmentDetail, canProceed and navigator and call its refresh, reset
 * and proceed methods. ProceedClickListener relies on AmountTextWatcher having kept Proceed
 * disabled for any amount that is not a whole number above 0.
 */
package com.neobank.app.savingplan

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.InvestmentTypeListFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showToast
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.neobank.app.savingplan.create.InvestmentAdapter
import shared.app.main.data.plan.InvestmentDetail

/** Safe Args of InvestmentTypeListFragment. */
class InvestmentTypeListFragmentArgs(val finishOnBack: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = InvestmentTypeListFragmentArgs(bundle.getBoolean("finishOnBack", false))
    }
}

/** The next step once an instrument is chosen: the create flow's plan review, which gets the instrument. */
object SavingAction {
    /**
     * The create flow must read "showPlanReview" and "key_investment_detail"; InvestmentDetail has
     * to be a type bundleOf accepts, or bundleOf throws.
     */
    fun proceed(investmentDetail: InvestmentDetail): NavDirections =
        Directions(R.id.create_saving_plan, bundleOf("showPlanReview" to true, "key_investment_detail" to investmentDetail))
}

/** The target amount sheet: Proceed is enabled for an amount above 0; the label clears the field. */
class AmountTextWatcher(private val salary: TextView, private val proceed: Button) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Example: "250" enables Proceed. "", "0", "12.5" or a number beyond Int range all read as
        // 0 and disable it.
        proceed.isEnabled = (s?.toString()?.toIntOrNull() ?: 0) > 0
        // The label is visible only while the field holds text.
        salary.setVisible(!s.isNullOrEmpty())
    }
}

/** Keeps the amount typed as the plan's target and closes the sheet. */
class ProceedClickListener(private val amount: EditText, private val dialog: BottomSheetDialog, private val fragment: InvestmentTypeListFragment,
                           private val item: InvestmentDetail, private val needHelp: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The activity-scoped view model shares the amount with the activity's other screens.
        // toInt throws on any text that is not an Int, which is why the watcher's disabled state
        // matters.
        ViewModelProvider(fragment.requireActivity()).get(SavingPlanViewModel::class.java).amountInput.amount = amount.text.toString().toInt()
        // The instrument is stored before refreshSavingPlan runs, so the refresh sees the new
        // choice.
        fragment.investmentDetail = item
        dialog.dismiss()
        fragment.refreshSavingPlan()
    }
}

/**
 * Closes the sheet without keeping any amount.
 */
class PromptDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}

/** How a recurring deposit and a mutual fund differ. */
class HelpMeDecideDialog : DialogFragment() {
    /**
     * Built inside a DialogFragment, so the fragment manager recreates it after a configuration
     * change.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle(R.string.help_me_decide).setMessage(R.string.help_me_decide_text).setPositiveButton(android.R.string.ok, null).create()

    companion object {
        fun show(fm: FragmentManager) = HelpMeDecideDialog().show(fm, "help_me_decide")
    }
}

/**
 * Replaces the list's content and reveals the list, tip and UPI icon. It needs the fragment's
 * view, and the cast throws if the list's adapter is not an InvestmentAdapter.
 */
class InvestmentListConsumer(private val fragment: InvestmentTypeListFragment) : (List<InvestmentDetail>) -> Unit {
    override fun invoke(list: List<InvestmentDetail>) {
        val rv = fragment.requireView().findViewById<RecyclerView>(R.id.rvInvestmentList)
        (rv.adapter as InvestmentAdapter).submit(list)
        listOf(rv, fragment.requireView().findViewById(R.id.tvTip), fragment.requireView().findViewById<View>(R.id.ivUpi)).forEach { it.setVisible(true) }
    }
}

/** The plan changed on the server: the plan is read again, or started over when it is gone. */
class PlanStatusConsumer(private val fragment: InvestmentTypeListFragment) : (Boolean) -> Unit {
    override fun invoke(exists: Boolean) = if (exists) fragment.refreshSavingPlan() else fragment.resetSavingPlan()
}

/** The amount is valid for the chosen instrument: the user goes on. */
class ValidationConsumer(private val fragment: InvestmentTypeListFragment) : (Boolean) -> Unit {
    override fun invoke(valid: Boolean) {
        // The result is stored even when false; only a valid amount moves on.
        fragment.canProceed = valid
        if (valid) fragment.proceedWithInvestment()
    }
}

class NavigationConsumer(private val fragment: InvestmentTypeListFragment) : (NavDirections) -> Unit {
    /**
     * Navigation goes through the fragment's navigator rather than a NavController looked up here.
     */
    override fun invoke(directions: NavDirections) = fragment.navigator.navigate(directions)
}

class ErrorConsumer(private val fragment: InvestmentTypeListFragment) : (String) -> Unit {
    /**
     * Each message shows as a toast, with no deduplication.
     */
    override fun invoke(message: String) = fragment.showToast(message)
}
