/*
 * Collects date of birth, email and full name, then submits them through the activity-scoped
 * AccountCreateViewModel. A second view model, HomeViewModel2, is created lazily in this
 * fragment's own store and supplies user details. Those details prefill the name and email fields,
 * and their loading state goes through BasicDetailsStateHandler. Tapping the date field opens a
 * DatePickerDialog that rejects any date after the year minimumAge years back. Next runs
 * BasicDetailsValidator and submits only if it passes. Submission results reach
 * BasicDetailsResultHandler through BasicDetailsObserver.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.view.View.OnClickListener
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.fragment.app.createViewModelLazy
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.common.Validators
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.home.HomeViewModel as HomeViewModel2
import app.core.main.ui.BasicDetailsBinding
import ai.meltabex.android.account.create.AccountCreateViewModel
import app.core.main.ui.account.BasicDetailsResultHandler
import app.core.main.ui.account.BasicDetailsStateHandler
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.util.getDrawableImage
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Calendar
import java.util.Date

class BasicDetailsFragment : BaseFragment() {

    /**
     * The store producer resolves to this fragment's ViewModelStore, so HomeViewModel2 belongs to
     * this fragment rather than the activity. It is created on the first read of homeViewModel.
     */
    private val viewModelDelegate = createViewModelLazy(
        HomeViewModel2::class,
        ViewModelStoreProvider(FragmentProvider(this))
    )

    /**
     * Holds the last picked date at midnight, so reopening the picker starts at that date.
     */
    var dateOfBirth: Date? = null

    val homeViewModel: HomeViewModel2 get() = viewModelDelegate.value

    /**
     * Sets the latest selectable birth year. See showDatePicker.
     */
    var minimumAge = 18

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate
        return inflater.inflate(R.layout.fragment_basic_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Details are requested on every view creation. The observer hands each non-null result to
        // BasicDetailsStateHandler.
        homeViewModel.loadUserDetails()
        ViewUtils.observe(this, homeViewModel.userDetailsResult(), BasicDetailsStateObserver())

        val binding = BasicDetailsBinding.bind(view)
        binding.lifecycleOwner = this

        // toolbar
        binding.toolbar3.navigationIcon = binding.toolbar3.getDrawableImage(R.drawable.ic_arrow_back_grey)
        binding.toolbar3.setNavigationOnClickListener { requireActivity().onBackPressed() }

        val viewModel = ViewModelProviders.of(requireActivity()).get(AccountCreateViewModel::class.java)
        val validator = BasicDetailsFragment.BasicDetailsValidator(viewModel, binding, this)

        binding.etDateOfBirth.setOnClickListener(BasicDetailsFragment.DateOfBirthClickListener(this))

        binding.btnNext.setOnClickListener(BasicDetailsFragment.NextClickListener(viewModel, validator))

        // Register observers for LiveData
        ViewUtils.observe(this, viewModel.basicDetailsResult(), BasicDetailsFragment.BasicDetailsObserver(viewModel, binding, this))

        binding.viewModel = viewModel

        // Name and email are filled from whatever userDetails returns at this moment, and focus
        // goes to the name field with the keyboard shown.
        homeViewModel.userDetails().apply {
            binding.etFullName.setText(fullName)
            binding.etEmail.setText(email)
            ViewUtils.showKeyboard(binding.etFullName, true)
        }
    }

    /**
     * The button text is cleared while loading and restored to the "next" string afterwards. If
     * there is no view, nothing happens.
     */
    fun setNextButtonLoading(loading: Boolean) {
        val button = view?.findViewById<Button>(R.id.btnNext)
        button?.text = if (loading) "" else getString(R.string.next)
    }

    private fun showDatePicker(view: View) {
        ViewUtils.hideKeyboard(view)
        val maxAgeCalendar: Calendar = Calendar.getInstance()
        // Calendar months are zero-based, so 11 is December. If the current year is Y and
        // minimumAge is 18, the limit is 31 December of Y−18 at 23:59:59.000.
        maxAgeCalendar.set(maxAgeCalendar.get(Calendar.YEAR) - minimumAge, 11, 31, 23, 59, 59)
        maxAgeCalendar.set(Calendar.MILLISECOND, 0)

        // Without a picked date, the picker opens on today's month and day in the limit year. That
        // date always lies on or before the limit.
        val initialcalendar: Calendar = Calendar.getInstance()
        if (dateOfBirth != null) {
            initialcalendar.time = dateOfBirth
        } else {
            initialcalendar[Calendar.YEAR] = maxAgeCalendar.get(Calendar.YEAR)
        }
        val datePicker = DatePickerDialog(
            view.context,
            R.style.AppAlertDialog,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val cal = Calendar.getInstance()
                // The six-argument set writes year, month, day, hour 0, minute 0 and second 0,
                // giving midnight on the chosen day.
                cal[year, monthOfYear, dayOfMonth, 0, 0] = 0
                cal[Calendar.MILLISECOND] = 0
                dateOfBirth = cal.time
                (view as TextView).text = dateOfBirth?.let {
                    ViewUtils.format(
                        it,
                        "dd/MM/yyyy"
                    )
                }
            },
            initialcalendar[Calendar.YEAR],
            initialcalendar[Calendar.MONTH],
            initialcalendar[Calendar.DAY_OF_MONTH]
        )
        datePicker.datePicker.maxDate = maxAgeCalendar.timeInMillis

        // CLICK 'Year' TAB BY DEFAULT
        try {
            // The system id of the header's year view differs by API level. It is looked up by
            // name: date_picker_year below M, date_picker_header_year from M on.
            val datePickerYearId = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                resources.getIdentifier("date_picker_year", "id", "android")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resources.getIdentifier("date_picker_header_year", "id", "android")
            } else {
                0
            }
            val datePickerView = datePicker.datePicker
            // Clicking the first touchable view with that id opens the year list, which is the
            // fastest route to a birth year.
            val datepickerYear = datePickerView.touchables
                .firstOrNull { it.id == datePickerYearId }
            datepickerYear?.performClick()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            datePicker.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adapts a supplier of ViewModelStoreOwner into the store supplier createViewModelLazy needs.
     * The store is read only when the view model is first resolved.
     */
    class ViewModelStoreProvider(private val provider: () -> ViewModelStoreOwner) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return provider.invoke().viewModelStore
        }
    }

    class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
        override fun invoke(): Fragment {
            return fragment
        }
    }

    class BasicDetailsValidator(
        private val viewModel: AccountCreateViewModel,
        private val binding: BasicDetailsBinding,
        fragment: BasicDetailsFragment
    ) : () -> Boolean {
        override fun invoke() = validate()

        /**
         * No check returns early, so every bad field shows its error at once. Date of birth and
         * email use isNullOrBlank, so whitespace-only input counts as missing. Full name uses
         * isNullOrEmpty, so a whitespace-only name is judged by the name pattern instead.
         */
        fun validate(): Boolean {
            var valid = true

            if (viewModel.dateOfBirth().isNullOrBlank()) {
                ViewUtils.showError(binding.etDateOfBirth, R.string.error_required)
                valid = false
            } else if (viewModel.dateOfBirth()?.let {
                    !Validators.DateValidator.dateOfBirth().matches(it)
                } == true) {
                ViewUtils.showError(binding.etDateOfBirth, R.string.error_invalid_date_of_birth_format)
                valid = false
            }

            if (viewModel.email().isNullOrBlank()) {
                ViewUtils.showError(binding.etEmail, R.string.error_required)
                valid = false
            } else if (viewModel.email()?.let {
                    !Validators.DateValidator.email().matches(it)
                } == true) {
                ViewUtils.showError(binding.etEmail, R.string.error_invalid_email_address)
                valid = false
            }

            if (viewModel.fullName().isNullOrEmpty()) {
                ViewUtils.showError(binding.etFullName, R.string.error_required)
                valid = false
            } else if (viewModel.fullName()?.let {
                    !Validators.DateValidator.name().matches(it)
                } == true) {
                ViewUtils.showError(binding.etFullName, R.string.error_invalid_name)
                valid = false
            }

            return valid
        }
    }

    class DateOfBirthClickListener(private val fragment: BasicDetailsFragment) : OnClickListener {
        override fun onClick(view: View) {
            fragment.showDatePicker(view)
        }
    }

    class NextClickListener(
        private val viewModel: AccountCreateViewModel,
        private val validator: BasicDetailsValidator
    ) : OnClickListener {
        override fun onClick(view: View) {
            // submitBasicDetails runs only when validate() returns true for the current view-model
            // values.
            if (validator.validate()) viewModel.submitBasicDetails()
        }
    }

    class BasicDetailsObserver(
        val viewModel: AccountCreateViewModel,
        binding: BasicDetailsBinding,
        val fragment: BasicDetailsFragment
    ) : (Resource<*>?) -> Unit {
        override fun invoke(resource: Resource<*>?) {
            // Null resources are ignored. The handler reaches viewModel and fragment through this
            // observer.
            resource?.handle(BasicDetailsResultHandler(this))
        }
    }

    /**
     * An inner class, so its fragment property can expose the enclosing fragment to
     * BasicDetailsStateHandler.
     */
    inner class BasicDetailsStateObserver : (Resource<*>?) -> Unit {
        val fragment get() = this@BasicDetailsFragment

        override fun invoke(resource: Resource<*>?) {
            resource?.handle(BasicDetailsStateHandler(this))
        }
    }
}
