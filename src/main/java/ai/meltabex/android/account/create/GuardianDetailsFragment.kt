/*
 * Collects a nominee's guardian details during account creation and stores every value in
 * nomineeDetails of an AccountCreateViewModel that is scoped to the host activity, so other steps
 * of the flow share the same data. Two radio buttons choose the guardian address: a separate
 * address entered in a panel that is shown only for that choice, or a copy of the nominee's
 * address. Tapping Next checks the stored values. It navigates onward only when no required value
 * is empty.
 */
package ai.meltabex.android.account.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import common.app.core.base.BaseFragment
import common.app.core.databinding.FragmentGuardianDetailsBinding
import common.app.core.onboarding.account.AccountCreateViewModel
import common.app.core.onboarding.account.GuardianNavigationDirections
import common.app.core.util.setVisible
import common.app.core.util.showError
import common.app.core.util.showErrorMessage

class GuardianDetailsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guardian_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentGuardianDetailsBinding.bind(view)
        binding.fragment = this

        // Scoping to requireActivity() rather than to this fragment gives the same instance the
        // nominee screens wrote to, and the address copy below depends on that.
        val mViewModel = ViewModelProviders.of(requireActivity()).get(AccountCreateViewModel::class.java)

        // Checks every rule without stopping at the first failure, so all missing fields show
        // their errors at once. For example, empty first and last names mark both fields and
        // return false. It reads the view model values, not the text fields.
        fun isFormValid(): Boolean {
            var isFormValid: Boolean = true
            if (mViewModel.nomineeDetails.guardianFirstName.isEmpty()) {
                isFormValid = false
                binding.etGuardianFirstName showError R.string.error_required
            }
            if (mViewModel.nomineeDetails.guardianLastName.isEmpty()) {
                isFormValid = false
                binding.etGuardianLastName showError R.string.error_required
            }
            if (mViewModel.nomineeDetails.guardianRelation.isEmpty()) {
                isFormValid = false
                binding.etGuardianRelation showError R.string.error_required
            }

            // The address fields are only required when a separate guardian address is chosen
            if (binding.rbGuardianAddressOther.isChecked) {
                if (mViewModel.nomineeDetails.guardianAddress1.isEmpty()) {
                    isFormValid = false
                    binding.etGuardianAddress1 showError R.string.error_required
                }
                if (mViewModel.nomineeDetails.guardianPincode.isEmpty()) {
                    isFormValid = false
                    binding.etGuardianPincode showError R.string.error_required
                }
                // State and city have no text field error here, so a missing one is reported
                // through showErrorMessage instead.
                if (mViewModel.nomineeDetails.guardianState.isEmpty()) {
                    isFormValid = false
                    showErrorMessage(R.string.error_select_nominee_state)
                }
                if (mViewModel.nomineeDetails.guardianCity.isEmpty()) {
                    isFormValid = false
                    showErrorMessage(R.string.error_select_nominee_city)
                }
            }

            return isFormValid
        }

        binding.btnNext.setOnClickListener {
            if (isFormValid()) {
                navController.navigate(GuardianNavigationDirections.actionToNextStep())
            }
        }

        // Sets the starting visibility from the current check state, because the listener below
        // reacts only to later changes.
        binding.llGuardianAddressOther setVisible binding.rbGuardianAddressOther.isChecked

        // Fires on both checking and unchecking, so the panel hides when this button loses its
        // check. The address type is written only on check.
        binding.rbGuardianAddressOther.setOnCheckedChangeListener { _, b ->
            binding.llGuardianAddressOther setVisible b
            if (b) {
                mViewModel.nomineeDetails.guardianAddressType = "other"
            }
        }

        // Copies a snapshot of the nominee address, so later edits to the nominee address do not
        // reach these fields. Switching back to the other option keeps the copied values as the
        // starting guardian address.
        binding.rbGuardianAddressSameAsNominee.setOnCheckedChangeListener { _, b ->
            if (b) {
                mViewModel.nomineeDetails.guardianAddressType = "sameAsNomineeAddress"
                mViewModel.nomineeDetails.guardianAddress1 =
                    mViewModel.nomineeDetails.nomineeAddress1
                mViewModel.nomineeDetails.guardianAddress2 =
                    mViewModel.nomineeDetails.nomineeAddress2
                mViewModel.nomineeDetails.guardianAddress3 =
                    mViewModel.nomineeDetails.nomineeAddress3
                mViewModel.nomineeDetails.guardianAddress4 =
                    mViewModel.nomineeDetails.nomineeAddress4
                mViewModel.nomineeDetails.guardianPincode =
                    mViewModel.nomineeDetails.nomineePincode
                mViewModel.nomineeDetails.guardianState =
                    mViewModel.nomineeDetails.nomineeState
                mViewModel.nomineeDetails.guardianCity =
                    mViewModel.nomineeDetails.nomineeCity
            }
        }

        binding.viewModel = mViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
