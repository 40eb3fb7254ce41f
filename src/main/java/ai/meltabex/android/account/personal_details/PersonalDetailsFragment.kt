/*
 * Shows and edits the account email and date of birth, with the save button's look following
 * whether the fields differ from their original values and the email passes validation. Both text
 * watchers and the save click call canSave, which compares the trimmed field text against
 * originalEmail and originalDob and shows field errors. The activity-scoped HomeViewModel is
 * loaded when the view is created, and its email and date-of-birth states go to resource observers
 * that receive this fragment. Choosing a date in the picker writes formatted text into etDob,
 * which fires that field's watcher.
 */
package ai.meltabex.android.account.personal_details

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.android.synthetic.main.fragment_personal.*
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.formatDate
import ai.meltabex.android.util.hideKeyboard
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone as setVisibleIf
import ai.meltabex.android.util.showError
import neobank.app.core.ui.personal.DobResourceObserver
import neobank.app.core.ui.personal.EmailResourceObserver
import ai.meltabex.android.common.Validators
import ai.meltabex.android.home.HomeViewModel
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * Screen for the account email and date of birth. The save button submits the email, and the
 * date of birth when it changed.
 */
class PersonalDetailsFragment: BaseFragment() {
    /**
     * Baselines that canSave compares against; while they are null, any field text counts as
     * changed, because a String never equals null.
     */
    var originalEmail: String? = null
    var originalDob: String? = null
    /**
     * Midnight of the last date picked in the dialog, used to reopen the picker on that day.
     */
    var selectedDob: Date? = null

    /**
     * Years subtracted from the current year to get the latest date the picker allows.
     */
    var minimumAge = 18

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_personal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar3.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // Only the background changes with validity; the click listener stays active and runs its
        // own canSave check.
        btnSavePersonalDetails.setBackgroundResource(R.drawable.background_app_button_disabled)

        etEmailAddress.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Runs canSave on every edit, so required or invalid-email errors can appear while
                // the user is still typing.
                if(canSave()) {
                    btnSavePersonalDetails.setBackgroundResource(R.drawable.background_app_button_enabled)
                } else {
                    btnSavePersonalDetails.setBackgroundResource(R.drawable.background_app_button_disabled)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        etDob.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(canSave()) {
                    btnSavePersonalDetails.setBackgroundResource(R.drawable.background_app_button_enabled)
                } else {
                    btnSavePersonalDetails.setBackgroundResource(R.drawable.background_app_button_disabled)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // Tapping the field opens the picker; the picker's result is written back into this view.
        etDob.setOnClickListener {
            showDatePicker(it)
        }

        // Scoped to the activity, so other fragments of the same activity share this instance.
        val homeViewModel: HomeViewModel by activityViewModels()

        homeViewModel.load()
        observe(homeViewModel.emailState) { it?.handle(EmailResourceObserver(this)) }
        observe(homeViewModel.dobState) { it?.handle(DobResourceObserver(this)) }

        // Checked once when the view is created, so a later change to secondaryPhone does not
        // update visibility here.
        etSecondaryPhoneNumber.setVisibleIf(homeViewModel.secondaryPhone.isNotEmpty())
        tvSec.setVisibleIf(homeViewModel.secondaryPhone.isNotEmpty())

        btnSavePersonalDetails.setOnClickListener {
            if(canSave()) {
                // Assumes the hosting application is MeltabexNeobankApplication; the cast fails
                // otherwise.
                val tracker = (activity?.application as MeltabexNeobankApplication).tracker
                tracker.trackEvent("Personal details edited", JSONObject().apply {
                    put("Secondary mobile number", etSecondaryPhoneNumber.text.toString())
                    put("email", etEmailAddress.text.toString())
                })

                // The email is sent on every valid save, even when only the date of birth changed.
                homeViewModel.saveEmail(etEmailAddress.text.toString())
                // The date of birth is sent only when its trimmed text differs from the baseline.
                if (etDob.text.toString().trim() != originalDob) homeViewModel.saveDob(etDob.text.toString().trim())
            }
            // Runs whether or not the save went through.
            requireView().hideKeyboard()
        }
    }

    /**
     * A change in either field is enough to go on; the email is then checked even if only the date
     * changed.
     */
    fun canSave(): Boolean {
        var canSave = etEmailAddress.text.toString().trim() != originalEmail
        if(!canSave) {
            canSave = etDob.text.toString().trim() != originalDob
        }

        if(!canSave) {
            return false
        }

        val email = etEmailAddress.text.toString()

        var valid = email.trim().isNotBlank()
        if(!valid) {
            etEmailAddress.showError(R.string.error_required)
        }

        // Also runs on blank input, so a blank email is marked invalid by both checks.
        if(!Validators.instance.isValid(email.trim())) {
            etEmailAddress.showError(R.string.error_invalid_email_address)
            valid = false
        }

        return valid
    }

    /**
     * Expects v to be a TextView, because the date listener casts it to write the chosen date.
     */
    fun showDatePicker(v: View) {
        v.hideKeyboard()

        // Latest selectable date: the last moment of the year the user turns the minimum age
        val currentDate = Calendar.getInstance()
        // Month 11 is December, because Calendar months start at 0, so with current year Y and
        // minimumAge 18 the limit is 23:59:59 on 31 December of Y−18.
        currentDate.set(
            currentDate[Calendar.YEAR] - minimumAge,
            11,
            31,
            23,
            59,
            59
        )
        currentDate.set(Calendar.MILLISECOND, 0)

        val setCal = Calendar.getInstance()
        selectedDob?.let {
            setCal.time = it
        } ?: run {
            // With no earlier selection, the picker opens on today's month and day in the limit
            // year.
            setCal.set(Calendar.YEAR, currentDate[Calendar.YEAR])
        }

        val datePicker = DatePickerDialog(
            v.context,
            R.style.AppAlertDialog,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val cal: Calendar = Calendar.getInstance()
                // Resets the time to midnight so the stored date carries no time of day.
                cal.set(year, month, dayOfMonth, 0, 0, 0)
                cal.set(Calendar.MILLISECOND, 0)
                selectedDob = cal.time
                (v as TextView).run {
                    text = selectedDob?.run {
                        // The text set here triggers etDob's watcher, which reruns canSave.
                        formatDate("dd/MM/yyyy")
                    }
                }
            },
            setCal[Calendar.YEAR],
            setCal[Calendar.MONTH],
            setCal[Calendar.DAY_OF_MONTH]
        )

        datePicker.datePicker.maxDate = currentDate.timeInMillis

        try {
            // Open the picker on its year selection view
            val year = when {
                // getIdentifier returns 0 when no such id exists, and then no touchable will
                // match.
                Build.VERSION.SDK_INT < 23 -> resources.getIdentifier("date_picker_year", "id", "android")
                Build.VERSION.SDK_INT >= 23 -> resources.getIdentifier("date_picker_header_year", "id", "android")
                else -> 0
            }

            val yearView = datePicker.datePicker.touchables
                .firstOrNull { it.id == year }
            if(yearView != null) {
                // Opens the year list directly; the return still leaves through finally.
                yearView.performClick()
                return
            }
        } catch (e: Exception) {
            // Any failure while looking up the year view is only recorded; the dialog opens
            // anyway.
            Firebase.crashlytics.recordException(e)
        } finally {
            // Runs on every path, whether the year view was clicked, not found, or an exception
            // was thrown.
            datePicker.show()
        }
    }
}
