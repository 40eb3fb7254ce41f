/*
 * Handlers that the wellness screens attach to text input and to Resource results. Text typed into
 * the budget field goes through CommaFormattedInputWatcher, which rewrites it with grouping commas
 * and passes the digit value to CommaFormatCallback. That callback stores the value on
 * SetBudgetFragment and refreshes the hint. When the salary loads, ResourceErrorCallback refreshes
 * the same hint using the stored budget. The save result, the intro screen's score and the recipe
 * screen's plan request each map a success onto their fragment, and every error is shown with the
 * fragment's showError.
 */
package app.lib.core.wellness

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import ai.meltabex.android.util.showError
import ai.meltabex.android.wellness.SetBudgetFragment
import ai.meltabex.android.wellness.WellnessRecipeDetailsFragment
import ai.meltabex.android.wellness.WhatIsMyWellnessScoreFragment
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import java.text.DecimalFormat

/** Shows the amount typed with commas (50000 → 50,000) and hands on its value. */
class CommaFormattedInputWatcher(private val input: EditText, private val onAmount: (Long) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Only the digits are kept, and only the first 12 of them, so the value always fits a
        // Long; text with no digits gives 0. For example, "5a0,000" becomes "50000", which gives
        // 50000.
        val amount = s.toString().filter { it.isDigit() }.take(12).toLongOrNull() ?: 0L
        // An empty field stays empty instead of showing "0"; anything else is grouped, so 1234567
        // becomes "1,234,567" and text with no digits becomes "0".
        val text = if (s.isNullOrEmpty()) "" else DecimalFormat("#,##0").format(amount)
        // The field is rewritten only when the text differs. The watcher detaches itself around
        // setText so the rewrite does not call afterTextChanged again.
        if (text != s.toString()) {
            input.removeTextChangedListener(this)
            input.setText(text)
            // The cursor goes to the end because the added commas shift positions.
            input.setSelection(text.length)
            input.addTextChangedListener(this)
        }
        // The amount is reported on every edit, including 0 for an emptied field.
        onAmount(amount)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/** The budget typed: kept, and the hint updated. */
class CommaFormatCallback(private val fragment: SetBudgetFragment) : (Long) -> Unit {
    override fun invoke(amount: Long) {
        // The amount is stored before the hint is computed, because ResourceErrorCallback reads
        // budgetAmount back when the salary arrives.
        fragment.budgetAmount = amount
        SetBudgetFragment.updateBudgetHint(fragment, amount)
    }
}

/** Saving the budget: the loading box while it runs, the server's message if it fails. */
class ResourceLoadingCallback(private val fragment: SetBudgetFragment) : Resource.Handler<Long> {
    override fun onLoading(loading: Boolean) = fragment.setLoadingState(loading)
    override fun onSuccess(data: Long) = Toast.makeText(fragment.requireContext(), R.string.wellness_budget_saved, Toast.LENGTH_SHORT).show()
    override fun onError(message: String) = fragment.showError(message)
}

/** The salary the hint is measured against. */
class ResourceErrorCallback(private val fragment: SetBudgetFragment) : Resource.Handler<Int> {
    override fun onSuccess(data: Int) {
        // The salary is set first and the hint is then recomputed from the last typed budget, so
        // the hint reflects both values whichever arrives last.
        fragment.setSalary(data)
        SetBudgetFragment.updateBudgetHint(fragment, fragment.budgetAmount)
    }
    override fun onError(message: String) = fragment.showError(message)
}

/** The score on the intro screen. */
class HomeStateObserver(private val fragment: WhatIsMyWellnessScoreFragment) : Resource.Handler<WellnessScoreResponse> {
    override fun onSuccess(data: WellnessScoreResponse) {
        // Nothing is written once the fragment's view is gone.
        fragment.view?.findViewById<TextView>(R.id.tvWellnessScore)?.text = "${data.wellnessScore}${data.maxScore}"
    }
    override fun onError(message: String) = fragment.showError(message)
}

/** A plan asked for from this recipe screen: once the request is taken, the summary opens on the recipe's action. */
class RecipeObserver(private val fragment: WellnessRecipeDetailsFragment) : Observer<Resource<Boolean>?> {
    /**
     * A null value is ignored and the result is Unit.
     */
    override fun onChanged(value: Resource<Boolean>?) = value?.handle(object : Resource.Handler<Boolean> {
        override fun onSuccess(data: Boolean) {
            // With no pending plan name, a success changes nothing, so the summary opens only for
            // a plan this screen asked for.
            if (fragment.pendingPlanName.isEmpty()) return
            val navController = NavHostFragment.findNavController(fragment)
            // The recipe screen is popped before the summary opens, so Back from the summary does
            // not return to it.
            navController.popBackStack()
            navController.navigate(R.id.navSummary, null, null)
            (fragment.requireActivity() as AppCompatActivity).intent.putExtra("deepLinking", fragment.pendingPlanName)
        }
        override fun onError(message: String) = fragment.showError(message)
    }) ?: Unit
}
