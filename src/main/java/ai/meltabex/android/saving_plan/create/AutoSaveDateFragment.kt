/*
 * Builds the auto save setup screen of a saving plan from the plan details held in an
 * activity-scoped SavingPlanViewModel. onViewCreated fills the date, frequency and weekday
 * spinners and styles the terms text. It then calls applyPlanDetails, which derives monthly,
 * weekly and daily amounts from target, saved amount and duration and writes them back into the
 * plan before the checkbox step reads them. Listener objects from this package are handed the view
 * model, the spinner lists or this fragment itself. The activation result is observed from the
 * view model and handled by a ResourceCallback.
 */
package ai.meltabex.android.saving_plan.create

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.FinancialFreedomPlanRequest as PlanDetails
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.main.ui.savingplan.AmountDetail
import app.shared.core.savings.plan.ResourceCallback
import app.shared.core.savings.plan.WeekDays
import ai.meltabex.android.util.ViewUtils
import b0.k.a.a.c.o.d

import kotlin.math.ceil

class AutoSaveDateFragment : BaseFragment() {

    /**
     * Whole-number form of the amount that matches the plan frequency, set each time the amount
     * field is filled and left unchanged for any other frequency.
     */
    private var installmentCount: Int = 0
    private var frequency: String = ""
    /**
     * Assigned in onViewCreated; applyPlanDetails reads it, so it must not run before that.
     */
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auto_save_date, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the plan details are the same object other fragments of that
        // activity see.
        savingPlanViewModel =
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(AutoSaveClickListener(0, this))

        // Only days 1 to 28 are offered; the label at index i is for day i + 1, so index 3 is the
        // 4th.
        val dateList = mutableListOf<String>()
        for (date in 1..28)
            dateList.add("${ViewUtils.getDateSuffix(date)} of every month")

        // This local list, not the field of the same name, feeds both the spinner and its
        // listener.
        val frequency = WeekDays.getFrequencySet()

        // A plan of 0 years and 1 month drops the first frequency option. Years must hold a
        // plain number, and only the first word of the months text is read, as in applyPlanDetails.
        if (savingPlanViewModel.planDetails().years().isNotEmpty() &&
            savingPlanViewModel.planDetails().years().toInt() == 0 &&
            savingPlanViewModel.planDetails().months().isNotEmpty() &&
            savingPlanViewModel.planDetails().months().split(" ")[0].toInt() == 1
        ) {
            // Removing from the same list that the adapter and FrequencyItemListener receive keeps
            // spinner positions and list indexes in step. Example: years "0" and months "1 month"
            // give 0 and 1, so the first option is dropped.
            frequency.removeAt(0)
        }

        requireView().findViewById<AppCompatSpinner>(R.id.frequencySpinner).adapter =
            ArrayAdapter(
                requireView().findViewById<AppCompatSpinner>(R.id.frequencySpinner).context,
                android.R.layout.simple_list_item_1,
                frequency
            )

        requireView().findViewById<AppCompatSpinner>(R.id.frequencySpinner).onItemSelectedListener =
            FrequencyItemListener(savingPlanViewModel, frequency, this)


        val dayOfWeek = WeekDays.getDaysOfWeekSet()


        requireView().findViewById<AppCompatSpinner>(R.id.dayOfWeekSpinner).adapter =
            ArrayAdapter(
                requireView().findViewById<AppCompatSpinner>(R.id.frequencySpinner).context,
                android.R.layout.simple_list_item_1,
                dayOfWeek
            )

        requireView().findViewById<AppCompatSpinner>(R.id.dayOfWeekSpinner)
            .onItemSelectedListener =
            DayOfWeekItemListener(savingPlanViewModel, dayOfWeek, this)

        requireView().findViewById<AppCompatSpinner>(R.id.autoSaveDateSpinner).adapter =
            ArrayAdapter(
                requireView().findViewById<AppCompatSpinner>(R.id.autoSaveDateSpinner).context,
                android.R.layout.simple_list_item_1,
                dateList
            )
        requireView().findViewById<AppCompatSpinner>(R.id.autoSaveDateSpinner).onItemSelectedListener =
            AutoSaveDateItemListener(savingPlanViewModel, dateList)

        requireView().findViewById<TextView>(R.id.tvTnc).text =
            "I have read & accept the terms applicable to open ICICI iWish." +
                    " I hereby authorize to display details related to  iWish on Savora app for my future reference. " +
                    "Click here to read T&C."

        // Both spans cover "T&C", counted back from the end of the text.
        val sb = SpannableString(requireView().findViewById<TextView>(R.id.tvTnc).text)

        // For text of length L ending "T&C.", start L - 4 is the T and exclusive end L - 1 is the
        // final dot, so the period stays unstyled; changing the ending shifts what is styled.
        sb.setSpan(
            ForegroundColorSpan(Color.parseColor("#1199F4")),
            requireView().findViewById<TextView>(R.id.tvTnc).text.length - 4,
            requireView().findViewById<TextView>(R.id.tvTnc).text.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Opens the link from the string resource in whatever app handles ACTION_VIEW for that
        // URI.
        val termsNConditionsClickListener = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val browserIntent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.iwish_tnc_link))
                    )
                startActivity(browserIntent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Set after the base span styling so the link shows no underline.
                ds.isUnderlineText = false
            }

        }

        sb.setSpan(
            termsNConditionsClickListener,
            requireView().findViewById<TextView>(R.id.tvTnc).text.length - 4,
            requireView().findViewById<TextView>(R.id.tvTnc).text.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvTnc).text = sb
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan.
        requireView().findViewById<TextView>(R.id.tvTnc).movementMethod =
            LinkMovementMethod.getInstance()

        // Must run before the checkbox step below, which reads the monthly amount this call
        // computes and stores.
        applyPlanDetails(savingPlanViewModel.planDetails())

        val etMonthlyAmount: EditText? = requireView().findViewById(R.id.etMonthlyAmount)

        // Frequency "1" is daily, "7" weekly and "30" monthly
        etMonthlyAmount?.setText(
            when (savingPlanViewModel.planDetails().frequency()) {
                "1" -> {
                    // Each amount string must be a plain integer here, since it is also parsed
                    // into installmentCount.
                    installmentCount = savingPlanViewModel.planDetails().dailyAmount().toInt()
                    savingPlanViewModel.planDetails().dailyAmount()
                }

                "7" -> {
                    installmentCount = savingPlanViewModel.planDetails().weeklyAmount().toInt()
                    savingPlanViewModel.planDetails().weeklyAmount()
                }

                "30" -> {
                    installmentCount = savingPlanViewModel.planDetails().monthlyAmount().toInt()
                    savingPlanViewModel.planDetails().monthlyAmount()
                }

                else -> ""
            }
        )

        // Attached before isChecked is set below so the cover and enabled states follow that
        // value; CompoundButton calls it only when the state actually changes.
        requireView().findViewById<AppCompatCheckBox>(R.id.cbEnableAutoSave)
            .setOnCheckedChangeListener(
                AutoSaveToggleListener(1, this)
            )

        // Example: a monthly amount of 3334 ticks the box; 0 leaves it unticked and adds a click
        // listener that reverts any tick with a toast.
        if (savingPlanViewModel.planDetails().monthlyAmount().toInt() >= 1) {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbEnableAutoSave).isChecked = true
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.cbEnableAutoSave).isChecked = false
            requireView().findViewById<AppCompatCheckBox>(R.id.cbEnableAutoSave)
                .setOnClickListener(AutoSaveClickListener(1, this))
        }

        // With no saved date, the 4th-of-month label at index 3 is selected and also stored, so
        // the plan holds that label too.
        if (savingPlanViewModel.planDetails().autoSaveDate().isEmpty()) {
            requireView().findViewById<AppCompatSpinner>(R.id.autoSaveDateSpinner)
                .setSelection(3)
            savingPlanViewModel.planDetails().setAutoSaveDate(dateList[3])
        } else {
            // The stored date is looked up by its full label text, so it has to equal one of the
            // strings built above.
            requireView().findViewById<AppCompatSpinner>(R.id.autoSaveDateSpinner)
                .setSelection(dateList.indexOf(savingPlanViewModel.planDetails().autoSaveDate()))
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivDropDown)
            .setOnClickListener(AutoSaveClickListener(2, this))

        requireView().findViewById<AppCompatImageView>(R.id.ivFrequencyDropDown)
            .setOnClickListener(AutoSaveClickListener(3, this))

        requireView().findViewById<AppCompatImageView>(R.id.ivDayOfWeekDropDown)
            .setOnClickListener(AutoSaveClickListener(4, this))

        // Observed with this fragment as owner; each result is handed to a ResourceCallback built
        // on this fragment, and a null value is skipped.
        ViewUtils.observe(this, savingPlanViewModel.activationResult()) { resource ->
            resource?.handle(ResourceCallback(this))
        }

        // One handler of each kind is shared: the amount watcher and the consent checkbox both
        // report to the same ConsentChangeHandler, and the activate button gets the
        // DateChangeHandler.
        val dateChangeHandler = DateChangeHandler(savingPlanViewModel, dateList, this)
        val consentChangeHandler = ConsentChangeHandler(savingPlanViewModel, this)

        requireView().findViewById<EditText>(R.id.etMonthlyAmount).addTextChangedListener(
            AmountTextWatcher(consentChangeHandler)
        )

        requireView().findViewById<CheckBox>(R.id.cbConsent).setOnCheckedChangeListener(
            AutoSaveToggleListener(0, consentChangeHandler)
        )

        requireView().findViewById<Button>(R.id.btnActivate).setOnClickListener(
            ActivateClickListener(savingPlanViewModel, dateChangeHandler, this)
        )
    }

    /**
     * Stores derived installment amounts in ld, fills the amount field for ld's frequency and
     * shows or hides the blackout notice. Years must be a plain number and the months text must
     * start with one. Example: years "2" and months "3 months" give 27 months; target 100000 and
     * saved 10000 give ceil(90000 / 27) = 3334 monthly, 3334 / 4 = 833 weekly and 3334 / 30 = 111
     * daily.
     */
    fun applyPlanDetails(ld: PlanDetails) {
        val noOfYears = if (ld.years().isNotEmpty()) ld.years().toInt() else 0
        val noOfMonths = if (ld.months().isNotEmpty()) ld.months().split(" ")[0].toInt() else 0

        // Only the remainder of months over 12 is added, so 1 year with months "14" gives 12 + 2 =
        // 14 months.
        val totalMonths = (noOfYears * 12) + (noOfMonths % 12)
        // Without a plan duration the amount is spread over 60 months
        val duration = if (totalMonths == 0) {
            60
        } else {
            totalMonths
        }

        if (duration != 0) {
            // A max amount plan spreads 499999 less the saved amount; otherwise the target less
            // the saved amount is spread, over 60 months when the duration equals A_BIT_LATER.
            var value = if (savingPlanViewModel.isMaxAmountPlan()) {
                ceil((499999 - ld.savedAmount()) / duration.toDouble())
            } else {
                val savingPathType = AmountDetail.SavingPathFactory.A_BIT_LATER
                if (duration == savingPathType) {
                    ceil((ld.targetAmount().toDouble() - ld.savedAmount()) / 60.0)
                } else {
                    ceil((ld.targetAmount().toDouble() - ld.savedAmount()) / duration.toDouble())
                }
            }.toInt()
            // Monthly is capped at 49999, and weekly and daily are floored at 1, so 20 monthly
            // gives 5 weekly and 1 daily.
            value = if (value > 49999) 49999 else value
            ld.setMonthlyAmount(value.toString())
            ld.setWeeklyAmount(maxOf(ceil((value / 4).toDouble()).toInt(), 1).toString())
            ld.setDailyAmount(maxOf(ceil((value / 30).toDouble()).toInt(), 1).toString())
        }

        // When view is null the argument is not evaluated, so the field is skipped and
        // installmentCount is not updated either.
        view?.findViewById<EditText>(R.id.etMonthlyAmount)?.setText(
            when (ld.frequency()) {
                "1" -> {
                    installmentCount = ld.dailyAmount().toInt()
                    ld.dailyAmount()
                }

                "7" -> {
                    installmentCount = ld.weeklyAmount().toInt()
                    ld.weeklyAmount()
                }

                "30" -> {
                    installmentCount = ld.monthlyAmount().toInt()
                    ld.monthlyAmount()
                }

                else -> ""
            }
        )
        if (ld.frequency().isNotEmpty()) {
            // The next auto save is flagged when it falls on the 29th, 30th or 31st
            var isBlackout = false
            val blackoutDays = intArrayOf(29, 30, 31)
            val dueDate = java.util.Calendar.getInstance()
            isBlackout = when (ld.frequency()) {
                "1" -> {
                    // Rolls to the 1st of next month and back one day to get this month's last
                    // day, e.g. 30 when today falls in April.
                    val lastDayOfCurrentMonth = java.util.Calendar.getInstance().apply {
                        add(java.util.Calendar.MONTH, 1)
                        set(java.util.Calendar.DAY_OF_MONTH, 1)
                        add(java.util.Calendar.DAY_OF_MONTH, -1)
                    }

                    // Only on the 28th is the month's last day passed to d.a; any other day is not
                    // flagged.
                    if (dueDate.get(java.util.Calendar.DAY_OF_MONTH) == 28) {
                        d.a(blackoutDays, lastDayOfCurrentMonth.get(java.util.Calendar.DAY_OF_MONTH))
                    } else {
                        false
                    }
                }

                "7" -> {
                    // weekDay() values 1 to 7 map to the Calendar constants, Sunday first;
                    // anything else gives -1 and no flag.
                    val chosenDayOfWeek = when (ld.weekDay()) {
                        1 -> java.util.Calendar.SUNDAY
                        2 -> java.util.Calendar.MONDAY
                        3 -> java.util.Calendar.TUESDAY
                        4 -> java.util.Calendar.WEDNESDAY
                        5 -> java.util.Calendar.THURSDAY
                        6 -> java.util.Calendar.FRIDAY
                        7 -> java.util.Calendar.SATURDAY
                        else -> -1
                    }

                    if (chosenDayOfWeek != -1) {
                        val currentDayOfWeek =
                            dueDate.get(java.util.Calendar.DAY_OF_WEEK)

                        // On the chosen weekday itself the next due date is a week ahead;
                        // otherwise days are added one at a time, so a Wednesday with Friday
                        // chosen moves 2 days.
                        if (currentDayOfWeek == chosenDayOfWeek) {
                            dueDate.add(java.util.Calendar.DAY_OF_WEEK, 7)
                        } else {
                            while (dueDate.get(java.util.Calendar.DAY_OF_WEEK) !=
                                chosenDayOfWeek
                            ) {
                                dueDate.add(java.util.Calendar.DAY_OF_WEEK, 1)
                            }
                        }
                        d.a(
                            blackoutDays,
                            dueDate.get(java.util.Calendar.DAY_OF_MONTH)
                        )
                    } else {
                        false
                    }
                }

                else -> false
            }

            // A monthly plan never shows the notice; weekly gets its own message and every other
            // frequency gets the daily one.
            if (isBlackout && ld.frequency() != "30") {
                val disclaimer = when (ld.frequency()) {
                    "7" ->
                        getString(R.string.error_blackout_day_weekly)

                    else -> getString(R.string.error_blackout_day_daily)
                }
                ViewUtils.show(
                    requireView().findViewById<TextView>(R.id.tvBlackoutDisclaimer)
                )
                requireView().findViewById<TextView>(R.id.tvBlackoutDisclaimer).text =
                    disclaimer
            } else {
                ViewUtils.hide(
                    requireView().findViewById<TextView>(R.id.tvBlackoutDisclaimer)
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Lets the click listeners reach the base fragment's navigation
    fun fragmentNavController(): NavController = navController()
}
