/*
 * Shows the details and transactions of the plan selected in the activity-scoped
 * SavingPlanViewModel. onViewCreated attaches the transactions adapter, observes planTransactions
 * and planSummary, and asks the view model to load details for the selected plan. It then binds
 * the view model to the layout. The withdraw menu and the add-money link are offered only when the
 * selected plan's status is ACTIVE. Both navigate only when checkAndShowTourIfApplicable returns
 * true for this destination.
 */
package ai.meltabex.android.wallet.saving_plan

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.PlanTransactionsAdapter
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.FragmentSavingPlanDetailsBinding
import ai.meltabex.android.util.isCurrentDestination as checkAndShowTourIfApplicable
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.show
import com.app.core.wallet.plan.WalletSavingPlanDetailsFragmentDirections

class WalletSavingPlanDetailsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saving_plan_details, container, false)
    }

    /**
     * Created once per fragment instance, so the same adapter and its data outlive view
     * recreation.
     */
    private val transactionsAdapter = PlanTransactionsAdapter()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_withdraw_money -> {
                if (checkAndShowTourIfApplicable(R.id.destWalletSavingPlanDetailsFragment)) {
                        navController.navigate(WalletSavingPlanDetailsFragmentDirections.actionToWithdrawMoney())
                }
                // Returns true even when the navigation is skipped, so the click still counts as
                // handled.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentSavingPlanDetailsBinding.bind(view)
        // Uses the view lifecycle, so the layout's bindings stop observing once the view is
        // destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        this@WalletSavingPlanDetailsFragment.requireView().findViewById<RecyclerView>(R.id.rvTransactions).adapter = transactionsAdapter
        val savingPlanActivityViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // Only successful resources replace the adapter's data; other states leave the list
        // unchanged.
        observe(savingPlanActivityViewModel.planTransactions()) { transactionsResource ->
            transactionsResource?.onSuccess {
                transactionsAdapter.updateData(it)
            }
        }

        // Sends the fixed plan type neoSavingPlan with the selected plan's id, or with an empty id
        // when no plan is selected.
        savingPlanActivityViewModel.loadPlanDetails("neoSavingPlan", savingPlanActivityViewModel.selectedPlan()?.id ?: "")

        observe(savingPlanActivityViewModel.planSummary()) { summaryResource ->
            summaryResource?.onSuccess { }
        }

        // Lets the layout's binding expressions read from the shared view model.
        binding.viewModel = savingPlanActivityViewModel

        // Status is read only once, when the view is created. A null plan, or any status other
        // than ACTIVE, hides the add-money link and inflates no menu.
        if (binding.viewModel?.selectedPlan()?.status == "ACTIVE") {
            binding.toolbar.apply {
                inflateMenu(R.menu.menu_saving_plan_details)
                setOnMenuItemClickListener { this@WalletSavingPlanDetailsFragment.onOptionsItemSelected(it) }
            }
            requireView().findViewById<TextView>(R.id.tvAddMoney).show()
            requireView().findViewById<TextView>(R.id.tvAddMoney).setOnClickListener {
                if (checkAndShowTourIfApplicable(R.id.destWalletSavingPlanDetailsFragment)) {
                        navController.navigate(WalletSavingPlanDetailsFragmentDirections.actionToAddMoney())
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvAddMoney).hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
