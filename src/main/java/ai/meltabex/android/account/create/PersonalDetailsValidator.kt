/*
 * Checks the personal-details form when invoked as a function, as SubmitClickListener does. Every
 * check runs without stopping at the first failure, so all problems show at once. Only when all of
 * them pass does it write the chosen salutation's code into the view model.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import com.app.core.ui.account.AadhaarFormBinding
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.showMessage as showErrorMessage
import ai.meltabex.android.util.showToast

class PersonalDetailsValidator(
    private val vm: AccountCreateViewModel,
    private val binding: AadhaarFormBinding,
    private val fragment: AadhaarPersonalDetailsFragment
) : () -> Boolean {
    override fun invoke(): Boolean = validateForm()

    fun validateForm(): Boolean {
        var isValid = true
        // A null name does not fail this check; only an empty one does.
        if (vm.personalDetails.name?.isEmpty() == true) {
            binding.nameLayout.showError(R.string.error_required)
            isValid = false
        }
        // Salutation fails only when no item is selected, while gender and marital status treat
        // position 0 as no choice.
        if (binding.spinnerSalutation.selectedItemPosition == android.widget.AdapterView.INVALID_POSITION) {
            fragment.showToast("Select salutation")
            isValid = false
        }
        if (binding.spinnerGender.selectedItemPosition == 0) {
            fragment.showToast("Select your gender")
            isValid = false
        }
        if (binding.spinnerMaritalStatus.selectedItemPosition == 0) {
            fragment.showToast("Select your marital status")
            isValid = false
        }
        if (vm.personalDetails.confirmation.isNullOrBlank()) {
            binding.confirmLayout.showErrorMessage("Please confirm")
            isValid = false
        }
        // Spouse name is required only for marital position 2, the same position that shows the
        // spouse section.
        if (binding.spinnerMaritalStatus.selectedItemPosition == 2) {
            if (vm.personalDetails.spouseName?.isEmpty() == true) {
                binding.spouseNameLayout.showError(R.string.error_required)
                isValid = false
            }
        }
        if (isValid) {
            // Matches case-insensitively after trimming. A selected item " Dr " becomes "dr",
            // matches an option labelled "Dr", and that option's value is stored. If no label
            // matches, first throws NoSuchElementException.
            vm.personalDetails.salutationCode = vm.salutationOptions.items.first {
                it.label.toLowerCase() == binding
                    .spinnerSalutation
                    .selectedItem
                    .toString()
                    .trim()
                    .toLowerCase()
            }.value
        }
        return isValid
    }
}
