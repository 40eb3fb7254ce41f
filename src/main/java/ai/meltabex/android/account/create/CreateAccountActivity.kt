/*
 * Hosts the account-creation navigation graph and resumes it at the step that follows the state
 * held by the shared AccountCreateViewModel. On creation the activity gets the view model and
 * passes each emitted result to a ResourceHandler along with the nav controller. It then jumps to
 * the fragment after the last completed step, but only on a fresh start. For finished states it
 * either lets the view model finish the flow or clears the task and opens home. Back presses read
 * the same state, so the view model field must be set before any back press arrives.
 */
package ai.meltabex.android.account.create

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import ai.meltabex.android.R
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.onboarding.UserAccountEventHelper
import androidx.navigation.findNavController
import ai.meltabex.android.util.observe

class CreateAccountActivity : BaseActivity() {
    private val userAccountEventHelper by lazy { UserAccountEventHelper(_eventTracker) }
    private lateinit var _createAccountViewModel: AccountCreateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)

        val navController = findNavController(R.id.createAccountNavFragment)

        // Scoped to this activity, so fragments that request it through requireActivity() get this
        // same instance and its state.
        val newViewModel = ViewModelProvider(this).get(AccountCreateViewModel::class.java)
        observe(newViewModel.result) { result ->
            result?.let {
                // Null results are skipped; the handler gets the view model, this activity and the
                // nav controller so it can react and navigate.
                it.handle(ResourceHandler(newViewModel, this, navController))
            }
        }
        // Example: a first launch with state PERSONAL_DETAILS_SUBMITTED opens the address step.
        // Any state not listed leaves the graph's start destination in place.
        when (newViewModel.state) {
            AccountCreateState.BASIC_DETAILS_SUBMITTED -> {
                // On recreation the nav controller restores its own back stack, so navigating
                // again would push a duplicate destination.
                if (savedInstanceState == null) navController.navigate(R.id.destAadhaarInputFragment)
            }
            AccountCreateState.AADHAAR_NUMBER_VALIDATED -> {
                if (savedInstanceState == null) navController.navigate(R.id.destAadhaarPersonalDetailsFragment)
            }
            AccountCreateState.PERSONAL_DETAILS_SUBMITTED -> {
                if (savedInstanceState == null) navController.navigate(R.id.destAddressDetailsFragment)
            }
            AccountCreateState.ADDRESS_DETAILS_SUBMITTED -> {
                if (savedInstanceState == null) navController.navigate(R.id.destProfessionalDetailsFragment)
            }
            AccountCreateState.PROFESSIONAL_DETAILS_SUBMITTED -> {
                if (savedInstanceState == null) navController.navigate(R.id.destESignFragment)
            }
            AccountCreateState.ACCOUNT_CREATED_SELECT_AC_NO -> {
                newViewModel.finishAccountFlow()
            }
            AccountCreateState.ACCOUNT_CREATED -> {
                // Together the three flags start home in a new task and clear the current one, so
                // back cannot return into account creation.
                val intent = Intent("ai.meltabex.android.HOME")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
            else -> {
            }
        }
        // Assigned last; onBackPressed reads this lateinit field.
        _createAccountViewModel = newViewModel
    }
    override fun onBackPressed() {
        val state = _createAccountViewModel.state
        when(state) {
            // In this state back closes the whole activity instead of popping the navigation
            // stack.
            AccountCreateState.ACCOUNT_CREATED_SELECT_AC_NO -> {
                finish()
            }
            else -> super.onBackPressed()
        }
    }
}
