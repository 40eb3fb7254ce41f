/*
 * Collects the saving amount for a plan. The Save button checks the typed text against a minimum
 * of 100, stores the value and then moves on. The view model is scoped to the activity, so
 * planDetails is shared with the other plan-creation screens.
 */
package ai.meltabex.android.wallet.saving_plan.create.save_for_something

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.util.showError
import app.core.common.navigation.wallet.savingplan.create.AmountNavAction
import ai.meltabex.android.base.BaseFragment
import app.core.common.wallet.AmountSavingPlanBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel

/**
 * Fragment : Screen when the user chooses save by something to do their wallet [SavingPlan] creation
 */
class AmountWalletSavingPlanFragment : BaseFragment() {

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_saving_amount, container, false)
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    val binding = AmountSavingPlanBinding.bind(view) ?: return
    binding.lifecycleOwner = this
    // Scoped to the activity rather than the fragment, so values written here stay readable by the
    // next screens in the flow.
    val viewModel =
      ViewModelProviders.of(requireActivity())[SavingPlanViewModel::class.java]
    viewModel.planDetails.minimumAmount = 100

    // Elvis binds tighter than <, so text that is not a whole number within Int range counts as 0
    // and fails. "abc" or "99" show both errors, while "150" passes.
    fun validateAmount(): Boolean {
      var isValid = true

      //Verify suggested amount
      if (viewModel.planDetails.amountText
              .isBlank() || viewModel.planDetails.amountText
              .toIntOrNull() ?: 0 < 100
      ) {
        isValid = false
        this@AmountWalletSavingPlanFragment.showError(R.string.error_min_save_amount)
        binding.amountInput.showError(R.string.error_required)
      }

      if (isValid)
        // toInt cannot throw here, because passing the check means toIntOrNull already parsed this
        // text.
        viewModel.planDetails.amount = viewModel.planDetails.amountText.toInt()

      return isValid
    }

    binding.saveButton.setOnClickListener {
      if (validateAmount()) {
        // Navigation follows only after amount has been written into the shared plan details.
        navigateNext()
      }
    }

    binding.viewModel = viewModel
  }

  private fun navigateNext() {
    navController.navigate(AmountNavAction.actionViewAmount())
  }
}
