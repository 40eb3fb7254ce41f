/*
 * Runs a form screen that collects occupation, income and nominee details, checks them, and passes
 * them to a shared AccountCreateViewModel for submission. The answers live in the view model's
 * nomineeForm and addressDetails. The nested listener and observer objects read and write those
 * objects and keep no copies of their own. Radio-button listeners copy addresses into the nominee
 * or guardian fields as choices are made. The date-of-birth watcher shows the guardian section for
 * minors. On submit, FormValidator checks every field, sets the minor flag, blanks unused fields,
 * and only then lets submit run.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import app.core.shared.databinding.FragmentProfessionalDetailsBinding
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone as setVisible
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.showError as showFieldError
import ai.meltabex.android.common.Validators.DateValidator
import ai.meltabex.android.data.network.Resource
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Inflates the layout, wires the listeners and handles back presses; checking and state changes
 * happen in the nested classes, which receive what they need through their constructors.
 */
class ProfessionalDetailsFragment : BaseFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_professional_details, container, false)

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Binding to the already inflated view, so the layout is inflated only once, in
        // onCreateView.
        val binding = FragmentProfessionalDetailsBinding.bind(view)
        binding.fragment = this
        binding.toolbar.run {
            navigationIcon = getDrawableImage(R.drawable.ic_arrow_back_grey)
            setNavigationOnClickListener { navController().navigateUp() }
        }

        // Scoped to the activity rather than the fragment, so every fragment of the hosting
        // activity shares this instance and the answers entered earlier.
        val viewModel: AccountCreateViewModel =
                ViewModelProviders.of(requireActivity()).get(AccountCreateViewModel::class.java)
        viewModel.loadData()

        // Loading state and error messages come through two separate streams, each with its own
        // observer.
        observe(viewModel.state(), ViewModelStateObserver(viewModel, binding, this))
        observe(viewModel.errors(), ErrorObserver(binding, this))

        val formValidator = FormValidator(viewModel, binding, this)

        // Added before any listener that might change the date, so every later edit updates
        // guardian visibility.
        binding.dateOfBirthInput.addTextChangedListener(DateOfBirthWatcher(binding, this))

        // The validator instance is shared with the click listener, so each click re-runs the full
        // check against current form values.
        binding.submitButton.setOnClickListener(
                SubmitClickListener(
                        viewModel,
                        formValidator,
                        binding,
                        this
                )
        )

        // Visibility is set from the current check state before the listeners are attached,
        // because a listener fires only on later changes.
        binding.nomineeAddressContainer.setVisible(binding.rbNomineeAddressOther.isChecked)
        binding.guardianAddressContainer.setVisible(binding.rbGuardianAddressOther.isChecked)

        // This listener is attached to the guardian 'other address' button and toggles the
        // guardian container, despite its name.
        binding.rbGuardianAddressOther.setOnCheckedChangeListener(
                NomineeOtherToggleListener(
                        viewModel,
                        binding,
                        this
                )
        )

        binding.rbNomineeAddressOther.setOnCheckedChangeListener(
                NomineeAddressToggleListener(
                        viewModel,
                        binding,
                        this
                )
        )
        // The integer picks the branch in SelectionListener: 3 copies the communication address, 4
        // the permanent address, 0 the nominee address into the guardian fields, and 1 and 2 set
        // the opted-in flag.
        binding.rbSameAsCommunicationAddress.setOnCheckedChangeListener(
                SelectionListener(
                        3,
                        viewModel
                )
        )
        binding.rbSameAsPermanentAddress.setOnCheckedChangeListener(SelectionListener(4, viewModel))
        binding.rbSameAsNominee.setOnCheckedChangeListener(SelectionListener(0, viewModel))
        binding.rbNomineeOptedInYes.setOnCheckedChangeListener(SelectionListener(1, viewModel))
        binding.rbNomineeOptedInNo.setOnCheckedChangeListener(SelectionListener(2, viewModel))
        // Assigned last, after all listeners are attached.
        binding.viewModel = viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it applies only while the fragment
        // is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(
                this, object : OnBackPressedCallback(
                true
        ) {
            // Back finishes the whole activity, with any shared-element exit transition, instead
            // of popping to the previous fragment.
            override fun handleOnBackPressed() {
                requireActivity().supportFinishAfterTransition()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards the loading state of each emitted Resource to the fragment's loading indicator;
     * null emissions are ignored.
     */
    private class ViewModelStateObserver(

            private val viewModel: AccountCreateViewModel,
            private val binding: FragmentProfessionalDetailsBinding,
            private val fragment: ProfessionalDetailsFragment
    ) : (Resource<*>?) -> Unit {

        override fun invoke(resource: Resource<*>?) {
            resource?.observe { fragment.showLoading(it) }
        }
    }

    /**
     * Shows a message only when the emitted Resource carries one; null resources and null messages
     * are skipped.
     */
    private class ErrorObserver(

            binding: FragmentProfessionalDetailsBinding,
            private val fragment: ProfessionalDetailsFragment
    ) :
            (Resource<*>?) -> Unit {
        override fun invoke(resource: Resource<*>?) {
            resource?.message?.let { fragment.showError(it) }
        }
    }

    /**
     * Checks the form and, once it passes, sets or clears fields in nomineeForm so the data sent
     * by submit matches the choices made.
     */
    private class FormValidator(
            private val viewModel: AccountCreateViewModel,
            private val binding: FragmentProfessionalDetailsBinding,
            private val fragment: ProfessionalDetailsFragment
    ) {
        /**
         * Every check runs even after a failure, so all missing fields are flagged in one pass;
         * the result is true only if none failed.
         */
        fun validate(): Boolean {
            var isValid = true

            if (viewModel.occupationIndex() == -1) {
                fragment.showError(R.string.error_select_occupation)
                isValid = false
            }

            if (viewModel.annualIncomeIndex() == -1) {
                fragment.showError(R.string.error_select_annual_income)
                isValid = false
            }

            if (viewModel.incomeSourceIndex() == -1) {
                fragment.showError(R.string.error_select_main_source_of_income)
                isValid = false
            }

            // Stays 0 unless a nominee is required and the birth date parses. When no nominee is
            // required it stays 0, so the guardian-clearing branch below is skipped and only the
            // nominee fields are cleared.
            var age = 0

            // Nominee and guardian checks apply only when the view model says a nominee is needed.
            if (viewModel.isNomineeRequired()) {
                if (viewModel.nomineeRelationIndex() == -1) {
                    fragment.showError(R.string.select_your_relation_with_nominee)
                    isValid = false
                }

                val nomineeForm = viewModel.nomineeForm()

                if (nomineeForm.nomineeFirstName().isEmpty()) {
                    binding.nomineeFirstNameInput.showFieldError(R.string.error_required)
                    isValid = false
                }
                if (nomineeForm.nomineeLastName().isEmpty()) {
                    binding.nomineeLastNameInput.showFieldError(R.string.error_required)
                    isValid = false
                }
                if (nomineeForm.nomineeGender().isEmpty()) {
                    fragment.showError(R.string.select_gender)
                    isValid = false
                }
                // An empty date fails both this check and the format check below, so the field's
                // error is set twice and the format message replaces the required message.
                if (nomineeForm.nomineeDateOfBirth().isEmpty()) {
                    binding.dateOfBirthInput.showFieldError(R.string.error_date_of_birth)
                    isValid = false
                }

                val dateOfBirth = nomineeForm.nomineeDateOfBirth()
                if (!DateValidator.getInstance().isValid(dateOfBirth)) {
                    binding.dateOfBirthInput.showFieldError(R.string.error_invalid_date_of_birth_format)
                    isValid = false
                }
                if (nomineeForm.nomineeRelation().isEmpty()) {
                    fragment.showError(R.string.select_nominee_relation)
                    isValid = false
                }
                if (nomineeForm.nomineeDisplay().isEmpty()) {
                    fragment.showError(R.string.select_if_you_wish_display_nominee)
                    isValid = false
                }

                // Custom nominee address fields are required only when 'other' is chosen; the
                // same-as options fill the address from addressDetails instead.
                if (binding.rbNomineeAddressOther.isChecked) {
                    if (nomineeForm.nomineeOtherLine1().isEmpty()) {
                        binding.nomineeOtherLine1Input.showFieldError(R.string.error_required)
                        isValid = false
                    }

                    if (nomineeForm.nomineeOtherPin().isEmpty()) {
                        binding.nomineeOtherPinInput.showFieldError(R.string.error_required)
                        isValid = false
                    }

                    if (nomineeForm.nomineeOtherState().isEmpty()) {
                        fragment.showError(R.string.error_select_nominee_state)
                        isValid = false
                    }

                    if (nomineeForm.nomineeCity().isEmpty()) {
                        fragment.showError(R.string.error_select_nominee_city)
                        isValid = false
                    }
                }

                // Only a well-formed date can be parsed
                if (nomineeForm.nomineeDateOfBirth().isNotEmpty() && DateValidator.getInstance().isValid(dateOfBirth)) {
                    // The parse pattern must match the format DateValidator accepts, or a date
                    // that passes validation could parse to the wrong day.
                    val nomDOB = nomineeForm.nomineeDateOfBirth()
                    // If parse yields null, the current time is used, which gives an age of 0 and
                    // marks the nominee as a minor.
                    val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(nomDOB)
                            ?: Date()
                    val a = Calendar.getInstance()
                    val b = Calendar.getInstance()
                    b.time = date

                    // Age is the current year minus the birth year, less one when this year's
                    // birthday has not yet been reached.
                    age = a.get(Calendar.YEAR) - b.get(Calendar.YEAR) - (if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) 1 else 0) // age in year
                    // The minor flag is reset here and then set again below for an under-18
                    // nominee. This happens on every validation, even one that fails.
                    nomineeForm.nomineeMinor("N")
                    // Example: born on day 20 of month 6 and checked on day 10 of month 3 eighteen
                    // years later, the years differ by 18 but month 3 is before month 6, so age is
                    // 17 and guardian details become required.
                    if (age < 18) {

                        nomineeForm.nomineeMinor("Y")
                        if (nomineeForm.guardianFirstName().isEmpty()) {
                            binding.guardianFirstNameInput.showFieldError(R.string.error_required)
                            isValid = false
                        }
                        if (nomineeForm.guardianLastName().isEmpty()) {
                            binding.guardianLastNameInput.showFieldError(R.string.error_required)
                            isValid = false
                        }
                        if (nomineeForm.guardianRelation().isEmpty()) {
                            binding.guardianRelationInput.showFieldError(R.string.error_required)
                            isValid = false
                        }

                        // Guardian address fields are checked only for the 'other' choice; the
                        // same-as-nominee option copies them from the nominee fields.
                        if (binding.rbGuardianAddressOther.isChecked) {
                            if (nomineeForm.guardianLine1().isEmpty()) {
                                binding.guardianLine1Input.showFieldError(R.string.error_required)
                                isValid = false
                            }

                            if (nomineeForm.guardianPin().isEmpty()) {
                                binding.guardianPinInput.showFieldError(R.string.error_required)
                                isValid = false
                            }

                            if (nomineeForm.guardianState().isEmpty()) {
                                fragment.showError(R.string.error_select_nominee_state)
                                isValid = false
                            }

                            if (nomineeForm.guardianCity().isEmpty()) {
                                fragment.showError(R.string.error_select_nominee_city)
                                isValid = false
                            }
                        }
                    }
                }
            }

            // The form is changed only after every check passes, so a failed attempt leaves the
            // entered guardian and nominee data untouched.
            if (isValid) {
                val nomineeForm = viewModel.nomineeForm()

                // Adult nominee: guardian fields are blanked so stale guardian data entered for a
                // minor is not submitted.
                if (age >= 18) {
                    nomineeForm.guardianLine1("")
                    nomineeForm.guardianLine2("")
                    nomineeForm.guardianLine3("")
                    nomineeForm.guardianLine4("")
                    nomineeForm.guardianRelation("")
                    nomineeForm.guardianCity("")
                    nomineeForm.guardianFirstName("")
                    nomineeForm.guardianLastName("")
                    nomineeForm.guardianPin("")
                    nomineeForm.guardianCountry("")
                    nomineeForm.guardianState("")
                } else if (viewModel.isNomineeRequired()) {
                    nomineeForm.nomineeMinor("Y")
                }

                // No nominee needed: nominee fields are blanked so nothing typed earlier is
                // submitted.
                if (!viewModel.isNomineeRequired()) {
                    nomineeForm.nomineeLine1("")
                    nomineeForm.nomineeLine2("")
                    nomineeForm.nomineeLine3("")
                    nomineeForm.nomineeCity("")
                    nomineeForm.nomineeFirstName("")
                    nomineeForm.nomineeLastName("")
                    nomineeForm.nomineeDateOfBirth("")
                    nomineeForm.nomineeGender("")
                    nomineeForm.nomineeOtherPin("")
                    nomineeForm.nomineeCountry("")
                    nomineeForm.nomineeState("")
                    nomineeForm.nomineeOtherState("")
                    nomineeForm.nomineePin("")
                }
            }

            return isValid
        }
    }

    /**
     * Shows or hides the guardian section as the nominee's birth date is typed; it reads only the
     * text and writes no form data.
     */
    private class DateOfBirthWatcher(
            private val binding: FragmentProfessionalDetailsBinding,
            fragment: ProfessionalDetailsFragment
    ) :
            TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        /**
         * Runs after every keystroke, so partial input such as a day and month alone is common and
         * must be tolerated.
         */
        override fun afterTextChanged(s: Editable?) {
            val dateOfBirth = s?.toString()?.trim() ?: ""

            // Incomplete or malformed text leaves the guardian section's visibility as it last
            // was.
            if (DateValidator.getInstance().isValid(dateOfBirth)) {
                // Uses the same age rule as FormValidator, so the visible section and the
                // submit-time requirement agree for any valid date.
                val date =
                        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(dateOfBirth)
                                ?: Date()
                val a = Calendar.getInstance()
                val b = Calendar.getInstance()
                b.time = date

                val age = a.get(Calendar.YEAR) - b.get(Calendar.YEAR) - (if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) 1 else 0) // age in year
                binding.guardianSection.setVisible(age < 18)
            }
        }
    }

    /**
     * Starts submission from the button, doing nothing while the fragment reports it is busy so
     * repeated taps during a request send nothing.
     */
    private class SubmitClickListener(
            private val viewModel: AccountCreateViewModel,
            private val formValidator: FormValidator,
            binding: FragmentProfessionalDetailsBinding,
            private val fragment: ProfessionalDetailsFragment
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Validation runs before submit on every click, so its field changes are already in
            // place when submit reads the form.
            if (!fragment.isBusy()) {
                if (formValidator.validate()) {
                    viewModel.submit()
                }
            }
        }
    }

    /*When "Other Address" is Selected*/
    private class NomineeOtherToggleListener(
            private val viewModel: AccountCreateViewModel,
            private val binding: FragmentProfessionalDetailsBinding,
            fragment: ProfessionalDetailsFragment
    ) : CompoundButton.OnCheckedChangeListener {

        /**
         * Unchecking only hides the container; the address type is changed by whichever other
         * option becomes checked.
         */
        override fun onCheckedChanged(
                buttonView: CompoundButton?,
                isChecked: Boolean
        ) {
            binding.guardianAddressContainer.setVisible(isChecked)

            if (isChecked) {
                viewModel.nomineeForm().guardianAddressType("other")
            }
        }
    }

    /*When "Other Address" is Selected*/

    private class NomineeAddressToggleListener(
            private val viewModel: AccountCreateViewModel,
            private val binding: FragmentProfessionalDetailsBinding,
            fragment: ProfessionalDetailsFragment
    ) : CompoundButton.OnCheckedChangeListener {

        /**
         * Reads the button's own state rather than isChecked; both agree because this listener is
         * attached to that same button.
         */
        override fun onCheckedChanged(
                buttonView: CompoundButton?,
                isChecked: Boolean
        ) {
            binding.nomineeAddressContainer.setVisible(binding.rbNomineeAddressOther.isChecked)
            if (isChecked) {
                viewModel.nomineeForm().nomineeAddressType("other")
            }
        }
    }

    /**
     * One listener class serves five radio buttons; index picks the behaviour, and only a button
     * becoming checked has any effect.
     */
    private class SelectionListener(
            private val index: Int,
            private val viewModel: AccountCreateViewModel
    ) :
            CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(
                buttonView: CompoundButton?,
                isChecked: Boolean
        ) {
            // An index outside 0 to 4 matches no branch and does nothing.
            when (index) {
                // Copies the nominee address into the guardian fields at the moment of checking;
                // later edits to the nominee address are not carried over.
                0 -> {
                    if (isChecked) {
                        with(viewModel.nomineeForm()) {
                            guardianAddressType("sameAsNomineeAddresss")
                            guardianLine1(nomineeLine1())
                            guardianLine2(nomineeLine2())
                            guardianLine3(nomineeLine3())
                            // The guardian pin and state come from the nominee's 'other' fields,
                            // while the lines and city come from the shared nominee fields.
                            guardianPin(nomineeOtherPin())
                            guardianState(nomineeOtherState())
                            guardianCity(nomineeCity())
                        }
                    }
                }
                // Choices 1 and 2 are exclusive radio options that write "Y" or "N" to the same
                // opted-in field.
                1 -> {
                    if (isChecked) {
                        viewModel.nomineeForm().nomineeOptedIn("Y")
                    }
                }

                2 -> {
                    if (isChecked) {
                        viewModel.nomineeForm().nomineeOptedIn("N")
                    }
                }

                // Null address parts become empty strings, so the nominee fields are never left
                // null after this copy.
                3 -> {
                    if (isChecked) {
                        val nomineeForm = viewModel.nomineeForm()
                        nomineeForm.nomineeAddressType("sameAsCommunicationAddresss")
                        with(viewModel.addressDetails()) {
                            nomineeForm.nomineeLine1(communicationLine1().orEmpty())
                            nomineeForm.nomineeLine2(communicationLine2().orEmpty())
                            nomineeForm.nomineeLine3(communicationLine3().orEmpty())
                            nomineeForm.nomineeCity(communicationCity().orEmpty())
                            nomineeForm.nomineeState(communicationState().orEmpty())
                            nomineeForm.nomineePin(communicationPin().orEmpty())
                            nomineeForm.nomineeCountry(communicationCountry().orEmpty())
                        }
                    }
                }

                // Same as choice 3 but copies from the permanent address; the last option checked
                // decides which address the nominee fields hold.
                4 -> {
                    if (isChecked) {
                        val nomineeForm = viewModel.nomineeForm()
                        nomineeForm.nomineeAddressType("sameAsPermanentAddresss")
                        with(viewModel.addressDetails()) {
                            nomineeForm.nomineeLine1(permanentLine1().orEmpty())
                            nomineeForm.nomineeLine2(permanentLine2().orEmpty())
                            nomineeForm.nomineeLine3(permanentLine3().orEmpty())
                            nomineeForm.nomineeCity(permanentCity().orEmpty())
                            nomineeForm.nomineeState(permanentState().orEmpty())
                            nomineeForm.nomineePin(permanentPin().orEmpty())
                            nomineeForm.nomineeCountry(permanentCountry().orEmpty())
                        }
                    }
                }
            }
        }
    }
}
