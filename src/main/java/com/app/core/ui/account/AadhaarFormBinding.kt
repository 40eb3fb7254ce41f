/*
 * Connects the personal-details form to an AccountCreateViewModel in both directions. Listeners
 * set up in init write each name edit and the checkbox into viewModel.personalDetails as it
 * happens. refresh pushes the model back into the fields and fills the three spinners from the
 * lookups. Setting viewModel triggers refresh, and PersonalDetailsStateUpdater and
 * PersonalDetailsLoadingUpdater call it again when details or lookups arrive. The gender and
 * marital spinners start with a "Select" entry, so their positions run one ahead of the lookup
 * index.
 */
package com.app.core.ui.account

import ai.meltabex.android.R
import ai.meltabex.android.account.create.AccountCreateViewModel
import ai.meltabex.android.data.account.create.Options
import ai.meltabex.android.util.fill
import ai.meltabex.android.util.onText
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.textfield.TextInputLayout

/**
 * The data binding of fragment_aadhaar_personal_details: the name, spouse and confirmation are
 * bound both ways to viewModel.personalDetails, the spinners to the server's lookups.
 */
class AadhaarFormBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val spinnerSalutation: Spinner = root.findViewById(R.id.spinnerSalutation)
    val spinnerGender: Spinner = root.findViewById(R.id.spinnerGender)
    val spinnerMaritalStatus: Spinner = root.findViewById(R.id.spinnerMaritalStatus)
    val maritalStatusLayout: View = root.findViewById(R.id.maritalStatusLayout)
    val submitButton: View = root.findViewById(R.id.submitButton)
    val nameLayout: TextInputLayout = root.findViewById(R.id.nameLayout)
    val spouseNameLayout: TextInputLayout = root.findViewById(R.id.spouseNameLayout)
    val confirmLayout: CheckBox = root.findViewById(R.id.confirmLayout)
    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: AccountCreateViewModel? = null
        set(value) {
            field = value
            // Refreshing on assignment means a newly attached model is shown at once, without
            // waiting for a load.
            refresh()
        }

    init {
        // While viewModel is null these writes go nowhere, so edits made before a model is
        // attached are not kept.
        nameLayout.editText!!.onText { viewModel?.personalDetails?.name = it }
        spouseNameLayout.editText!!.onText { viewModel?.personalDetails?.spouseName = it }
        // Unchecking stores null rather than another code, so only "Y" means confirmed.
        confirmLayout.setOnCheckedChangeListener { _, checked -> viewModel?.personalDetails?.confirmation = if (checked) "Y" else null }
    }

    /** Shows the view model's values: the lookups in the spinners, the details in the fields. */
    fun refresh() {
        val vm = viewModel ?: return
        val details = vm.personalDetails
        nameLayout.editText!!.setText(details.name)
        spouseNameLayout.editText!!.setText(details.spouseName)
        confirmLayout.isChecked = details.confirmation == "Y"
        // With no lookups yet, the text fields and checkbox are filled but the spinners keep their
        // old contents; a later refresh fills them.
        val lookups = vm.lookups() ?: return
        // Salutation has no prompt entry, so the lookup index is used as the position directly.
        spinnerSalutation.fill(lookups.salutations.labels(), lookups.salutations.indexOf(details.salutationCode)) {}
        // Example: with genders [M, F] and gender "F", indexOf gives 1, so the position is 2 after
        // "Select"; an unmatched value gives -1 + 1 = 0, the prompt. Picking the prompt maps to
        // getOrNull(-1), which is null and clears the gender.
        spinnerGender.fill(PROMPT + lookups.genders.labels(), lookups.genders.indexOf(details.gender) + 1) {
            details.gender = lookups.genders.items.getOrNull(it - 1)?.value
        }
        val statuses = lookups.maritalStatuses
        val marital = statuses.indexOf(details.maritalStatus) + 1
        // vm.maritalStatus holds the spinner position (prompt included), not the code, and is set
        // before filling so it agrees with the shown selection.
        vm.maritalStatus = marital
        spinnerMaritalStatus.fill(PROMPT + statuses.labels(), marital) {
            vm.maritalStatus = it
            details.maritalStatus = statuses.items.getOrNull(it - 1)?.value
        }
    }

    private fun Options.labels() = items.map { it.label }
    /**
     * Yields -1 when no item carries the value, which also covers a null value.
     */
    private fun Options.indexOf(value: String?) = items.indexOfFirst { it.value == value }

    companion object {
        private val PROMPT = listOf("Select")

        @JvmStatic
        fun bind(view: View) = AadhaarFormBinding(view)
    }
}
