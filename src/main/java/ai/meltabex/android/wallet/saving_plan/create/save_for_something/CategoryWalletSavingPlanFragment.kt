/*
 * Lets the user pick a goal category for a saving plan, or type a free-text goal after choosing
 * "Other". On creation it copies an earlier saved plan's fields into the shared, activity-scoped
 * planDetails and sets up a wrapping flex list of categories. It then asks the view model to load
 * the categories and feeds each result to the adapter. Both the category click handler and the
 * text watcher write planDetails.goal, and the Save button navigates only when that goal is not
 * empty.
 */
package ai.meltabex.android.wallet.saving_plan.create.save_for_something

import ai.meltabex.android.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showError
import app.core.common.navigation.wallet.savingplan.create.CategoryAdapterListener
import app.core.common.navigation.wallet.savingplan.create.GoalNavAction
import ai.meltabex.android.base.BaseFragment
import app.shared.core.feature.CategorySavingPlanBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.shared.core.feature.adapter.CategoryAdapter
import com.google.android.flexbox.FlexboxLayoutManager

class CategoryWalletSavingPlanFragment : BaseFragment() {
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_saving_category_type, container, false)
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    val binding = CategorySavingPlanBinding.bind(view)
    binding.lifecycleOwner = this

    val viewModel = ViewModelProviders.of(requireActivity())[SavingPlanViewModel::class.java]

    // With no saved details, each field is reset to an empty string rather than keeping its
    // earlier value.
    viewModel.planDetails.title = viewModel.savedPlanDetails?.title ?: ""
    viewModel.planDetails.goal = viewModel.savedPlanDetails?.goal ?: ""
    // Category comes from the saved goal with hyphens turned into spaces, so "new-car" becomes
    // "new car".
    viewModel.planDetails.category = (viewModel.savedPlanDetails?.goal ?: "").replace("-", " ")
    viewModel.planDetails.description = viewModel.savedPlanDetails?.description ?: ""

    val list = binding.categoryList

    // Flex layout options
    val layoutManager = FlexboxLayoutManager(list.context)
    layoutManager.flexDirection = 0
    layoutManager.justifyContent = 0
    layoutManager.flexWrap = 1
    list.layoutManager = layoutManager

    // Setup adapter & click listener
    val adapter = CategoryAdapter()
    adapter.setItems(viewModel.categoryItems)
    // Choosing "Other" shows the search input and takes the goal from its current trimmed text,
    // which may be empty. Any other item uses its name. The selection is reported to the view
    // model either way.
    adapter.onItemClick = { _, position, item ->
      val show = "Other" == item.name

      binding.otherHint.setVisible(show)
      binding.searchInput.setVisible(show)

      if (!show) {
        viewModel.planDetails.goal = item.name
      } else {
        viewModel.planDetails.goal = binding.searchInput.text.toString().trim()
      }
      viewModel.selectCategoryAt(position)
    }

    // Ask viewModel to request categories and observe the result
    viewModel.loadCategories()
    // Each emitted result is handled by a CategoryAdapterListener wrapping this adapter, and null
    // results are skipped.
    observe(viewModel.savingCategories()) { it?.handle(CategoryAdapterListener(adapter)) }
    list.adapter = adapter // Set adapter

    // Update the goal from the typed text
    binding.searchInput.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(
          s: CharSequence?,
          start: Int,
          before: Int,
          count: Int
      ) {

        // Runs on every edit and overwrites any goal set earlier by a category click.
        viewModel.planDetails.goal = s.toString().trim()
      }

      override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
      ) {
      }

      override fun afterTextChanged(s: Editable?) {}
    })

    // Only an empty goal fails. For example, with "Other" chosen and only spaces typed, the
    // trimmed goal is empty and the error is shown.
    fun validateGoal(): Boolean {
      var isValid = true

      //Verify goal
      if (viewModel.planDetails.goal.length == 0) {
        isValid = false
        this@CategoryWalletSavingPlanFragment.showError("Select a goal")
      }

      return isValid
    }

    binding.saveButton.setOnClickListener {
      if (validateGoal()) {
        // The goal already sits in the shared planDetails, so nothing is passed with the
        // navigation action.
        navController.navigate(GoalNavAction.actionViewCategory())
      }
    }

    // bind viewModel to dataBinding
    binding.viewModel = viewModel
  }
}
