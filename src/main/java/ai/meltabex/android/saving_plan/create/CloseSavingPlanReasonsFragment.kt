/*
 * Lets the user pick a reason for closing a saving plan, then submits a withdrawal and routes on
 * the result. onViewCreated gets a SavingPlanViewModel scoped to the activity, so the current
 * plan, chosen reason and withdrawal status are shared with other screens. It also wires the radio
 * group and text field so that Next is enabled only for a valid reason. Tapping Next sends the
 * withdrawal, and the withdrawal-state observer chooses the next destination from accountExists.
 * Reasons are loaded only when the view model has none yet. On each resume after the first, the
 * plan id is set again and reasonsUpdate is observed once per view; a NeoSavingPlanResponse from
 * it leads to the saving plans list.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanFormResponse
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import shared.app.core.savings.ReasonsBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.checkNavigable
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setEnabled
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showAsErrorDialog
import ai.meltabex.android.util.showToast
import ai.meltabex.android.util.toggleEnabled

class CloseSavingPlanReasonsFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated, which runs before any onResume that reads it.
     */
    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel
    /**
     * Lives on the fragment instance, so it outlasts view recreation; only the first resume ever
     * sees it false.
     */
    var wasResumed = false
    /**
     * Stops each later resume from adding another reasonsUpdate observer; onDestroyView clears it.
     */
    private var reasonsObserved = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_close_saving_plan_reasons, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The first resume only marks the screen as shown; later ones refresh the plan
        if (!wasResumed) {
            wasResumed = true
        } else {
            // With no current plan the id sent is an empty string.
            val id = savingPlanViewModelGlobal.currentPlan()?.id ?: ""
            savingPlanViewModelGlobal.setSavingPlanId(id)
            if (!reasonsObserved) {
                reasonsObserved = true
                observe(savingPlanViewModelGlobal.reasonsUpdate, ::observeReasonsUpdate)
            }
        }
    }

    /**
     * There is no loading handler here, so this observer only closes dialogs. A success payload of
     * any other type closes the dialog without navigating.
     */
    private fun observeReasonsUpdate(resource: Resource<*>?) {
        resource?.handle(this) {
            onSuccess { _, data ->
                closeDialog()
                (data as? NeoSavingPlanResponse)?.let {
                    this@CloseSavingPlanReasonsFragment navigateTo R.id.savingPlansDest
                }
            }
            onFail { _, _, _, _ ->
                closeDialog()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ReasonsBinding.bind(view)
        binding.lifecycleOwner = this
        savingPlanViewModelGlobal = ViewModelProviders.of(this.requireActivity())[SavingPlanViewModel::class.java]

        val ivBack: ImageView = requireView().findViewById(R.id.ivBack)

        ivBack.setOnClickListener {
            navController.navigateUp()
        }

        // A cleared group reports -1, so the reason becomes empty. Otherwise the reason is the
        // checked button's label. Example: choosing "Other" with an empty field shows the field
        // and disables Next; choosing any other label hides the field and enables Next.
        binding.rgWithdrawalOptions.setOnCheckedChangeListener { radioGroup, checkedId ->
            savingPlanViewModelGlobal.setReason(
                if (checkedId > 0)
                    radioGroup.findViewById<RadioButton>(checkedId).text.toString()
                else ""
            )
            // The check compares against a literal label, so the "Other" button's text must match
            // it exactly.
            setVisible(binding.etReason, savingPlanViewModelGlobal.reason() == "Other")
            setEnabled(
                binding.btnWithdrawNext,
                savingPlanViewModelGlobal.reason() != "Other" && savingPlanViewModelGlobal.reason().length > 0
                        || savingPlanViewModelGlobal.reason() == "Other" && binding.etReason.text.toString().length > 0
            )
        }

        // The value -1 means no button is checked. In that case the user sees a toast and the
        // submit is abandoned.
        fun isWithdrawalOptionChosen(): Boolean {
            if (binding.rgWithdrawalOptions.checkedRadioButtonId == -1) {
                showToast(R.string.error_choose_one_withdrawal_option)
                return false
            }
            return true
        }

        // A failure re-enables Next, because the click handler disabled it before submitting.
        fun observeWithdrawalState(resource: Resource<*>?) {
            resource?.handle(this) {
                onSuccess { _, data ->
                    closeDialog()
                    (data as? NeoSavingPlanFormResponse)?.let {
                        savingPlanViewModelGlobal.setWithdrawalFormResponse(it)
                        if (it.accountExists) {
                            navigateTo(R.id.withdrawalStatusFragment)
                        } else {
                            navigateTo(R.id.action_createNeoSavingPlan)
                        }
                    }
                }
                onFail { _, errorMessage, _, _ ->
                    closeDialog()
                    setEnabled(binding.btnWithdrawNext, true)
                    errorMessage?.showAsErrorDialog(parentFragmentManager)
                }
                onLoading { _, _ -> showDialog("Just a moment...") }
            }
        }

        observe(savingPlanViewModelGlobal.withdrawalState(), ::observeWithdrawalState)

        binding.btnWithdrawNext.setOnClickListener {
            if (!isWithdrawalOptionChosen()) return@setOnClickListener
            // The withdrawal is submitted only when checkNavigable accepts this fragment's
            // destination id.
            if (!checkNavigable(R.id.closeSavingPlanReasonsFragment))
                return@setOnClickListener
            // With no current plan nothing is sent and Next stays enabled.
            savingPlanViewModelGlobal.currentPlan()?.apply {
                // Next is disabled before sending to block repeat taps; only a failure result
                // turns it back on.
                setEnabled(binding.btnWithdrawNext, false)
                // The plan balance is passed through toInt(). The free text is sent even when the
                // reason is not "Other".
                savingPlanViewModelGlobal.submitWithdrawal(
                    id,
                    savingPlanViewModelGlobal.reason(),
                    neoSavingPlanBalance.toInt(),
                    savingPlanViewModelGlobal.withdrawalStatus,
                    binding.etReason.text.toString()
                )
            }
        }
        // This repeats the radio group's rule, so that typing into the "Other" field can enable
        // Next and clearing it disables Next again.
        binding.etReason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                toggleEnabled(
                    binding.btnWithdrawNext,
                    savingPlanViewModelGlobal.reason() != "Other" && savingPlanViewModelGlobal.reason().length > 0
                            || savingPlanViewModelGlobal.reason() == "Other" && binding.etReason.text.toString().length > 0
                )
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // This tracks the load of the reason list: a success only closes the "Preparing..."
        // dialog, and a failure shows the error.
        fun observeReasonState(resource: Resource<*>?) {
            resource?.handle(this) {
                onSuccess { _, _ ->
                    closeDialog()
                }
                onFail { _, errorMessage, _, _ ->
                    closeDialog()
                    errorMessage?.showAsErrorDialog(parentFragmentManager)
                }
                onLoading { _, _ -> showDialog("Preparing...") }
            }
        }
        observe(savingPlanViewModelGlobal.reasonState(), ::observeReasonState)
        // A view model that already holds reasons is reused as is, so returning to this screen
        // does not reload them.
        if (savingPlanViewModelGlobal.reasonValue() == null) {
            savingPlanViewModelGlobal.loadReasons()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer goes with the view, so the next view's resume observes again.
        reasonsObserved = false
    }
}
