/*
 * Hosts the edit auto save screen and assembles its helpers. It binds the inflated view, takes the
 * activity-scoped SavingPlanViewModel, seeds the view model's date, frequency and weekday from the
 * current plan, and computes the amount still needed. AmountHintUpdater and AutoSaveBinder are
 * then built around that shared state. Controls are bound at once when a plan is present or no
 * amount argument exists; otherwise the plan is requested first and ResponseObserver binds the
 * controls when it arrives.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.observe
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.navArgs
import app.databinding.FragmentEditAutoSaveDetailsBinding

class EditAutoSaveDetailsFragment : BaseFragment() {


    private val navArgs by navArgs<EditAutoSaveDetailsFragmentArgs>()

    // Gives the helper classes of this screen access to the base fragment's NavController
    internal fun detailsNavController(): NavController = navController()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_edit_auto_save_details, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentEditAutoSaveDetailsBinding.bind(view)
        binding.lifecycleOwner = this
        // Activity scope shares this view model instance with the other fragments of the same
        // activity.
        val viewModel =
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // Seeded before binding, so AmountHintUpdater compares the plan with itself until the user
        // changes something.
        viewModel.setDate(viewModel.currentPlan()?.siDate ?: "")
        viewModel.planDetails().setFrequency(viewModel.currentPlan()?.siFrequency ?: "")
        viewModel.planDetails().setWeekDay(viewModel.currentPlan()?.weekDay ?: 1)

        // Target minus the balance truncated to a whole number: target 10000.0 and balance 2500
        // give 7500.0. With no plan it is 0.0, which leaves no valid amount range.
        val remainAmount = viewModel.currentPlan()
            ?.run { targetAmount - (viewModel.currentPlan()?.neoSavingPlanBalance?.toInt() ?: 0) } ?: 0.0
        val updateSubmit = AmountHintUpdater(viewModel, remainAmount, binding, this)
        val binder = AutoSaveBinder(viewModel, updateSubmit, remainAmount, binding, this)

        if (viewModel.currentPlan() != null) {
            binder.bindControls()
        } else if (!navArgs.amount.isNullOrEmpty()) {
            viewModel.requestPlan(navArgs.amount ?: "")
            observe(
                this,
                viewModel.planLiveData(),
                ResponseObserver(viewModel, binder, binding, this)
            )
        } else {
            binder.bindControls()
        }
    }
}
