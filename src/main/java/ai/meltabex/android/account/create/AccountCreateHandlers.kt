/*
 * Turns the account opening flow's results into navigation. ResourceHandler maps the state held in
 * AccountCreateViewModel.result to a screen. StateHandler drives the eSign form from the eSign
 * start request. StatusObserver hands each polled status reply to the activity-scoped view model,
 * whose onStatus may publish a new state for ResourceHandler. The two Args classes write and read
 * the bundles these moves carry.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import ai.meltabex.android.data.account.create.StepReply
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.databinding.ESignBinding
import ai.meltabex.android.util.showError
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgs
import androidx.navigation.NavController

/** The flow moved on: the host shows the screen of the next step. */
class ResourceHandler(
    private val vm: AccountCreateViewModel,
    private val activity: CreateAccountActivity,
    private val navController: NavController
) : Resource.Handler<AccountCreateState> {
    override fun onSuccess(data: AccountCreateState) {
        // The when covers every state without an else, so a new AccountCreateState does not
        // compile until it gets a destination here.
        val next = when (data) {
            AccountCreateState.BASIC_DETAILS_SUBMITTED -> R.id.destAadhaarInputFragment
            AccountCreateState.AADHAAR_OTP_SENT -> R.id.destAadhaarValidateFragment
            AccountCreateState.AADHAAR_NUMBER_VALIDATED -> R.id.destAadhaarPersonalDetailsFragment
            AccountCreateState.PERSONAL_DETAILS_SUBMITTED -> R.id.destAddressDetailsFragment
            AccountCreateState.ADDRESS_DETAILS_SUBMITTED -> R.id.destProfessionalDetailsFragment
            AccountCreateState.PROFESSIONAL_DETAILS_SUBMITTED -> R.id.destESignFragment
            AccountCreateState.ACCOUNT_CREATED_SELECT_AC_NO -> R.id.signupWithBankAccountFragment
            AccountCreateState.ACCOUNT_CREATED -> R.id.createAccountCompletedFragment
        }
        // A state delivered again while its screen already shows pushes no second copy of that
        // screen.
        if (navController.currentDestination?.id != next) navController.navigate(next)
    }
}

/** eSign started: its page opens with the server's URL; a failure is shown. */
class StateHandler(
    private val vm: AccountCreateViewModel,
    private val binding: ESignBinding,
    private val fragment: ESignFragment
) : Resource.Handler<StepReply> {
    /**
     * The submit button stays disabled while the request runs, so a second eSign start cannot be
     * sent meanwhile.
     */
    override fun onLoading(loading: Boolean) {
        fragment.busy = loading
        binding.btnSubmit.isEnabled = !loading
    }

    override fun onSuccess(data: StepReply) {
        // A success that arrives after the user has left the eSign form opens nothing.
        if (fragment.navController().currentDestination?.id == R.id.destESignFragment)
            // A reply without a URL opens the page with an empty string.
            fragment.navController().navigate(R.id.eSignWebViewFragment, ESignWebViewFragmentArgs(data.eSignUrl.orEmpty()).toBundle())
    }

    override fun onError(message: String) = fragment.showError(message)
}

/** The account status polled after signing: once the account exists, the flow moves on. */
class StatusObserver(private val fragment: ESignWebViewFragment) : (Resource<StepReply>?) -> Unit {
    override fun invoke(resource: Resource<StepReply>?) {
        // A null resource is ignored. The view model comes from the activity, so onStatus reaches
        // the same instance the flow's screens share.
        resource?.handle { ViewModelProvider(fragment.requireActivity()).get(AccountCreateViewModel::class.java).onStatus(it) }
    }
}

/** Safe Args: the account-created screen takes no argument. */
class CreateAccountCompletedFragmentArgs : NavArgs {
    fun toBundle() = Bundle()

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CreateAccountCompletedFragmentArgs()
    }
}

/** Safe Args: the eSign page's URL. */
class ESignWebViewFragmentArgs(val url: String) : NavArgs {
    fun toBundle() = Bundle().apply { putString("url", url) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ESignWebViewFragmentArgs(bundle.getString("url").orEmpty())
    }
}
