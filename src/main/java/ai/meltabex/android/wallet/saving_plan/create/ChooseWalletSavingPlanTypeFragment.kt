/*
 * Lets the user pick a saving plan type. The screen subscribes a PlanListObserver to the view
 * model's plan list and then asks the view model to fetch the plans. Each of the two option
 * buttons sends its held plan to selectPlan, copies the template name into the plan details and
 * navigates. The first button uses the generated directions, and the second goes straight to the
 * category screen.
 */
package ai.meltabex.android.wallet.saving_plan.create

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import app.core.main.data.plan.PlanDetails2
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.main.ui.savingplan.ChooseSavingPlanTypeBinding
import ai.meltabex.android.util.ViewUtils.observe
import core.app.common.wallet.savingplan.create.PlanTypeDirections

class ChooseWalletSavingPlanTypeFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_choose_saving_plan_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ChooseSavingPlanTypeBinding.bind(view).also { it.fragment = this }
        val viewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // The observer is bound to viewLifecycleOwner, so it stops receiving updates when this
        // view is destroyed.
        observe(viewLifecycleOwner, viewModel.planListLiveData(), PlanListObserver(binding, this))
        // The fetch starts only after the observer is attached.
        viewModel.fetchPlans()

        binding.firstOptionButton.setOnClickListener {
            viewModel.selectPlan(firstOption)
            // planTemplate is read after selectPlan has run; with no template the name becomes an
            // empty string.
            viewModel.planDetails().planName = viewModel.planTemplate?.name ?: ""
            navController().navigate(PlanTypeDirections.toNextStep())
        }
        binding.secondOptionButton.setOnClickListener {
            viewModel.selectPlan(secondOption)
            viewModel.planDetails().planName = viewModel.planTemplate?.name ?: ""
            // Unlike the first button, this one navigates by a raw action id with no arguments or
            // options.
            navController().navigate(R.id.action_to_categoryWalletSavingPlanFragment, null, null)
        }
        binding.viewModel = viewModel
    }

    /**
     * Both options start as null, and a click passes whatever value is held at that moment to
     * selectPlan.
     */
    var firstOption: PlanDetails2? = null
    var secondOption: PlanDetails2? = null
}
