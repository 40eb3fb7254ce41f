/*
 * Lets the user correct their date of birth and mobile number during bank account validation. Both
 * fields are prefilled from a view model shared across the hosting activity and checked as they
 * change. When submit passes validation, they are sent through updatePersonalDetails along with an
 * analytics event. The view model's update state drives a progress bar and, on success, navigation
 * to phone number verification. The birth date comes from a dialog capped by minimumAge.
 */
package ai.meltabex.android.bank_account

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.network.Resource
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ai.meltabex.android.ViewIds
import ai.meltabex.android.analytics.AnalyticsTracker
import com.app.core.bankaccount.BankAccountValidationViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.hideKeyboard
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.formatDate
import ai.meltabex.android.common.Validators
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class EditPersonalDetailsForBankFragment : BaseFragment() {
    private lateinit var viewModel: BankAccountValidationViewModel
    /**
     * Set only by the date picker callback; while null, the picker opens in the latest allowed
     * year.
     */
    private var selectedDob: Date? = null
    /**
     * Years subtracted from the current year to find the latest selectable birth date.
     */
    private var minimumAge: Int = 18
    private var mobileNumber: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_edit_personal_details_for_bank, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this is the same instance that any fragment of that activity
        // obtains this way.
        val viewModel = ViewModelProviders.of(this.requireActivity())[BankAccountValidationViewModel::class.java]

        observe(viewModel.updateDetailsState()) { state ->
            state?.observe { loading ->
                showProgress(loading)
            }
            // Saved: the bank sent a new OTP to the number given; it is verified again.
            if (state?.status == Resource.Status.SUCCESS) navController().navigate(R.id.action_to_verifyBankPhoneNumberFragment)
        }
        this.viewModel = viewModel
        // Prefills both fields from the view model; validation does not run until a field changes
        // or submit is pressed, since the watcher is added later.
        requireView().findViewById<EditText>(ViewIds.etDOB).setText(viewModel.dateOfBirth())
        requireView().findViewById<EditText>(ViewIds.etMobileNumber).setText(viewModel.mobileNumber())
        mobileNumber = viewModel.mobileNumber()
        requireView().findViewById<EditText>(ViewIds.etDOB).setOnClickListener {
            showDatePicker(it)
        }
        requireView().findViewById<Button>(ViewIds.btnSubmit).setOnClickListener {
            // Passing true shows field errors; nothing is sent unless both fields pass.
            if (validateInputs(true)) {
                viewModel.updatePersonalDetails(
                    requireView().findViewById<EditText>(ViewIds.etDOB).text.toString(),
                    requireView().findViewById<EditText>(ViewIds.etMobileNumber).text.toString()
                )
                // The analytics event is sent as soon as the update is requested, before its
                // outcome is known, with the user id and both entered values.
                val tracker = (activity?.application as MeltabexNeobankApplication).tracker
                val fieldText = requireView().findViewById<EditText>(ViewIds.etMobileNumber).text.toString()
                val dobTxt = requireView().findViewById<EditText>(ViewIds.etDOB).text.toString()
                val actionData = JSONObject()
                val trackerImpl = tracker as AnalyticsTracker
                actionData.put("ID", trackerImpl.userId())

                actionData.put("secondary phone", fieldText)
                actionData.put("DOB", dobTxt)
                trackerImpl.trackEvent("Edit Details", actionData)
            }
        }
        requireView().findViewById<EditText>(ViewIds.etMobileNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
            // Only the mobile field has a watcher; the birth date is revalidated from the picker
            // callback, which quietly updates the button look.
            override fun afterTextChanged(s: Editable?) {
                validateInputs(false)
            }
        })
        // Setting Toolbar
        (activity as AppCompatActivity?)?.setSupportActionBar(requireView().findViewById(ViewIds.toolbar3))
        requireView().findViewById<Toolbar>(ViewIds.toolbar3).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun showProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibleOrGone(show)
    }

    /**
     * Checks both fields independently so each can show its own error; a blank field gets the
     * required message and skips the format check. For example, a blank date and a phone number
     * the validator rejects give two errors and false.
     */
    private fun validateInputs(showErrors: Boolean): Boolean {
        var valid = true
        val dobText = requireView().findViewById<EditText>(ViewIds.etDOB).text.toString()
        val mobile = requireView().findViewById<EditText>(ViewIds.etMobileNumber).text.toString()
        when {
            dobText.isBlank() -> {
                valid = false
                if (showErrors) {
                    requireView().findViewById<EditText>(ViewIds.etDOB).showError(R.string.error_required)
                }
            }
            !Validators.dateOfBirthValidator().isValid(dobText) -> {
                valid = false
                if (showErrors) {
                    requireView().findViewById<EditText>(ViewIds.etDOB).showError(R.string.error_invalid_date_of_birth_format)
                }
            }
        }
        when {
            mobile.isBlank() -> {
                valid = false
                if (showErrors) {
                    requireView().findViewById<EditText>(ViewIds.etMobileNumber).showError(R.string.error_required)
                }
            }
            !Validators.phoneNumberValidator().isValid(mobile) -> {
                valid = false
                if (showErrors) {
                    requireView().findViewById<EditText>(ViewIds.etMobileNumber).showError(R.string.error_invalid_phone_number)
                }
            }
        }
        // Only the background changes; the button stays clickable, and submit re-runs this check
        // with errors shown.
        requireView().findViewById<Button>(ViewIds.btnSubmit).setBackgroundResource(
            if (valid) R.drawable.background_app_button_enabled else R.drawable.background_app_button_disabled
        )
        return valid
    }

    private fun showDatePicker(view: View) {
        view.hideKeyboard()
        // With minimumAge 18 and current year Y, the cap is 31 December of Y minus 18 at 23:59:59,
        // so the limit is by calendar year rather than exact birthday.
        val maximumDob = Calendar.getInstance().apply {
            set(Calendar.YEAR, get(Calendar.YEAR) - minimumAge)
            set(Calendar.MONTH, Calendar.DECEMBER)
            set(Calendar.DAY_OF_MONTH, 31)
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 0)
        }
        // Opens on the last picked date, otherwise on today's month and day in the capped year.
        val cal = Calendar.getInstance().apply {
            selectedDob?.let { selectedDob ->
                this.time = selectedDob
            } ?: set(Calendar.YEAR, maximumDob.get(Calendar.YEAR))
        }
        // The callback stores midnight of the chosen day (its month is zero based, as Calendar
        // expects), writes it as dd/MM/yyyy into the tapped field and revalidates without showing
        // errors.
        val dialog = DatePickerDialog(
            view.context,
            R.style.AppAlertDialog,
            { _, year, month, day ->
                selectedDob = Calendar.getInstance().apply {
                    set(year, month, day, 0, 0, 0)
                    set(Calendar.MILLISECOND, 0)
                }.time
                (view as TextView).text = selectedDob?.formatDate("dd/MM/yyyy")
                validateInputs(false)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        )
        val datePicker = dialog.datePicker
        // Stops the picker from going past the cap computed above.
        datePicker.maxDate = maximumDob.timeInMillis
        try {
            // Looks up the platform's year view by resource name, which differs from API 23 on;
            // getIdentifier returns 0 for an unknown name, and the click is skipped when no
            // touchable view matches the id.
            val yearId = when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ->
                    resources.getIdentifier("date_picker_year", "id", "android")
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                    resources.getIdentifier("date_picker_header_year", "id", "android")
                else -> 0
            }
            // Open the picker directly on the year selection
            datePicker.touchables.find { it.id == yearId }?.performClick()
        } catch (exception: Exception) {
            // Any failure of this lookup is only reported to Crashlytics; the finally block still
            // shows the dialog.
            FirebaseCrashlytics.getInstance().recordException(exception)
        } finally {
            dialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
