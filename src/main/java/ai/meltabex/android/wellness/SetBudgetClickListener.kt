/*
 * Handles the set-budget screen's clicks with one listener class, whose action code picks confirm,
 * close or scroll-to-amount. The fragment is typed Any and cast to SetBudgetFragment wherever it
 * is used.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.MeltabexNeobankApplication

import android.view.View

import ai.meltabex.android.analytics.AnalyticsTracker as DefaultAnalyticsTracker
import androidx.navigation.fragment.NavHostFragment.findNavController
import ai.meltabex.android.util.visibleOrGone

import org.json.JSONObject

const val SBC_CONFIRM_CLICKED = 0
const val SBC_CLOSE_CLICKED = 1
const val SBC_AMOUNT_CLICKED = 2

class SetBudgetClickListener(val action: Int, val fragment: Any) :
  View.OnClickListener {
  override fun onClick(view: View) {
    when (action) {
      SBC_CONFIRM_CLICKED -> confirm()
      SBC_CLOSE_CLICKED -> findNavController(fragment as SetBudgetFragment).navigateUp()
      SBC_AMOUNT_CLICKED -> SetBudgetFragment.scrollAmountIntoView(fragment as SetBudgetFragment)
      else -> throw NullPointerException()
    }
  }

  /**
   * The event is tracked first, then the budget is saved, then the button and amount field get
   * disabled.
   */
  private fun confirm() {
    (((fragment as SetBudgetFragment).activity?.application as MeltabexNeobankApplication).tracker as DefaultAnalyticsTracker).trackEvent("Budget Set", JSONObject())
    
    // The calculated box is shown before saveBudget is called, so its visibility here does not
    // depend on the save's result.
    fragment.binding.calculatedVspBox.visibleOrGone(true)
    // The Long goes as a plain decimal string, e.g. 25000 becomes "25000" with no commas.
    fragment.newHomeViewModel.saveBudget(fragment.budgetAmount.toString())
    fragment.binding.buttonSetBudget.isEnabled = false
    fragment.binding.etTotalAmount.isEnabled = false
    }

}
