/*
 * A screen in the saving-plan creation flow where the user picks a saving category from a wrapping
 * list before moving on to the amount step. The fragment and its nested validator share one
 * activity-scoped view model, which holds the chosen category and the plan request whose title,
 * categoryId and customCategory they fill in. Categories are reloaded on each resume and fed to
 * the adapter. Tapping a category updates the view model right away. The next button then runs the
 * validator, which rewrites the title before navigation.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import app.shared.core.feature.CategorySavingPlanBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.shared.core.feature.adapter.CategoryAdapter
import androidx.activity.addCallback
import ai.meltabex.android.util.hideKeyboard
import ai.meltabex.android.util.isCurrentDestination
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setActive
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showKeyboard
import ai.meltabex.android.util.showToast
import com.google.android.flexbox.FlexboxLayoutManager

class SavingCategoryTypeFragment : BaseFragment() {
    lateinit var savingPlanViewModelGlobal: SavingPlanViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with the fragment as lifecycle owner ties the callback to this fragment's
        // lifecycle. Back then finishes the whole activity, just like the ivBack button.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            requireActivity().supportFinishAfterTransition()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_saving_category_type, container, false)

    /**
     * onViewCreated runs before onResume, so the lateinit view model is already set here. The
     * reload result arrives through the observer registered in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        savingPlanViewModelGlobal.loadSavingCategories()
    }

    /**
     * Binds the screen, sets up the category list, restores the currently selected category
     * and lets the next button validate the selection before moving on to the amount step.
     */
    @Suppress("NestedBlockDepth")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = CategorySavingPlanBinding.bind(view)
        binding.setLifecycleOwner(this@SavingCategoryTypeFragment)
        // Scoping to the activity means the selection and request survive moving between steps and
        // coming back to this screen.
        savingPlanViewModelGlobal = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        val ivBackButton = requireView().findViewById<ImageView>(R.id.ivBack)

        ivBackButton.setOnClickListener {
            requireActivity().supportFinishAfterTransition()
        }

        val recyclerView = binding.rvSavingCategories
        val flexboxLayoutManager = FlexboxLayoutManager(recyclerView.context)
        // Flexbox layout settings
        flexboxLayoutManager.flexDirection = 0
        flexboxLayoutManager.justifyContent = 0
        flexboxLayoutManager.flexWrap = 1
        recyclerView.layoutManager = flexboxLayoutManager
        val adapter = CategoryAdapter()
        binding.btnNext.setActive(savingPlanViewModelGlobal.savingCategory != null)
        adapter.selectedCategory = savingPlanViewModelGlobal.savingCategory

        // Restores a selection made on an earlier visit. For a non-"Other" category such as
        // "Travel", the title becomes "Travel". For "Other", the title is left untouched and the
        // text field is shown again.
        if (savingPlanViewModelGlobal.savingCategory != null) {
            if (savingPlanViewModelGlobal.savingCategory?.name != "Other") {
                savingPlanViewModelGlobal.savingPlanRequest().title = savingPlanViewModelGlobal.savingCategory?.name ?: ""
            }
            binding.etOther.setVisible(savingPlanViewModelGlobal.savingCategory?.name == "Other")
            savingPlanViewModelGlobal.savingPlanRequest().categoryId = savingPlanViewModelGlobal.savingCategory?.id
        }

        // The stored category comes from adapter.selectedItem(), not the clicked item, so the
        // adapter's own selection state decides what is saved. The button is enabled only when
        // that result is non-null.
        adapter.onItemClick = { _, _, category ->
            binding.etOther.setVisible(category.name == "Other")
            if (category.name == "Other") {
                binding.etOther.showKeyboard(true)
            } else {
                binding.tvSavingCategoryHint.text = ""
                recyclerView.hideKeyboard()
            }

            savingPlanViewModelGlobal.savingCategory = adapter.selectedItem()
            binding.btnNext.setActive(savingPlanViewModelGlobal.savingCategory != null)
            if (savingPlanViewModelGlobal.savingCategory?.name != "Other") {
                savingPlanViewModelGlobal.savingPlanRequest().title = savingPlanViewModelGlobal.savingCategory?.name ?: ""
            } else {
                // Clears any title left over from an earlier named category. The real "Other"
                // title is built only by the validator from the typed text.
                savingPlanViewModelGlobal.savingPlanRequest().title = ""
            }
            savingPlanViewModelGlobal.savingPlanRequest().categoryId = savingPlanViewModelGlobal.savingCategory?.id
        }
        // Only successful results reach the adapter. Loading and error states leave the current
        // list as it is.
        observe(savingPlanViewModelGlobal.savingCategories()) { resource ->
            resource?.onSuccess { categories ->
                adapter.setItems(categories)
            }
        }
        recyclerView.adapter = adapter
        val validator = SelectionValidator(savingPlanViewModelGlobal, binding, this)
        binding.btnNext.setOnClickListener {
            // The destination check stops a second tap from navigating again once the first tap
            // has already left this screen.
            if (validator.isSelectionValid() && isCurrentDestination(R.id.savingCategoryTypeFragment)) {
                analyticsTracker().logSavingCategory(
                    savingPlanViewModelGlobal.savingPlanRequest(),
                    savingPlanViewModelGlobal.savingCategory
                )
                navController().navigate(R.id.action_savingCategoryTypeFragment_to_savingAmountFragment, null, null)
            }
        }
    }

    /**
     * Checks that a category was chosen (and, for "Other", that a name was typed in)
     * and writes the resulting title into the saving plan.
     */
    private class SelectionValidator(
        private val viewModel: SavingPlanViewModel,
        private val binding: CategorySavingPlanBinding,
        private val fragment: SavingCategoryTypeFragment
    ) {
        /**
         * The title is first set to "Saving for" plus the category name, so "Travel" gives "Saving
         * for Travel". This replaces the plain name set by the click handler. For "Other", the
         * typed text is trimmed into customCategory, and a blank entry shows a hint and fails. A
         * missing category shows a toast and fails.
         */
        fun isSelectionValid(): Boolean {
            var isValid = true
            if (viewModel.savingCategory != null) {
                if (viewModel.savingCategory?.name != "Other") {
                    viewModel.savingPlanRequest().title = "Saving for ${viewModel.savingCategory?.name}"
                } else {
                    viewModel.savingPlanRequest().title = ""
                }
            }
            isValid = if (viewModel.savingCategory == null) {
                fragment.showToast("Select a goal")
                false
            } else if (viewModel.savingCategory?.name == "Other") {
                viewModel.savingPlanRequest().customCategory = binding.etOther.text.toString().trim()
                if (viewModel.savingPlanRequest().customCategory.trim().isEmpty()) {
                    binding.tvSavingCategoryHint.text = "Enter what you are saving for"
                    false
                } else {
                    true
                }
            } else {
                true
            }
            // On success the hint is cleared. For "Other" with typed text "Car", the title becomes
            // "Saving for Car", taken from the already trimmed customCategory.
            if (isValid) {
                binding.tvSavingCategoryHint.text = ""
                if (viewModel.savingCategory?.name == "Other") {
                    viewModel.savingPlanRequest().title = "Saving for ${viewModel.savingPlanRequest().customCategory}"
                }
            }
            return isValid
        }
    }
}
