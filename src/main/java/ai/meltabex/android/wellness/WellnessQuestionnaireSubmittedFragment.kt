/*
 * Shows spending recommendations derived from the user's salary. When the view is created it binds
 * the layout, starts observing the activity-scoped HomeViewModel's salary and then asks it to
 * fetch one. Each salary value is stored through setIncome, and updateTexts rewrites the greeting,
 * budget and emergency-plan lines from it. Done moves to the budget screen, and back relaunches
 * HomeActivity.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R
import ai.meltabex.android.home.HomeActivity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.shared.core.databinding.WellnessQuestionnaireSubmittedBinding
import ai.meltabex.android.home.HomeViewModel
import app.lib.core.wellness.BaseLayoutFragment as BaseFragment
import androidx.navigation.fragment.findNavController
import ai.meltabex.android.util.formatAmount as toAmountString
import ai.meltabex.android.util.toTitleCase
import kotlinx.android.synthetic.main.fragment_wellness_questionnaire_submitted.*

class WellnessQuestionnaireSubmittedFragment :
    BaseFragment(R.layout.fragment_wellness_questionnaire_submitted) {

    // Taken from the activity scope, so it is shared with other screens of that activity.
    private lateinit var newHomeViewModel: HomeViewModel

    private lateinit var binding: WellnessQuestionnaireSubmittedBinding
    // Stays 0 until the first salary result; updateTexts runs only after setIncome.
    private var income: Int = 0

    fun setIncome(income: Int) {
        this.income = income
    }

    fun getIncome() = income

    fun observeEvents() {
        newHomeViewModel.salaryLiveData().observe(
            viewLifecycleOwner,
            Observer {
                it?.applyOn {
                        setIncome(it)
                        updateTexts()
                }
            }
        )
    }

    fun updateTexts() {
        tvName.text = buildString {
            append("Recommendations for ")
            // A null user name is replaced before title-casing.
            append((newHomeViewModel.getUserName() ?: "").toTitleCase())
        }
        text_view_set_budget_title.text = buildString {
            append("Set a budget of ₹ ")
            // Half the income with integer division: 50001 gives 25000.
            append((getIncome() / 2).toAmountString())
            append(" or less")
        }
        text_view_emergency_plan_title.text = buildString {
            append("Save ₹ ")
            // Three times the income: 50000 gives 150000.
            append((getIncome() * 3).toAmountString())
            append(" in an Emergency plan")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
        binding = WellnessQuestionnaireSubmittedBinding.bind(view)
        binding.btnDone.setOnClickListener {
            findNavController().navigate(R.id.fragmentSetBudget, null, null)
        }
        // The observer is registered before fetchSalary so the fetched value reaches it.
        observeEvents()
        newHomeViewModel.fetchSalary()

        (requireActivity() as HomeActivity).setBackHandler {
            // Back replaces the default behaviour with a fresh HomeActivity launch.
            HomeActivity.Launcher.launch(requireActivity())
        }
    }
}
