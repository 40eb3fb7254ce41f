/*
 * Shows a screen for turning off auto-save on the plan held in the activity-scoped
 * SavingPlanViewModel. onViewCreated binds the layout and wires the back and close buttons to
 * navigate up. It subscribes to the view model's update result and makes the disable button send
 * an update request built from the current plan. The view model is obtained through
 * requireActivity(), so other fragments of the same activity share it, and the plan read here is
 * whatever earlier screens stored there.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.data.model.SavingPlanRequest
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.isCurrentDestination
import ai.meltabex.android.util.observe
import layout.binding.FragmentDisableAutoSaveBinding

class DisableAutoSaveFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_disable_auto_save, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentDisableAutoSaveBinding.bind(view)
        // Ties data binding updates to this fragment's lifecycle.
        binding.setLifecycleOwner(this)

        val sharedViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        binding.btnBack.setOnClickListener(BackClickListener(binding, this))
        binding.btnClose.setOnClickListener(CloseClickListener(binding, this))
        // Each non-null update result is passed to handle together with this fragment; the data
        // block given to handle is empty, so nothing else happens with a result here.
        observe(sharedViewModel.updatePlanResult(), DisableAutoSaveFragment.ResultObserver(sharedViewModel, binding, this))
        binding.btnDisable.setOnClickListener(DisableAutoSaveFragment.DisableConfirmClickListener(sharedViewModel, this))
    }

    private class DisableConfirmClickListener(private val sharedViewModel: SavingPlanViewModel,
            private val fragment: DisableAutoSaveFragment) :
            View.OnClickListener {

        override fun onClick(v: View?) {
            // Nothing is sent unless isCurrentDestination reports disableAutoSaveFragment, so a
            // click that arrives after navigating away does nothing.
            if (fragment.isCurrentDestination(R.id.disableAutoSaveFragment)) {
                // With no current plan the run block is skipped and no request goes out; otherwise
                // the plan object's own siOpted is set to N in place before the request is built.
                sharedViewModel.currentPlan()?.run {
                    siOpted = "N"
                    // The request copies lastTransactionId, siAmountString, siDate and siFrequency
                    // from the current plan, each empty when null, and passes imgUrl and siOpted
                    // N. Every hyphen in the plan name becomes a space, so "Car-Fund" is sent as
                    // "Car Fund".
                    sharedViewModel.updatePlan(id, SavingPlanRequest("", sharedViewModel.currentPlan()?.lastTransactionId ?: "", imgUrl,
                            neoSavingPlanName.replace("-", " "), "Y", sharedViewModel.currentPlan()?.siAmountString ?: "",
                            sharedViewModel.currentPlan()?.siDate ?: "", siFrequency = sharedViewModel.currentPlan()?.siFrequency ?: ""
                            , siOpted = "N"))
                }
            }
        }
    }

    private class ResultObserver(private val sharedViewModel: SavingPlanViewModel,
            private val binding: FragmentDisableAutoSaveBinding,
            private val fragment: DisableAutoSaveFragment) : Function1<Resource<*>?, Unit> {
        override fun invoke(resource: Resource<*>?) {
            resource?.handle(fragment) {
            }
        }
    }

    private class CloseClickListener(binding: FragmentDisableAutoSaveBinding, private val fragment: DisableAutoSaveFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            // Close and back behave the same: both only navigate up.
            fragment.navController().navigateUp()
        }
    }

    private class BackClickListener(binding: FragmentDisableAutoSaveBinding, private val fragment: DisableAutoSaveFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            fragment.navController().navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
