/*
 * Glue for the mutual-fund onboarding screens: nav args, directions, and small handler classes,
 * each bound to one fragment. The folio is filled in steps. IncomeCallback moves from personal
 * details to other details, FolioOtherDetailsObserver moves on to the bank account, and
 * OnSubmitted opens the OTP dialog. OnProductLoaded then returns to the step tracker. Each failure
 * handler puts its message in tvError and re-enables Next, so the user can send again. The
 * handlers call requireView, which throws if the fragment's view is gone, so they must run only
 * while that view exists.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import ai.meltabex.android.R
import ai.meltabex.android.data.model.PersonalDetailsOptions
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.mf.FolioBankDetails
import ai.meltabex.android.saving_plan.mf.SchemeInfoResponse
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showToast
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.NavArgs

/**
 * type is null when the bundle has no "type" key.
 */
class InfoMfFragmentArgs(val type: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = InfoMfFragmentArgs(b.getString("type"))
    }
}

class FolioScreenBankDetailFragmentArgs(val finishOnBack: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = FolioScreenBankDetailFragmentArgs(b.getBoolean("finishOnBack"))
    }
}

object InfoMfDirections {
    /**
     * Both flags go to kycStatusFragment; KycStatusFragmentArgs reads fromHome.
     */
    fun actionToKyc(fromHome: Boolean, finishOnBack: Boolean) = Directions(R.id.kycStatusFragment, bundleOf("fromHome" to fromHome, "finishOnBack" to finishOnBack))
    /** The PAN is entered on the step tracker. */
    fun actionToPan(fromHome: Boolean?, fromDeepLink: Boolean) = Directions(R.id.stepTrackerFragment, bundleOf("fromHome" to fromHome, "fromDeepLink" to fromDeepLink))
}

/** The schemes on offer, with their NAV. */
class InfoMfObserver(private val fragment: InfoMfFragment) : Observer<Resource<SchemeInfoResponse>?> {
    override fun onChanged(value: Resource<SchemeInfoResponse>?) {
        // Only a successful, non-null resource changes the text. Each scheme map becomes one line,
        // e.g. {schName=A, nav=10.5} gives "A: NAV ₹10.5", and a missing key prints as null.
        value?.onSuccess { info -> fragment.requireView().findViewById<TextView>(R.id.tvMsg).text = info.schemes.joinToString("\n") { "${it["schName"]}: NAV ₹${it["nav"]}" } }
    }
}

/** An event's result, handled once. */
fun <T> ai.meltabex.android.saving_plan.Event<Resource<T>>.observe(handler: Resource.Handler<T>) = handle { it.handle(handler) }
/**
 * Another name for observe(handler), so an Event can be handed a handler under either name.
 */
fun <T> ai.meltabex.android.saving_plan.Event<Resource<T>>.handle(handler: Resource.Handler<T>) = observe(handler)

/**
 * Shows the message and makes the view visible; nothing here hides it again.
 */
private fun showError(view: TextView, message: String) { view.text = message; view.setVisible(true) }

class OptionsCallback(private val fragment: FolioScreenPersonalDetailsFragment) : Resource.Handler<PersonalDetailsOptions> {
    /**
     * The options fill the personal-details spinners.
     */
    override fun onSuccess(data: PersonalDetailsOptions) = fragment.populateSpinners(data)
    /**
     * A failure only toasts; the spinners stay as they were.
     */
    override fun onError(message: String) = fragment.showToast(message)
}

/** The personal details are taken: on to the other details. */
class IncomeCallback(private val fragment: FolioScreenPersonalDetailsFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) = fragment.navController.navigate(R.id.folioScreenOtherDetailsFragment)
    /**
     * After the error shows, Next is enabled again so the same details can be resent.
     */
    override fun onError(message: String) { showError(fragment.requireView().findViewById(R.id.tvError), message); fragment.enableNextButton() }
}

/** The other details are taken: on to the bank account. */
class FolioOtherDetailsObserver(private val fragment: FolioScreenOtherDetailsFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) = fragment.navController.navigate(R.id.folioScreenBankDetailFragment)
    /**
     * Same failure path as IncomeCallback: message in tvError, then Next is enabled again.
     */
    override fun onError(message: String) { showError(fragment.requireView().findViewById(R.id.tvError), message); fragment.enableNextButton() }
}

/** The folio's bank account, if it has one, shows as it is. */
class OnUserDataLoaded(private val fragment: FolioScreenBankDetailFragment) : Resource.Handler<Any?> {
    /**
     * Only whether data came back matters here; fillBankDetails takes no argument, and null leaves
     * the fields untouched.
     */
    override fun onSuccess(data: Any?) { if (data != null) fragment.fillBankDetails() }
}

/** The folio is made: back to the steps. */
class OnProductLoaded(private val fragment: FolioScreenBankDetailFragment) : Resource.Handler<FolioBankDetails> {
    override fun onSuccess(data: FolioBankDetails) {
        fragment.showToast(fragment.getString(R.string.folio_created))
        // popBackStack with inclusive false stops at the step tracker and returns false if it
        // isn't on the back stack. In that case a new step tracker is navigated to.
        if (!fragment.navController.popBackStack(R.id.stepTrackerFragment, false)) fragment.navController.navigate(R.id.stepTrackerFragment)
    }
}

class OnBankLoaded(private val fragment: FolioScreenBankDetailFragment) : Resource.Handler<PersonalDetailsOptions> {
    /**
     * The options are bound on the bank-details screen.
     */
    override fun onSuccess(data: PersonalDetailsOptions) = fragment.bindOptions(data)
}

/** The income given with the personal details is chosen. */
class OnIncomeLoaded(private val fragment: FolioScreenBankDetailFragment) : Resource.Handler<String> {
    override fun onSuccess(data: String) {
        // Finds the first adapter position whose item equals the income. With items [A, B, C] and
        // data "B", it selects 1; with no match or no adapter, the selection stays.
        val spinner = fragment.requireView().findViewById<Spinner>(R.id.spIncome)
        (0 until (spinner.adapter?.count ?: 0)).firstOrNull { spinner.adapter.getItem(it) == data }?.let { spinner.setSelection(it) }
    }
}

/** The bank details are taken and an OTP is sent. */
class OnSubmitted(private val fragment: FolioScreenBankDetailFragment) : Resource.Handler<Any?> {
    /**
     * The bank details were accepted, so the OTP dialog opens.
     */
    override fun onSuccess(data: Any?) = fragment.showOtpDialog()
}

class OnOtpRequested(private val fragment: FolioScreenBankDetailFragment) : Resource.Handler<Any?> {
    /**
     * The OTP was sent again: a toast says so and Next works again.
     */
    override fun onSuccess(data: Any?) { fragment.showToast(fragment.getString(R.string.otp_sent_again)); fragment.enableNextButton() }
}

/** A request failed (a wrong OTP …): its message shows and Next works again. */
class OnError(private val fragment: FolioScreenBankDetailFragment) : (String) -> Unit {
    /**
     * Implements (String) -> Unit, so an instance can be passed wherever an error callback lambda
     * is expected.
     */
    override fun invoke(data: String) { showError(fragment.requireView().findViewById(R.id.tvError), data); fragment.enableNextButton() }
}

/** Counts down on the resend button until the OTP may be sent again. */
class OtpCountDownTimer(private val button: AppCompatButton, total: Long, interval: Long) : CountDownTimer(total, interval) {
    /**
     * Whole seconds are shown by integer division, e.g. 4500 ms left shows 4.
     */
    override fun onTick(left: Long) { button.text = button.context.getString(R.string.resend_in, left / 1000) }
    /**
     * Only the label changes back; the button's enabled state isn't touched here.
     */
    override fun onFinish() { button.setText(R.string.resend_otp) }
}

/** The OTP asked for in a dialog: verify or send again. */
object OtpBottomSheet {
    /**
     * With a null context it returns before building anything, so no dialog shows. The phone
     * number is shown as the input's hint.
     */
    fun show(otpRequested: (String) -> Unit, resendOtpClicked: () -> Unit, phoneNumber: String, inflater: LayoutInflater, context: Context?) {
        val input = EditText(context ?: return).apply { hint = phoneNumber }
        // Verify passes the text exactly as typed, and the neutral button only asks for a resend.
        // Either button closes the dialog.
        AlertDialog.Builder(context).setView(input).setPositiveButton(R.string.verify) { _, _ -> otpRequested(input.text.toString()) }
            .setNeutralButton(R.string.resend_otp) { _, _ -> resendOtpClicked() }.show()
    }
}
