/*
 * Collects an onboarding user's date of birth, full name and email, and submits them through an
 * AccountCreateViewModel shared at activity scope, then navigates up once the submit result is
 * handled. An OnBoardingViewModel fetches existing user details, and the handled value of its
 * result drives the progress bar and the Next button background through updateNextButton. The
 * local isFormValid check runs silently on every text change to swap the Next button background,
 * and runs with errors shown when Next is pressed, where only a valid form is submitted. The date
 * field opens a dialog limited to dates between 85 and 18 years before today, and both toolbar
 * navigation and the system back button finish the host activity.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProviders
import com.app.main.ViewIds
import com.app.main.base.BaseFragment
import com.app.main.data.validation.Validators
import com.app.main.onboarding.OnBoardingViewModel
import com.app.main.ui.BasicDetailsBinding
import com.app.main.ui.account.AccountCreateViewModel
import com.app.main.util.ViewUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.joda.time.LocalDate
import java.util.Calendar
import java.util.Date

class BasicDetailsFragment2 : BaseFragment() {

    private val _onBoardingViewModel: OnBoardingViewModel by viewModels()

    /**
     * Years subtracted from the current year to place the date dialog's initial selection; the
     * dialog's allowed range is set separately from fixed 18 and 85 year offsets.
     */
    private var minimumAge = 18
    /**
     * Last date picked in the dialog, set to midnight; null until the first pick, and used to
     * preselect that date when the dialog reopens.
     */
    private var birthDate: Date? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_basic_details_fragment2, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater
            .inflate(R.layout.fragment_basic_details, container, false)
    }

    /**
     * Handles the logout action from the menu inflated above and returns true to consume it; other
     * items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_logout -> {
                ViewUtils.logout(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the logout action appears.
        setHasOptionsMenu(true)
        _onBoardingViewModel.isLoading = true
        // The loading flag is set before the fetch starts; the observer below passes each handled
        // value of userDetailsResult to updateNextButton as the loading flag.
        _onBoardingViewModel.fetchUserDetails()
        //Get user details
        ViewUtils.observe(this, _onBoardingViewModel.userDetailsResult) { result ->
            result?.handle { isLoading ->
                updateNextButton(this@BasicDetailsFragment2, isLoading)
            }
        }
        // Binds the already inflated view; setting lifecycleOwner lets LiveData used in binding
        // expressions update with this fragment's lifecycle.
        val binding = BasicDetailsBinding.bind(view)
        binding.lifecycleOwner = this
        (activity as AppCompatActivity?)?.setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
                activity?.finish()
            }
        // Fetched from the activity's ViewModelProvider, so the same instance, with its emailId,
        // fullName, submit and result, is shared with anything else in this activity that asks for
        // it.
        val accountViewModel =
            ViewModelProviders.of(requireActivity()).get(AccountCreateViewModel::class.java)

        // Returns true only when every check passes; the checks don't stop at the first failure,
        // so with showErrors true every bad field gets its message at once. The date of birth is
        // read from the field's text, while email and full name are read from accountViewModel's
        // properties. With showErrors false no message is shown, so the text watchers can
        // recompute validity on every keystroke without flashing errors.
        fun isFormValid(showErrors: Boolean): Boolean {

            var isValid: Boolean = true
            Log.d("cnre e", binding.etDOB.text.toString())
            val dateOfBirth = binding.etDOB.text.toString()
            if (dateOfBirth.isNullOrBlank()) {
                if (showErrors) {
                    ViewUtils.showError(
                        binding.etDOB,
                        getString(R.string.error_required)
                    )
                }
                isValid = false
            } else {
                // A non-blank date clears any error shown earlier on the date field.
                binding.etDOB.error = null
            }

            // A null or blank email is reported as required, and only a non-blank one reaches the
            // format validator, so the field gets at most one message.
            if (accountViewModel.emailId.isNullOrBlank()) {
                if (showErrors) {
                    ViewUtils.showError(
                        binding.etEmail,
                        getString(R.string.error_required)
                    )
                }
                isValid = false
            } else if (accountViewModel.emailId!=null && !Validators.emailValidator().isValid(accountViewModel.emailId!!)) {
                if (showErrors) {
                    ViewUtils.showError(
                        binding.etEmail,
                        getString(R.string.error_invalid_email_address)
                    )
                }
                isValid = false
            }
            // Uses isNullOrEmpty, so a whitespace-only name is not treated as missing and is
            // passed on to nameValidator instead.
            if (accountViewModel.fullName.isNullOrEmpty()) {
                if (showErrors) {
                    ViewUtils.showError(
                        binding.etFullName,
                        getString(R.string.error_required)
                    )
                }
                isValid = false
            } else if (accountViewModel.fullName!=null && !Validators.nameValidator()
                    .isValid(accountViewModel.fullName!!)
            ) {
                if (showErrors) {
                    ViewUtils.showError(
                        binding.etFullName,
                        getString(R.string.error_invalid_name)
                    )
                }
                isValid = false
            }
            return isValid
        }

        binding.etDOB.setOnClickListener(View.OnClickListener { v -> showDatePicker(v) })

        // The three watchers are identical: after any edit to the email, date or name field they
        // rerun the silent check and set the Next button's enabled or disabled background.
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //no-op
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //no-op
            }

            override fun afterTextChanged(p0: Editable?) {
                if (isFormValid(false)) {
                    binding.btnNext.setBackgroundResource(R.drawable.background_app_button_enabled)
                } else {
                    binding.btnNext.setBackgroundResource(R.drawable.background_app_button_disabled)
                }
            }
        })
        binding.etDOB.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //no-op
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //no-op
            }

            override fun afterTextChanged(p0: Editable?) {
                if (isFormValid(false)) {
                    binding.btnNext.setBackgroundResource(R.drawable.background_app_button_enabled)
                } else {
                    binding.btnNext.setBackgroundResource(R.drawable.background_app_button_disabled)
                }
            }
        })
        binding.etFullName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //no-op
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //no-op
            }

            override fun afterTextChanged(p0: Editable?) {
                if (isFormValid(false)) {
                    binding.btnNext.setBackgroundResource(R.drawable.background_app_button_enabled)
                } else {
                    binding.btnNext.setBackgroundResource(R.drawable.background_app_button_disabled)
                }
            }
        })

        // Validates with errors shown and calls submit only when the form passes; the outcome
        // arrives through accountViewModel.result, observed below.
        binding.btnNext.setOnClickListener { v: View? ->
            if (isFormValid(true)) {
                accountViewModel.submit()
            }

        }



        //Create account
        ViewUtils.observe(this, accountViewModel.result) { result ->
            result?.handle {
                // Leaves this screen by navigating up once the submit result is handled.
                navController().navigateUp()
            }
        }
        binding.viewModel = accountViewModel


        //Set User details
        _onBoardingViewModel.userDetails.let {
            // Filling the fields fires the text watchers registered above, so the Next button
            // background is recomputed from the prefilled values.
            binding.etFullName.setText(it.fullName)
            binding.etEmail.setText(it.email)
        }

        ViewUtils.requestFocus(binding.etFullName, true)




        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started; back then finishes the activity, just as toolbar navigation
        // does.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
            }
        )
    }

    /**
     * Hides the keyboard, then builds and shows the birth date dialog for the clicked field. With
     * no earlier pick, the initial selection keeps today's month and day and moves the year back
     * by minimumAge, which matches the dialog's upper bound; otherwise birthDate is preselected.
     */
    private fun showDatePicker(v: View) {
        ViewUtils.hideKeyboard(v)
        // maxCal becomes the last moment of the year minimumAge years back, e.g. December 31 of
        // the current year minus 18 at 23:59:59; only its year is read afterwards.
        val maxCal = Calendar.getInstance()
        maxCal[Calendar.YEAR] = maxCal[Calendar.YEAR] - minimumAge
        maxCal[Calendar.MONTH] = 11 //Calendar.December = 11
        maxCal[Calendar.DAY_OF_MONTH] = 31
        maxCal[Calendar.HOUR_OF_DAY] = 23
        maxCal[Calendar.MINUTE] = 59
        maxCal[Calendar.SECOND] = 59
        maxCal[Calendar.MILLISECOND] = 0
        val selectedCal = Calendar.getInstance()
        if (birthDate != null) {
            selectedCal.time = birthDate
        } else {
            selectedCal[Calendar.YEAR] = maxCal[Calendar.YEAR]
        }
        val datePickerDialog: DatePickerDialog
        datePickerDialog = DatePickerDialog(
            v.context,
            R.style.AppAlertDialog,
            { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                val c = Calendar.getInstance()
                // Sets year, zero-based month and day with hour, minute and second zeroed, so the
                // stored date is midnight on the picked day; DatePicker's month indices match
                // Calendar's.
                c[year, month, dayOfMonth, 0, 0] = 0
                c[Calendar.MILLISECOND] = 0
                birthDate = c.time
                (v as TextView).setText(birthDate?.let { ViewUtils.formatDate(it, "dd/MM/yyyy") })
            },
            selectedCal[Calendar.YEAR],
            selectedCal[Calendar.MONTH],
            selectedCal[Calendar.DAY_OF_MONTH]
        )
        val minimumAgeDate18 = LocalDate.now().minusYears(18).toDate()
        val minimumAGe = minimumAgeDate18.time
        val maximumAgeDate85 = LocalDate.now().minusYears(85).toDate()
        val maximumAGe = maximumAgeDate85.time
        // minDate is the oldest allowed birth date, 85 years before today, and maxDate the
        // youngest, 18 years before today; both take epoch milliseconds and keep any selection
        // within that range.
        datePickerDialog.datePicker.minDate = maximumAGe
        datePickerDialog.datePicker.maxDate = minimumAGe
        // Any failure while locating or clicking the year view is only reported to Crashlytics,
        // and the finally block shows the dialog in every case.
        try {
            var id = 0
            // Looks up the platform's internal year header id, whose name differs before and from
            // API 23; getIdentifier returns 0 when the name isn't found.
            id = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                resources.getIdentifier(
                    "date_picker_year",
                    "id",
                    "android"
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resources.getIdentifier(
                    "date_picker_header_year",
                    "id",
                    "android"
                )
            } else {
                0
            }
            // Open the year list straight away if the picker exposes it
            val yearPickerView = datePickerDialog.datePicker
                .touchables
                .firstOrNull { it.id == id }
            // Clicking this view switches the dialog to its year list; if no touchable view
            // carries the id, nothing happens.
            yearPickerView?.performClick()
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            datePickerDialog.show()
        }
    }

    companion object {

        /**
         * Uses the flag to show or hide the progress bar and to pick the Next button background:
         * enabled when true, disabled when false. requireView throws if the fragment has no view,
         * so this must run while the view exists, as it does from the observer in onViewCreated.
         */
        fun updateNextButton(fragment: BasicDetailsFragment2, isLoading: Boolean) {
            val workspace = fragment.requireView().findViewById<ProgressBar>(
                ViewIds.pbPersonalDetails
            )
            // findViewById returns null when the layout has no such id, so the progress bar is
            // only touched if it is present.
            if (workspace != null) {
                ViewUtils.setVisible(workspace, isLoading)
            }
            if (isLoading) {
                fragment.requireView().findViewById<Button>(
                    ViewIds.btnNext
                ).setBackgroundResource(R.drawable.background_app_button_enabled)
            } else {
                fragment.requireView().findViewById<Button>(
                    ViewIds.btnNext
                ).setBackgroundResource(R.drawable.background_app_button_disabled)
            }
        }

    }
}
