/*
 * Collects the nominee's address for account creation and works out whether the nominee is a
 * minor, writing both into nomineeDetails of the activity-scoped AccountCreateViewModel. Three
 * radio buttons set the address: a separate address entered in a panel shown only for that choice,
 * or a copy of the applicant's communication or permanent address taken from personalDetails.
 * Tapping Next runs the checks and recomputes nomineeMinor from nomineeDob. It then routes to the
 * guardian step when nomineeAge is below 18, and to the next step otherwise.
 */
package ai.meltabex.android.account.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import common.app.core.base.BaseFragment
import common.app.core.databinding.FragmentNomineeAddressDetailsBinding
import common.app.core.onboarding.account.AccountCreateViewModel
import common.app.core.onboarding.account.NomineeNavigationDirections
import common.app.core.util.isDestination
import common.app.core.util.setVisible
import common.app.core.util.showError
import common.app.core.util.showErrorMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NomineeAddressDetailsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nominee_address_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentNomineeAddressDetailsBinding.bind(view)
        binding.fragment = this

        val mViewModel = ViewModelProviders.of(requireActivity()).get(AccountCreateViewModel::class.java)

        // Only a separately entered address is checked for blanks. A copied address passes as it
        // is, even when the copied source fields were null and became empty strings. The minor
        // flag is recomputed on every call, whether or not the address checks fail. When
        // nomineeDob is empty, the flag keeps its earlier value.
        fun isFormValid(): Boolean {
            var isFormValid: Boolean = true
            if (binding.rbNomineeAddressOther.isChecked) {
                if (mViewModel.nomineeDetails.nomineeAddress1.isEmpty()) {
                    isFormValid = false
                    binding.etNomineeAddress1 showError R.string.error_required
                }
                if (mViewModel.nomineeDetails.nomineePincode.isEmpty()) {
                    isFormValid = false
                    binding.etNomineePincode showError R.string.error_required
                }
                if (mViewModel.nomineeDetails.nomineeState.isEmpty()) {
                    isFormValid = false
                    showErrorMessage(R.string.error_select_nominee_state)
                }
                if (mViewModel.nomineeDetails.nomineeCity.isEmpty()) {
                    isFormValid = false
                    showErrorMessage(R.string.error_select_nominee_city)
                }
            }

            // Flags the nominee as a minor when the nominee is not yet 18 years old
            if (mViewModel.nomineeDetails.nomineeDob.isNotEmpty()) {
                // Parses the date as day/month/year text. If parse yields null, the current time
                // is used instead, which gives an age of 0 and a minor flag of Y.
                val birthday: Date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(
                    mViewModel.nomineeDetails.nomineeDob
                ) ?: Date()
                val today = Calendar.getInstance()
                val dob = Calendar.getInstance()
                dob.time = birthday

                // Age in whole years, one less when this year's birthday has not yet been reached.
                var year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
                // Calendar numbers months from 0, but only their order matters here. For example,
                // a birth year 18 before this year with a birth month later than the current month
                // gives 18 - 1 = 17. The same month with a later birth day also subtracts one.
                if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                    (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                    year--
                }
                // Resetting to N first clears an earlier Y when the date of birth now gives an
                // adult age.
                mViewModel.nomineeDetails.nomineeMinor = "N"
                if (year < 18) {
                    mViewModel.nomineeDetails.nomineeMinor = "Y"
                }
            }

            return isFormValid
        }

        binding.btnNext.setOnClickListener {
            if (isFormValid()) {
                if (isDestination(this, R.id.nomineeAddressDetailsFragment)) {
                    // Takes the guardian step for a nomineeAge below 18, such as 17, and the next
                    // step for 18 or more.
                    navController.navigate(
                        if (mViewModel.nomineeAge < 18)
                            NomineeNavigationDirections.actionToGuardianDetails()
                        else
                            NomineeNavigationDirections.actionToNextStep()
                    )
                }
            }
        }

        // Sets the starting visibility from the current check state, because the listener reacts
        // only to later changes.
        binding.llNomineeAddressOther setVisible binding.rbNomineeAddressOther.isChecked

        // Inside this callback, isChecked holds the same value as b. The callback fires on uncheck
        // too, which hides the panel.
        binding.rbNomineeAddressOther.setOnCheckedChangeListener { _, b ->
            binding.llNomineeAddressOther setVisible binding.rbNomineeAddressOther.isChecked
            if (b) {
                mViewModel.nomineeDetails.nomineeAddressType = "other"
            }
        }

        // Null fields in personalDetails become empty strings, so the copied address never holds
        // null. The copy is a snapshot taken when the button is checked and does not follow later
        // edits.
        binding.rbNomineeAddressSameAsCommunication.setOnCheckedChangeListener { _, b ->
            if (b) {
                mViewModel.nomineeDetails.nomineeAddressType = "sameAsCommunicationAddresss"
                mViewModel.nomineeDetails.nomineeAddress1 = mViewModel.personalDetails.communicationAddress1 ?: ""
                mViewModel.nomineeDetails.nomineeAddress2 = mViewModel.personalDetails.communicationAddress2 ?: ""
                mViewModel.nomineeDetails.nomineeAddress3 = mViewModel.personalDetails.communicationAddress3 ?: ""
                mViewModel.nomineeDetails.nomineeAddress4 = mViewModel.personalDetails.communicationAddress4 ?: ""
                mViewModel.nomineeDetails.nomineePincode = mViewModel.personalDetails.communicationPincode ?: ""
                mViewModel.nomineeDetails.nomineeState = mViewModel.personalDetails.communicationState ?: ""
                mViewModel.nomineeDetails.nomineeCity = mViewModel.personalDetails.communicationCity ?: ""
            }
        }

        // Copies the permanent address in the same way. Whichever copy button was checked last
        // decides the stored address.
        binding.rbNomineeAddressSameAsPermanent.setOnCheckedChangeListener { _, b ->
            if (b) {
                mViewModel.nomineeDetails.nomineeAddressType = "sameAsPermanentAddresss"
                mViewModel.nomineeDetails.nomineeAddress1 = mViewModel.personalDetails.permanentAddress1 ?: ""
                mViewModel.nomineeDetails.nomineeAddress2 = mViewModel.personalDetails.permanentAddress2 ?: ""
                mViewModel.nomineeDetails.nomineeAddress3 = mViewModel.personalDetails.permanentAddress3 ?: ""
                mViewModel.nomineeDetails.nomineeAddress4 = mViewModel.personalDetails.permanentAddress4 ?: ""
                mViewModel.nomineeDetails.nomineePincode = mViewModel.personalDetails.permanentPincode ?: ""
                mViewModel.nomineeDetails.nomineeState = mViewModel.personalDetails.permanentState ?: ""
                mViewModel.nomineeDetails.nomineeCity = mViewModel.personalDetails.permanentCity ?: ""
            }
        }

        binding.viewModel = mViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
