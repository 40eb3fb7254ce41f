/*
 * Handlers for the auto-save step. Spinner listeners write the chosen frequency, weekday and date
 * into the view model's plan details, input watchers enable the Activate button, and the Activate
 * click turns the inputs into a SavingPlanRequest. Frequencies are day counts as text, 7 for
 * weekly and 30 for monthly. Those strings decide which picker shows and which request fields are
 * filled.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.model.SavingPlanRequest
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.setEnabledState
import ai.meltabex.android.util.visibleOrGone
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText

/** Safe Args of the initial-deposit step: on to the auto-save step. */
object ActivateSavingPlanFragmentDirections {
    fun toNextStep() = Directions(R.id.action_activateSavingPlanFragment_to_autoSaveDateFragment)
}

/**
 * Lets the listeners below implement only onItemSelected.
 */
abstract class ItemSelected : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

/** The frequency picked: its amount and the weekday (weekly) or date (monthly) picker. */
class FrequencyItemListener(private val vm: SavingPlanViewModel, private val list: List<SpinnerOption>, private val fragment: AutoSaveDateFragment) : ItemSelected() {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val frequency = list[position].value.toString()
        vm.planDetails().setFrequency(frequency)
        fragment.requireView().run {
            // Daily (1) hides both pickers; weekly shows only the weekday picker, and monthly only
            // the date picker.
            listOf(R.id.dayOfWeekSpinner, R.id.ivDayOfWeekDropDown).forEach { findViewById<View>(it).visibleOrGone(frequency == "7") }
            listOf(R.id.autoSaveDateSpinner, R.id.ivDropDown).forEach { findViewById<View>(it).visibleOrGone(frequency == "30") }
        }
        // Runs after setFrequency, so the fragment redraws from the updated details.
        fragment.applyPlanDetails(vm.planDetails())
    }
}

class DayOfWeekItemListener(private val vm: SavingPlanViewModel, private val list: List<SpinnerOption>, private val fragment: AutoSaveDateFragment) : ItemSelected() {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        vm.planDetails().setWeekDay(list[position].value)
        fragment.applyPlanDetails(vm.planDetails())
    }
}

class AutoSaveDateItemListener(private val vm: SavingPlanViewModel, private val dateList: List<String>) : ItemSelected() {
    /**
     * Stores the date text itself; DateChangeHandler maps it back to a number.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = vm.planDetails().setAutoSaveDate(dateList[position])
}

/** Maps the date picked back to the day of the month (1-28). */
class DateChangeHandler(private val vm: SavingPlanViewModel, private val dateList: List<String>, private val fragment: AutoSaveDateFragment) {
    /**
     * The day is the picked entry's place plus one, so the third entry gives 3. A date not in the
     * list gives -1 + 1 = 0.
     */
    fun day() = dateList.indexOf(vm.planDetails().autoSaveDate()) + 1
}

/** Activate is enabled once the terms are accepted and, with auto-save on, the amount is ₹1 to ₹49,999. */
class ConsentChangeHandler(private val vm: SavingPlanViewModel, private val fragment: AutoSaveDateFragment) {
    fun onInputChanged() = fragment.requireView().run {
        // Text that is not a whole number counts as 0, which disables Activate while auto-save is
        // on; 50000 is also out of range.
        val amount = findViewById<EditText>(R.id.etMonthlyAmount).text.toString().toIntOrNull() ?: 0
        val autoSave = findViewById<CheckBox>(R.id.cbEnableAutoSave).isChecked
        // With consent ticked and auto-save off, the button is enabled whatever the amount.
        findViewById<View>(R.id.btnActivate).setEnabledState(findViewById<CheckBox>(R.id.cbConsent).isChecked && (!autoSave || amount in 1..49999))
    }
}

class AmountTextWatcher(private val handler: ConsentChangeHandler) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Rechecks the button after each edit of the amount.
     */
    override fun afterTextChanged(s: Editable?) { handler.onInputChanged() }
}

/** Activates the plan with its initial deposit, and its auto-save where that is on. */
class ActivateClickListener(private val vm: SavingPlanViewModel, private val dates: DateChangeHandler, private val fragment: AutoSaveDateFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val root = fragment.requireView()
        val details = vm.planDetails()
        val frequency = details.frequency()
        // An unticked auto-save box passes null in place of the auto-save request. Monthly with
        // the third date picked gives siDate 3 and weekDay 0; weekly gives an empty siDate and the
        // chosen weekday.
        vm.activate(if (!root.findViewById<CheckBox>(R.id.cbEnableAutoSave).isChecked) null else SavingPlanRequest(
            siAmount = root.findViewById<EditText>(R.id.etMonthlyAmount).text.toString(),
            siDate = if (frequency == "30") dates.day().toString() else "",
            weekDay = if (frequency == "7") details.weekDay() else 0,
            siFrequency = frequency, siOpted = "Y"))
    }
}
