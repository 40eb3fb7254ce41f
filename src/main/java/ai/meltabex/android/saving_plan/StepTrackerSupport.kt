/*
 * Supports the mutual-fund onboarding step tracker screen with its step list adapter, navigation
 * targets, result handlers and two dialogs. StepsObserver puts the step list into StepsAdapter and
 * picks the step that the Next button opens. showNext shows Next only while a step is picked and
 * the PAN input is not visible. PanObserver asks the fragment's nav store to reload the account
 * and the steps once a PAN is accepted, and KycObserver updates the PAN input before rechecking
 * Next. Most handlers reach the view through requireView, which throws when the fragment has no
 * view.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.data.model.InvestmentResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.savingpath.SchemeInfo
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showToast
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.navigation.NavArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** One MF onboarding step: [message] is its state (INITIALIZE, PENDING, FAILURE, COMPLETED), [description] the state's text, [status] SUCCESS once it is open. */
data class StepItem(val name: String = "", val message: String = "", val status: String = "", val description: String = "")

/**
 * A missing fromDeepLink key reads as false.
 */
class StepTrackerFragmentArgs(val fromDeepLink: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = StepTrackerFragmentArgs(b.getBoolean("fromDeepLink"))
    }
}

/**
 * Each action pairs a destination id with the arguments bundle that destination reads.
 */
object StepTrackerDirections {
    fun actionDocuments(finishOnBack: Boolean) = Directions(R.id.collectDocsFragment, bundleOf("finishOnBack" to finishOnBack))
    fun actionKyc(fromHome: Boolean) = Directions(R.id.kycStatusFragment, bundleOf("fromHome" to fromHome))
    fun actionBankDetails(finishOnBack: Boolean) = Directions(R.id.folioScreenBankDetailFragment, bundleOf("finishOnBack" to finishOnBack))
    fun actionFirstSave(schemeInfo: SchemeInfo?, finishOnBack: Boolean) =
        Directions(R.id.initialDepositMutualFundsFragment, bundleOf("schemeInfo" to schemeInfo, "finishOnBack" to finishOnBack))
}

class StepsAdapter : RecyclerView.Adapter<StepsAdapter.Holder>() {
    /**
     * A no-op until the screen sets it.
     */
    var onItemClick: (View, Int, StepItem) -> Unit = { _, _, _ -> }
    /**
     * Replacing the list redraws every row.
     */
    var items: List<StepItem> = listOf()
        set(value) { field = value; notifyDataSetChanged() }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_step, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // The row's name picks its title from the mf_steps array by its place in STEPS, so the
        // array must list titles in the same order; BANK_DETAILS, for example, is index 3. An
        // unknown name gives -1, which coerceAtLeast turns into 0, so the first title is shown.
        view.findViewById<TextView>(R.id.tvStepTitle).text = view.resources.getStringArray(R.array.mf_steps)[STEPS.indexOf(item.name).coerceAtLeast(0)]
        view.findViewById<TextView>(R.id.tvStatus).text = item.description
        // The link is shown only on the DOCUMENTS row.
        view.findViewById<View>(R.id.tvSignzyLink).setVisible(item.name == "DOCUMENTS")
        view.findViewById<View>(R.id.tvSignzyLink).setOnClickListener { onItemClick(it, position, item) }
        // The link and the whole row call the same callback with the position taken at bind time,
        // so the callback tells them apart by the view it is passed.
        view.setOnClickListener { onItemClick(it, position, item) }
    }

    companion object {
        /**
         * Backend step names in display order.
         */
        val STEPS = listOf("DOCUMENTS", "SUBMIT_KYC", "KYC_APPLICATION", "BANK_DETAILS", "FIRST_SAVE_AND_REWARD")
    }
}

/** The steps show; the first open step that is not done is offered as the next one. */
class StepsObserver(private val fragment: StepTrackerFragment) : Resource.Handler<List<StepItem>> {
    override fun onSuccess(data: List<StepItem>) {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvSteps)
        // The layout manager and adapter are set only on the first result; later results just
        // replace the items.
        if (list.adapter == null) list.apply { layoutManager = LinearLayoutManager(context); adapter = fragment.stepsAdapter }
        fragment.stepsAdapter.items = data
        // Picks the first step that is open but not done. With DOCUMENTS (SUCCESS, COMPLETED)
        // followed by SUBMIT_KYC (SUCCESS, PENDING), SUBMIT_KYC is chosen. When no step matches it
        // is null, and Next stays hidden.
        fragment.selectedStep = data.firstOrNull { it.status == "SUCCESS" && it.message != "COMPLETED" }
        // The listener reads selectedStep at click time, so a later result changes what Next
        // opens.
        fragment.requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener { fragment.selectedStep?.let { fragment.handleStepClick(it) } }
        showNext(fragment)
    }

    override fun onError(message: String) = fragment.showToast(message)
}

/** The next step is offered while the PAN input is hidden. */
private fun showNext(fragment: StepTrackerFragment) = fragment.requireView().findViewById<TextView>(R.id.tvNext)
    .setVisible(fragment.selectedStep != null && fragment.requireView().findViewById<LinearLayout>(R.id.layout_pan_input).visibility != View.VISIBLE)

/** The PAN is taken: the account and the steps are asked for again. */
class PanObserver(private val fragment: StepTrackerFragment) : Resource.Handler<InvestmentResponse> {
    override fun onSuccess(data: InvestmentResponse) {
        // Clears the fetching flag before asking for the PAN and the steps again.
        fragment.navStore().setFetching(false)
        fragment.navStore().refreshPan()
        fragment.navStore().refreshSteps()
    }

    override fun onError(message: String) {
        // A rejected PAN shows its message on the PAN field rather than as a toast.
        fragment.requireView().findViewById<EditText>(R.id.edit_text_pan_number).error = message
    }
}

/** The MF account (PAN, KYC) is in: the PAN input follows it. */
class KycObserver(private val fragment: StepTrackerFragment) : Resource.Handler<List<InvestmentResponse>> {
    /**
     * The PAN input's visibility must be updated first, because showNext reads it.
     */
    override fun onSuccess(data: List<InvestmentResponse>) { fragment.updatePanInputVisibility(); showNext(fragment) }
}

/** The plan's scheme is in. */
class BankObserver(private val fragment: StepTrackerFragment) : Resource.Handler<PlanDetailsModel> {
    override fun onSuccess(data: PlanDetailsModel) = fragment.showSchemeName(data)
}

class SchemeObserver(private val fragment: StepTrackerFragment) : Observer<Resource<PlanDetailsModel>?> {
    /**
     * A null value is skipped; this plain Observer and BankObserver both end in showSchemeName.
     */
    override fun onChanged(value: Resource<PlanDetailsModel>?) { value?.onSuccess { fragment.showSchemeName(it) } }
}

object HelpDialog {
    fun show(fm: FragmentManager) = Help().show(fm, "help")

    class Help : DialogFragment() {
        // The positive button has no listener, so it only closes the dialog.
        override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
            .setMessage(R.string.mf_steps_help).setPositiveButton(R.string.mf_got_it, null).create()
    }
}

/** Asks whether to enter the PAN later; [onRemind] runs on yes. */
class RemindLaterDialog(private val onRemind: () -> Unit = {}) : DialogFragment() {
    // Enter now only dismisses the dialog; onRemind runs only from Remind later.
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage(R.string.mf_remind_pan).setPositiveButton(R.string.mf_remind_later) { _, _ -> onRemind() }
        .setNegativeButton(R.string.mf_enter_now, null).create()
}
