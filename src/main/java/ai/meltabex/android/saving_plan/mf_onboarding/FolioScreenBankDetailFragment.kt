/*
 * Collects bank details for creating a mutual fund folio and submits them through a
 * SavingPlanViewModel shared with the host activity. When the view model already holds
 * bankDetails, the form is filled in read-only and Next submits the folio. Otherwise Next
 * validates the entries and calls createFolio with the values looked up in bankCodes. bindOptions
 * fills both spinners and bankCodes from the loaded options, and it must run before that Next path
 * reads individualList. The OTP bottom sheet uses a ten-key pad that fills five digit slots and
 * sends the code as soon as the fifth digit is entered.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.data.model.PersonalDetailsOptions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.addBackCallback
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setVisible
import org.json.JSONObject

class FolioScreenBankDetailFragment : BaseFragment() {

    /**
     * Navigation arguments. finishOnBack decides whether both the system back and the toolbar back
     * finish the whole activity instead of going up one screen.
     */
    private val _args: FolioScreenBankDetailFragmentArgs by navArgs()
    /**
     * Scoped to the activity in onCreate, so its cached bankDetails, events and loaded lists
     * outlive this fragment's view.
     */
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    /**
     * Assigned only in bindOptions. The Next handler reads indexes 0 and 2, so the list needs at
     * least three entries and must be set before Next is pressed while bankDetails is null, or the
     * lateinit read throws.
     */
    lateinit var individualList: List<String>
    /**
     * Assigned in showOtpDialog and dismissed by OtpKeyListener after the fifth digit, so the
     * listener depends on that method having run first.
     */
    lateinit var dialog: BottomSheetDialog

    // Maps spinner labels to the values sent with the folio request
    val bankCodes: HashMap<String, String> = HashMap()


    /**
     * Registers one observer per view model event, and each observer passes its event to a handler
     * object built around this fragment. It is called from onViewCreated, so each new view adds a
     * fresh set of observers.
     */
    fun observeViewModel() {
        observe(savingPlanViewModel.userDataEvent) {
            it?.handle(
                OnUserDataLoaded(this)
            )
        }

        observe(savingPlanViewModel.productEvent) {
            it?.handle(
                OnProductLoaded(this)
            )
        }

        observe(savingPlanViewModel.bankEvent) {
            it?.handle(
                OnBankLoaded(this)
            )
        }
        observe(savingPlanViewModel.incomeEvent) {
            it?.handle(
                OnIncomeLoaded(this)
            )
        }
        observe(savingPlanViewModel.submitEvent) {
            it?.handle(
                OnSubmitted(this)
            )
        }
        observe(savingPlanViewModel.otpRequestEvent) {
            it?.handle(
                OnOtpRequested(this)
            )
        }
        observe(savingPlanViewModel.errorEvent) {
            it?.handle(
                OnError(this)
            )
        }
    }

    /**
     * The view model is requested from the activity's provider, so every fragment in the same
     * activity gets the same instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savingPlanViewModel = ViewModelProviders.of(
            requireActivity()
        ).get(SavingPlanViewModel::class.java)
        // The callback is tied to this fragment's lifecycle, so it stops intercepting back once
        // the fragment is destroyed.
        if (_args.finishOnBack) {
            requireActivity().onBackPressedDispatcher.addBackCallback(this) {
                requireActivity().supportFinishAfterTransition()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_folio_bank_details,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = NavHostFragment.findNavController(this)
        observeViewModel()
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            if (_args.finishOnBack) {
                requireActivity().supportFinishAfterTransition()
            } else {
                navController.navigateUp()
            }
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = "FOLIO CREATION"

        // Two modes: saved bank details are shown read-only right away, or the view model is asked
        // to load them.
        if (savingPlanViewModel.bankDetails != null) {
            fillBankDetails()
        } else {
            savingPlanViewModel.loadBankDetails()
        }

        // The mode is checked again on every tap, because bankDetails may have arrived after the
        // view was built.
        requireView().findViewById<Button>(ViewIds.btnNext).setOnClickListener {
            if (savingPlanViewModel.bankDetails == null) {
                if (validateInputs()) {
                    // Next is disabled before the request goes out, so a second tap cannot send a
                    // duplicate folio.
                    disableNextButton()
                    // Bank and income labels are turned into request values through bankCodes,
                    // with an empty string when a label is missing. For example, checking
                    // cbPolitic sends individualList[2], and leaving cbFatka unchecked sends
                    // usCitizen "Y".
                    savingPlanViewModel.createFolio(
                        paymentMode = "Internet Banking",
                        mandateNumber = "",
                        accountNumber = requireView().findViewById<EditText>(ViewIds.etAccountNumber).text.toString(),
                        bank = requireView().findViewById<Spinner>(ViewIds.spBank).selectedItem.toString(),
                        bankCode = bankCodes[requireView().findViewById<Spinner>(ViewIds.spBank).selectedItem.toString()]
                            ?: "",
                        ifsc = requireView().findViewById<EditText>(ViewIds.etIfsc).text.toString(),
                        income = bankCodes[requireView().findViewById<Spinner>(ViewIds.spIncome).selectedItem.toString()]
                            ?: "",
                        pep = if (requireView().findViewById<AppCompatCheckBox>(ViewIds.cbPolitic).isChecked) individualList[2] else individualList[0],
                        usCitizen = if (requireView().findViewById<AppCompatCheckBox>(ViewIds.cbFatka).isChecked) "N" else "Y"
                    )
                    requireView().findViewById<TextView>(ViewIds.tvError)
                        .setVisible(false)
                } else {
                    requireView().findViewById<TextView>(ViewIds.tvError)
                        .setVisible(true)
                }
            } else {
                submitDetails()
            }
        }
        navController = NavHostFragment.findNavController(this)
        // Banks are requested only when bankEvent holds no value yet, so a recreated view reuses
        // the list that was already delivered.
        if (savingPlanViewModel.bankEvent.value == null) {
            savingPlanViewModel.loadBanks()
        }

    }

    /**
     * Both the enabled flag and the background drawable change, so the button's look stays in step
     * with its state.
     */
    fun disableNextButton() {
        requireView().findViewById<Button>(ViewIds.btnNext).enable(false)
        requireView().findViewById<Button>(ViewIds.btnNext)
            .setBackgroundResource(R.drawable.background_app_button_disabled)
    }

    fun enableNextButton() {
        requireView().findViewById<Button>(ViewIds.btnNext).enable(true)
        requireView().findViewById<Button>(ViewIds.btnNext)
            .setBackgroundResource(R.drawable.background_app_button_enabled)
    }

    /**
     * Reads bankDetails with !!, so the caller must make sure it is non-null, as onViewCreated
     * does before calling this.
     */
    fun fillBankDetails() {

        // Leaves without doing anything when the fragment is not attached, because the adapter
        // needs a FragmentActivity.
        val context = activity ?: return
        requireView().findViewById<ScrollView>(ViewIds.vgContainer).setVisible(true)

        // Income
        val incomeList = ArrayList<String>()
        // Each spinner gets a one-item list holding the stored value at position 0, which
        // BankSpinnerAdapter draws with its hint styling. A null income becomes an empty label.
        incomeList.add(savingPlanViewModel.bankDetails!!.income ?: "")

        requireView().findViewById<Spinner>(ViewIds.spIncome).adapter =
            BankSpinnerAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                incomeList.toList()
            )
        // Safe to clear because toList() gave the adapter its own copy. The same buffer is then
        // reused for the bank list.
        incomeList.clear()

        // Bank
        incomeList.add(savingPlanViewModel.bankDetails!!.bankName)

        requireView().findViewById<Spinner>(ViewIds.spBank).adapter =
            BankSpinnerAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                incomeList.toList()
            )
        incomeList.clear()
        requireView().findViewById<EditText>(ViewIds.etAccountNumber)
            .setText(savingPlanViewModel.bankDetails!!.accountNumber)
        requireView().findViewById<EditText>(ViewIds.etConfirmAccountNumber)
            .setText(savingPlanViewModel.bankDetails!!.accountNumber)
        requireView().findViewById<EditText>(ViewIds.etIfsc)
            .setText(savingPlanViewModel.bankDetails!!.ifsc)

        // Every input is disabled and both checkboxes are hidden, so saved details cannot be
        // edited before submitDetails runs.
        requireView().findViewById<Spinner>(ViewIds.spIncome).isEnabled = false
        requireView().findViewById<Spinner>(ViewIds.spBank).isEnabled = false
        requireView().findViewById<EditText>(ViewIds.etAccountNumber).isEnabled = false
        requireView().findViewById<EditText>(ViewIds.etConfirmAccountNumber).isEnabled = false
        requireView().findViewById<EditText>(ViewIds.etIfsc).isEnabled = false
        requireView().findViewById<AppCompatCheckBox>(ViewIds.cbFatka).setVisible(false)
        requireView().findViewById<AppCompatCheckBox>(ViewIds.cbPolitic).setVisible(false)
    }

    /**
     * Used in the saved-details mode. Next stays disabled until something else enables it again.
     */
    fun submitDetails() {
        disableNextButton()
        savingPlanViewModel.submitFolio()
    }

    /**
     * digitCounter holds the entered digits in order and is shared by the key listener and the
     * backspace handler. Its size always matches the number of filled slots.
     */
    fun showOtpDialog() {
        val digitCounter = ArrayList<String>()
        // Nothing is shown when the fragment is not attached to a context.
        val context = context ?: return
        val rootView = layoutInflater.inflate(R.layout.bottom_sheet_otp_five_digit, null)
        dialog = BottomSheetDialog(context, R.style.DialogStyle)

        rootView.findViewById<TextView>(R.id.tvOtpMessage).text =
            "We have sent an OTP on +91 ${savingPlanViewModel.registeredMobile}.\nEnter it below to proceed."
        val etOTP1 = rootView.findViewById<AppCompatTextView>(R.id.etOTP1)
        val etOTP2 = rootView.findViewById<AppCompatTextView>(R.id.etOTP2)
        val etOTP3 = rootView.findViewById<AppCompatTextView>(R.id.etOTP3)
        val etOTP4 = rootView.findViewById<AppCompatTextView>(R.id.etOTP4)
        val etOTP5 = rootView.findViewById<AppCompatTextView>(R.id.etOTP5)

        val btnResendOTP = rootView.findViewById<AppCompatButton>(R.id.btnResendOTP)
        val onNumKeyClick =
            OtpKeyListener(digitCounter, etOTP1, etOTP2, etOTP3, etOTP4, etOTP5)

        // All ten keys share one listener, which reads the digit from the tapped key's text.
        rootView.findViewById<TextView>(R.id.btnNumKey0).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey1).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey2).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey3).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey4).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey5).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey6).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey7).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey8).setOnClickListener(onNumKeyClick)
        rootView.findViewById<TextView>(R.id.btnNumKey9).setOnClickListener(onNumKeyClick)
        // Clears the slot that matches the current count, then drops the last digit. With three
        // digits entered, etOTP3 is blanked and the count becomes 2. With no digits, the tap does
        // nothing.
        rootView.findViewById<ImageButton>(R.id.btnNumBackspace).setOnClickListener {
            if (digitCounter.size > 0) {
                when (digitCounter.size) {
                    1 -> etOTP1.text = ""
                    2 -> etOTP2.text = ""
                    3 -> etOTP3.text = ""
                    4 -> etOTP4.text = ""
                    5 -> etOTP5.text = ""
                }
                digitCounter.removeAt(digitCounter.size - 1)
            }
        }
        dialog.setContentView(rootView)
        // The sheet is forced fully open so the keypad is not cut off at the peek height.
        val frameLayout = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (frameLayout != null) {
            BottomSheetBehavior.from(frameLayout).state = BottomSheetBehavior.STATE_EXPANDED
        }

        // A 30000 ms timer ticking every 1000 ms. Because it is lazy, it is built the first time a
        // resend click or the dismiss listener touches it.
        val countDownTimer by lazy { OtpCountDownTimer(btnResendOTP, 30000, 1000) }
        dialog.setOnDismissListener {
            countDownTimer.cancel()
        }
        btnResendOTP.setOnClickListener {
            // The resend only happens when the label reads exactly "Resend OTP", and taps at any
            // other time are ignored.
            if ((it as TextView).text == "Resend OTP") {
                countDownTimer.start()
                resendOtp()
            }
        }
        dialog.show()
    }

    /**
     * Hands OTP entry to OtpBottomSheet. Both callbacks disable Next before calling the view
     * model, the same as resendOtp and verifyOtp below.
     */
    fun showIndividualInfo() {
        OtpBottomSheet.show(
            otpRequested = { item ->
                disableNextButton()
                savingPlanViewModel.verifyOtp(item)
            },
            resendOtpClicked = {
                disableNextButton()
                savingPlanViewModel.resendOtp()
            },
            phoneNumber = savingPlanViewModel.registeredMobile,
            inflater = layoutInflater,
            context = context
        )
    }

    fun resendOtp() {
        disableNextButton()
        savingPlanViewModel.resendOtp()
    }

    fun verifyOtp(otp: String) {
        disableNextButton()
        savingPlanViewModel.verifyOtp(otp)
    }

    /**
     * The mismatch check runs first, so two empty account fields pass it and then fail the blank
     * check with "Please fill all the fields". Spinner position 0 is the hint, so leaving it
     * selected counts as missing. The analytics event is sent only when validation succeeds.
     */
    fun validateInputs(): Boolean {
        if (requireView().findViewById<EditText>(ViewIds.etAccountNumber).text.toString() != requireView().findViewById<EditText>(
                ViewIds.etConfirmAccountNumber
            ).text.toString()
        ) {
            requireView().findViewById<TextView>(ViewIds.tvError).text =
                "Account number don't match"
            return false
        }
        if (requireView().findViewById<EditText>(ViewIds.etAccountNumber).text.toString()
                .isBlank() ||
            requireView().findViewById<EditText>(ViewIds.etConfirmAccountNumber).text.toString()
                .isBlank() ||
            requireView().findViewById<EditText>(ViewIds.etIfsc).text.toString().isBlank() ||
            requireView().findViewById<Spinner>(ViewIds.spIncome).selectedItemPosition == 0 ||
            requireView().findViewById<Spinner>(ViewIds.spBank).selectedItemPosition == 0
        ) {

            requireView().findViewById<TextView>(ViewIds.tvError).text =
                "Please fill all the fields"
            return false
        }
        analyticsTracker().track(
            "MF - Account details",
            JSONObject()
        )
        return true
    }

    /**
     * Does nothing for null options or when no activity is attached. Saved account details, if
     * any, pre-fill the text fields before the spinners are rebuilt.
     */
    fun bindOptions(options: PersonalDetailsOptions?) {
        if (options == null) return
        val context = activity ?: return
        individualList = options.individualOptions

        val incomeList = ArrayList<String>()
        var details = savingPlanViewModel.accountDetails()
        details?.let {
            requireView().findViewById<EditText>(ViewIds.etAccountNumber).setText(it.accountNumber)
            requireView().findViewById<EditText>(ViewIds.etConfirmAccountNumber)
                .setText(it.accountNumber)
            requireView().findViewById<EditText>(ViewIds.etIfsc).setText(it.ifsc)
        }
        // Income
        incomeList.add("Select income bracket")
        // Income labels map to themselves in bankCodes, so the income sent is the label itself.
        // Bank labels share the same map, so a bank name equal to an income label would overwrite
        // it.
        for (item in options.incomeBrackets) {
            incomeList.add(item)
            bankCodes[item] = item
        }

        requireView().findViewById<Spinner>(ViewIds.spIncome).adapter =
            BankSpinnerAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                incomeList.toList()
            )

        // Pre-selects position 1, the first real income bracket, rather than the hint.
        requireView().findViewById<Spinner>(ViewIds.spIncome).setSelection(1)
        incomeList.clear()

        // Bank
        incomeList.add("Select bank name")
        // Each bank name maps to its code, and the Next handler sends that code as bankCode.
        for (item in options.banks) {
            incomeList.add(item.name)
            bankCodes[item.name] = item.code
        }

        requireView().findViewById<Spinner>(ViewIds.spBank).adapter =
            BankSpinnerAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                incomeList.toList()
            )
        // The lookup uses the same list the adapter got, hint included, so the index is also the
        // spinner position. A name that is not found gives -1 and leaves the hint selected.
        if (details != null) {
            val index = incomeList.indexOf(details.bankName)
            if (index > -1) {
                requireView().findViewById<Spinner>(ViewIds.spBank)
                    .setSelection(index)
            }
        }
        // Cleared only after the saved bank name has been looked up.
        incomeList.clear()
    }

    /**
     * An inner class, so it can call the fragment's verifyOtp and reach dialog. Taps after five
     * digits are ignored. Pressing 4, 7, 1, 0 and then 9 fills the five slots and sends "47109".
     */
    inner class OtpKeyListener(
        private val numbersList: ArrayList<String>,
        private val etOTP1: AppCompatTextView,
        private val etOTP2: AppCompatTextView,
        private val etOTP3: AppCompatTextView,
        private val etOTP4: AppCompatTextView,
        private val etOTP5: AppCompatTextView,
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The cast assumes the listener is attached only to the TextView number keys.
            view as TextView
            if (numbersList.size < 5) {
                numbersList.add(view.text.toString())

                when (numbersList.size) {
                    1 -> etOTP1.text = view.text.toString()
                    2 -> etOTP2.text = view.text.toString()
                    3 -> etOTP3.text = view.text.toString()
                    4 -> etOTP4.text = view.text.toString()
                    5 -> {
                        etOTP5.text = view.text.toString()
                        // The five digits are joined in the order they were entered, and the
                        // dialog is then dismissed, which cancels the resend timer.
                        verifyOtp(numbersList[0] + numbersList[1] + numbersList[2] + numbersList[3] + numbersList[4])
                        dialog.dismiss()
                    }
                }
            }
        }

    }

    /**
     * Treats position 0 as a hint row: it cannot be picked from the dropdown and is drawn in its
     * own color, both in the dropdown and in the closed spinner.
     */
    class BankSpinnerAdapter(
        activity: FragmentActivity,
        resource: Int,
        list: List<String>,
    ) : ArrayAdapter<String>(
        activity, resource, list
    ) {
        override fun isEnabled(position: Int): Boolean {
            // This keeps users from choosing the hint, but the spinner can still rest on position
            // 0 before anything is picked, which is why validateInputs checks for it.
            return position != 0 // Disable the first item (hint)
        }

        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // The cast relies on the item layout being a single TextView, as the framework
            // dropdown item layout is.
            val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
            if (position == 0) {
                // Set the hint text color gray
                view.setTextColor(Color.GRAY)
            } else {
                view.setTextColor(Color.BLACK)
            }
            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val mView = super.getView(position, convertView, parent)
            val mTextView = mView as TextView
            if (position == 0) {
                // The first color string is used for the hint row and the second for every other
                // row.
                mTextView.setTextColor(Color.parseColor("#80313131"))
            } else {
                mTextView.setTextColor(Color.parseColor("#313131"))
            }
            // The 13sp size is applied only to the closed spinner view; dropdown rows keep the
            // layout's own size.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            return mTextView
        }
    }
}
