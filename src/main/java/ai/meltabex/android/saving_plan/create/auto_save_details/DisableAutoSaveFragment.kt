package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import common.base.app.data.request.SavingPlanRequest
import common.base.app.data.resource.Resource
import common.base.app.feature.SavingPlanViewModel
import common.base.app.ui.BaseFragment
import common.base.app.util.isCurrentDestination
import common.base.app.util.observeResult
import layout.binding.FragmentDisableAutoSaveBinding

class DisableAutoSaveFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_disable_auto_save, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentDisableAutoSaveBinding.bind(view)
        binding.setLifecycleOwner(this)

        // Scoped to the activity, so this is the same SavingPlanViewModel instance that any
        // fragment of this activity gets, and they share the selected plan and results.
        val sharedViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        binding.btnBack.setOnClickListener(BackClickListener(binding, this))
        binding.btnClose.setOnClickListener(CloseClickListener(binding, this))
        // The result observer is registered before the disable button is wired, so the update
        // result is already observed when the first click can send a request.
        observeResult(sharedViewModel.getUpdateSavingPlanResult(), DisableAutoSaveFragment.ResultObserver(sharedViewModel, binding, this))
        binding.btnDisable.setOnClickListener(DisableAutoSaveFragment.DisableConfirmClickListener(sharedViewModel, this))
    }

    private class DisableConfirmClickListener(private val sharedViewModel: SavingPlanViewModel,
            private val fragment: DisableAutoSaveFragment) :
            View.OnClickListener {

        override fun onClick(v: View?) {
            // Acts only while this fragment is the current navigation destination, so taps that
            // arrive after the screen has been left are ignored.
            if (fragment.isCurrentDestination(R.id.disableAutoSaveFragment)) {
                // Nothing is sent when no plan is selected. siOpted is set to "N" on the returned
                // plan object and is also sent as "N" in the request.
                sharedViewModel.getSelectedSavingPlan()?.run {
                    siOpted = "N"
                    // Dashes in the plan name are sent as spaces, so "Goa-Trip" becomes "Goa
                    // Trip". A missing transaction id, amount, date or frequency is sent as an
                    // empty string.
                    sharedViewModel.updateSavingPlan(id, SavingPlanRequest("", sharedViewModel.getSelectedSavingPlan()?.lastTransactionId ?: "", imgUrl,
                            neoSavingPlanName.replace("-", " "), "Y", sharedViewModel.getSelectedSavingPlan()?.siAmountString ?: "",
                            sharedViewModel.getSelectedSavingPlan()?.siDate ?: "", siFrequency = sharedViewModel.getSelectedSavingPlan()?.siFrequency ?: ""
                            , siOpted = "N"))
                }
            }
        }
    }

    private class ResultObserver(private val sharedViewModel: SavingPlanViewModel,
            private val binding: FragmentDisableAutoSaveBinding,
            private val fragment: DisableAutoSaveFragment) : Function1<Resource<*>?, Unit> {
        override fun invoke(resource: Resource<*>?) {
            resource?.handle {
            }
        }
    }

    /**
     * Close and back run the same call on the nav controller. The binding argument is accepted but
     * not stored.
     */
    private class CloseClickListener(binding: FragmentDisableAutoSaveBinding, private val fragment: DisableAutoSaveFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            fragment.navController().f()
        }
    }

    private class BackClickListener(binding: FragmentDisableAutoSaveBinding, private val fragment: DisableAutoSaveFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            fragment.navController().f()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
