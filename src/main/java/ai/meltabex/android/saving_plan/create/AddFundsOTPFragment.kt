/*
 * Runs the OTP confirmation step for a saving-plan action: add funds, close or edit. The
 * navigation argument `action` picks the action, and a null action counts as add funds. The
 * fragment shares the activity-scoped SavingPlanViewModel, so the mobile number, OTP, current plan
 * and result LiveData are common to the other screens of that activity. When the sixth OTP box
 * gets one character, the six boxes are checked and joined into vm.otp. submitAction then starts
 * the matching view-model step and feeds its result LiveData into handleApiResult. On success a
 * success layout is shown, then onSubmitClicked publishes a shared result and navigates on; on
 * failure either the 406 failure layout or a generic error is shown.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseOtpFragment
import ai.meltabex.android.data.addon.ApiError
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.handleError
import ai.meltabex.android.util.handleResource
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.isCurrentDestination
import ai.meltabex.android.util.onDelayed
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.sharedResults
import ai.meltabex.android.util.show
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs

class AddFundsOTPFragment: BaseOtpFragment() {
    /**
     * Holds the action string. Most checks turn a null action into "ADDFUND", but the plain
     * equality checks on action treat null as no match.
     */
    private val args by navArgs<AddFundsOTPFragmentArgs>()
    /**
     * Set in onViewCreated. performPrimaryAction and onSubmitClicked read it, so calling them
     * before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var savingPlanViewModel:SavingPlanViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_iwish_goal_creation_ot,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainView = requireView()
        mainView.findViewById<AppCompatEditText>(ViewIds.etMobileOTP).addTextChangedListener(otpTextWatcher)
        mainView.findViewById<AppCompatEditText>(ViewIds.etMobileOTP).requestFocus()
        mainView.findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            // Taps on the back arrow are ignored while isBackDisabled is true.
            if(!isBackDisabled){
                goBack()
            }
        }

        // Scoping to the activity gives every fragment of that activity the same instance, so
        // values set on earlier screens, such as the mobile number, are readable here.
        val vm = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        savingPlanViewModel = vm
        // An empty mobileNumber falls back to registeredMobile, so the title always shows one of
        // the two.
        mainView.findViewById<TextView>(ViewIds.tvTitle).text = "OTP has been sent to +91 ${vm.mobileNumber.ifEmpty { vm.registeredMobile }}"

        // Without a current plan none of the handlers below are attached, so filling the OTP boxes
        // never submits anything.
        if (vm.currentPlan() != null) {

            mainView.findViewById<AppCompatButton>(ViewIds.btnResendOTP).apply {
                // The resend button is hidden only for "CLOSE"; a null action still shows it.
                setVisible(args.action != "CLOSE")
            }

            // Drop the last results so they are not handled again
            fun clearState(){
                (vm.getAddFundsResult() as MutableLiveData<Resource<NeoSavingPlanResponse?>>).value = null
                (vm.getEditAutoResult() as MutableLiveData<Resource<NeoSavingPlanResponse?>>).value = null
                (vm.getCloseResult() as MutableLiveData<Resource<NeoSavingPlanResponse?>>).value = null
            }

            // This is a local function, so it can call itself: the retry callback given to
            // handleError runs this same handler again with the same resource.
            fun handleApiResult(resource: Resource<NeoSavingPlanResponse>?) {
                resource?.handle { loading, error, data ->
                    setLoadingState(loading)
                    mainView.findViewById<LinearLayout>(ViewIds.transactionProgressLayout).setVisible(loading)
                    mainView.findViewById<ProgressBar>(ViewIds.pbWebView).setVisible(loading)

                    if(error != null) {
                        when (error) {
                            is ApiError.HttpError -> {
                                // HTTP 406 shows the failure layout, whose retry button hides it
                                // and resubmits. Every other error shows the generic error and
                                // shows the resend button again where allowed.
                                if (error.code == 406) {
                                    mainView.findViewById<FrameLayout>(ViewIds.failureLayout).show()
                                } else {
                                    showGenericError()
                                    mainView.findViewById<AppCompatButton>(ViewIds.btnResendOTP).apply {
                                        setVisible(args.action != "CLOSE")
                                    }
                                    handleError(error){
                                        handleApiResult(resource)
                                    }
                                }
                            }
                            else -> {
                                showGenericError()
                                mainView.findViewById<AppCompatButton>(ViewIds.btnResendOTP).apply {
                                    setVisible(args.action != "CLOSE")
                                }
                                handleError(error){
                                    handleApiResult(resource)
                                }
                            }
                        }
                        // Clears all three results after any error, so an observer that is
                        // registered again does not replay the stale error.
                        clearState()
                    }

                    // Data is acted on only once loading has finished, so a resource that carries
                    // data while still loading shows no success.
                    if(!loading && data != null) {
                        vm.savePlanResponse(data)
                        // The success text and side effects follow the action, with null treated
                        // as "ADDFUND"; for example "CLOSE" ends the close flow and shows
                        // "Transaction completed".
                        mainView.findViewById<TextView>(ViewIds.tvStatusSuccessMessage).text = when(args.action?:"ADDFUND"){
                            "ADDFUND"->{
                                vm.getAddFundsRequest()?.clear()
                                analyticsTracker.trackAddFunds(data)
                                "Amount added successfully"
                            }
                            "CLOSE"-> {
                                vm.finishClose()
                                analyticsTracker.trackClose(data)
                                "Transaction completed"
                            }
                            "EDIT_AUTO_SAVE_ENABLED",
                            "EDIT",
                            "EDIT_AUTO_SAVE_DISABLED"->{
                                // The three edit variants share one message; only "EDIT" is
                                // tracked as an edit, and both auto-save variants are tracked as
                                // auto-save.
                                if(args.action == "EDIT") {
                                    analyticsTracker.trackEdit(data)
                                }else{
                                    analyticsTracker.trackAutoSave(data)
                                }
                                "Plan updated successfully"
                            }
                            else-> "Transaction completed successfully"
                        }
                        // The loading state is switched back on while the success layout is
                        // visible, and stays on until onSubmitClicked leaves the screen.
                        setLoadingState(true)
                        mainView.findViewById<FrameLayout>(ViewIds.successLayout).show()
                        // onSubmitClicked also runs from btnGotIt, so it can run twice; the
                        // destination check at its end stops the second call from navigating
                        // again.
                        onDelayed(3){
                            onSubmitClicked()
                        }
                        clearState()
                    }

                }
            }

            // Each branch calls one view-model step and then observes the matching result LiveData
            // through handleApiResult. An action outside the listed strings does nothing.
            fun submitAction(){
               when(args.action?:"ADDFUND"){
                    "ADDFUND"->{
                        vm.clearOtp()
                        handleResource(vm.getAddFundsResult()){ handleApiResult(it) }
                    }
                   "CLOSE"->{
                       vm.postClose()
                       handleResource(vm.getCloseResult()){ handleApiResult(it) }
                   }
                   "EDIT_AUTO_SAVE_ENABLED","EDIT","EDIT_AUTO_SAVE_DISABLED" ->{
                       vm.prepareEdit()
                       handleResource(vm.getEditAutoResult()){ handleApiResult(it) }
                   }
                }
            }

            mainView.findViewById<Button>(ViewIds.btnGotIt).setOnClickListener {
                onSubmitClicked()
            }
            // Retry resubmits with the OTP already stored in vm.otp; it does not read the boxes
            // again.
            mainView.findViewById<Button>(ViewIds.btnRetry).setOnClickListener {
                mainView.findViewById<FrameLayout>(ViewIds.failureLayout).hide()
                submitAction()
            }

            // Only the sixth box triggers validation, so filling the boxes in order submits as
            // soon as the last digit is typed.
            mainView.findViewById<AppCompatTextView>(ViewIds.etOTP6).addTextChangedListener(object: TextWatcher{
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
                override fun afterTextChanged(p0: Editable?) {
                    // A null Editable counts as length 0. Only a length of exactly 1 runs the
                    // check, so clearing the box or pasting more than one character does nothing.
                    val len = p0?.toString()?.length?:0
                    when(len){
                        1 -> {
                            // Flag every empty box and focus the first one
                            var valid = true

                            val etOTP1 = mainView.findViewById<AppCompatTextView>(ViewIds.etOTP1)
                            if(etOTP1.text.isNullOrEmpty()){
                                // The first box sets valid to false after taking focus. Each later
                                // box takes focus only while valid is still true, so focus lands
                                // on the earliest empty box.
                                valid = false
                                etOTP1.requestFocus()
                                etOTP1.error = ""
                            }

                            val etOTP2 = mainView.findViewById<AppCompatTextView>(ViewIds.etOTP2)
                            if(etOTP2.text.isNullOrEmpty()){
                                if(valid) etOTP2.requestFocus()
                                etOTP2.error = ""
                                valid = false
                            }

                            val etOTP3 = mainView.findViewById<AppCompatTextView>(ViewIds.etOTP3)
                            if(etOTP3.text.isNullOrEmpty()){
                                if(valid) etOTP3.requestFocus()
                                etOTP3.error = ""
                                valid = false
                            }

                            val etOTP4 = mainView.findViewById<AppCompatTextView>(ViewIds.etOTP4)
                            if(etOTP4.text.isNullOrEmpty()){
                                if(valid) etOTP4.requestFocus()
                                etOTP4.error = ""
                                valid = false
                            }

                            val etOTP5 = mainView.findViewById<AppCompatTextView>(ViewIds.etOTP5)
                            if(etOTP5.text.isNullOrEmpty()){
                                if(valid) etOTP5.requestFocus()
                                etOTP5.error = ""
                                valid = false
                            }

                            val etOTP6 = mainView.findViewById<AppCompatTextView>(ViewIds.etOTP6)
                            if(etOTP6.text.isNullOrEmpty()){
                                if(valid) etOTP6.requestFocus()
                                etOTP6.error = ""
                                valid = false
                            }

                            if(valid){
                                // Resetting first stops an earlier attempt from piling up. For
                                // example, boxes holding 1 to 6 give "123456", and trim drops any
                                // stray spaces.
                                vm.otp = ""
                                vm.otp += etOTP1.text.toString().trim()
                                vm.otp += etOTP2.text.toString().trim()
                                vm.otp += etOTP3.text.toString().trim()
                                vm.otp += etOTP4.text.toString().trim()
                                vm.otp += etOTP5.text.toString().trim()
                                vm.otp += etOTP6.text.toString().trim()
                                submitAction()
                            }
                        }
                    }
                }
            })
        }
    }

    override val screenType: Int
        get() = 2

    override fun goBack() {
        // Going back just pops this destination off the back stack.
        navigator.popBackStack()
    }

    override fun performPrimaryAction() {
        // Only "CLOSE", "EDIT" and "ADDFUND" (or null) submit here. The two auto-save edit actions
        // have no branch, so this method does nothing for them.
        when(args.action?:"ADDFUND"){
            "CLOSE"->{
                savingPlanViewModel.submitClose()
            }
            "EDIT"->{
                savingPlanViewModel.submitEdit()
            }
            "ADDFUND"->{
                savingPlanViewModel.submitAddFunds()
            }
        }
    }

    private fun onSubmitClicked() {
        // A null action sets the add-funds shared result, like the other action checks that fall
        // back to "ADDFUND".
        when(args.action?:"ADDFUND"){
            "ADDFUND"->{
                sharedResults().setAddFundsResult(true)
            }
            "CLOSE"->{
                sharedResults().setCloseResult(true)
            }
        }

        // Only the auto-save-enabled edit copies the entered amount and date into the current plan
        // and then clears both inputs. amountText() must hold a plain integer string such as
        // "500", or toInt() throws NumberFormatException.
        if (args.action == "EDIT_AUTO_SAVE_ENABLED") {
            val sp = savingPlanViewModel
            sp.currentPlan()?.siAmount = sp.amountText().toInt()
            sp.currentPlan()?.siDate = sp.dateText()
            sp.setAmount("")
            sp.setDate("")
        }
        
        // Navigating only while this screen is still the current destination keeps a repeated call
        // from navigating twice.
        if(isCurrentDestination(R.id.addFundsOTPFragment)){
            savingPlanViewModel.setSubmitting(true)
            navigator.navigate(AddFundsOTPFragmentDirections.actionAddFunds())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
