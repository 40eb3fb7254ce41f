/*
 * Runs a sign-up screen where the user picks a bank account from a spinner and ticks a consent box
 * before submitting. The account labels come from the activity-scoped AccountCreateViewModel's
 * bankDetails, with a prompt entry always first. Signup and account results are observed and
 * passed to ResultHandler and AccountsHandler. Consent changes and spinner selections both call
 * refreshSubmitButton, which only restyles the button, so the click handler checks both conditions
 * again before it calls viewModel.signup.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import app.common.core.data.account.bank.signup.AccountsState
import app.common.core.data.account.bank.signup.SubmitAccount
import app.common.core.ui.FragmentSignupWithBankAccountBinding
import app.common.core.ui.account.AccountsHandler
import app.common.core.ui.account.ResultHandler
import ai.meltabex.android.util.observe
import kotlinx.android.synthetic.main.fragment_signup_with_bank_account.*

internal class SignupWithBankAccountFragment : BaseFragment() {

    private var accountsState: AccountsState? = null
    // Backing list for the spinner adapter; index 0 always holds promptText and the account
    // numbers follow it.
    private val accountLabels = ArrayList<String>()

    // Placeholder entry shown first in the accounts spinner
    private val promptText = "Choose an account"

    private fun closeScreen() {
        requireActivity().supportFinishAfterTransition()
    }

    // Only the background drawable changes and the button stays clickable. The enabled look needs
    // the consent box ticked and a trimmed selection that differs from promptText.
    private fun refreshSubmitButton() {
        val consent = cbConsent.isChecked
        if (consent && spinnerAccounts.selectedItem.toString().trim() != promptText) {
            btnSignup.setBackgroundResource(R.drawable.background_app_button_enabled)
        } else {
            btnSignup.setBackgroundResource(R.drawable.background_app_button_disabled)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the system back press finishes the
        // activity the same way the toolbar arrow does.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeScreen()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_signup_with_bank_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing first keeps labels from piling up when the view is recreated for the same
        // fragment instance.
        accountLabels.clear()
        accountLabels.add(0, promptText)
        val binding = FragmentSignupWithBankAccountBinding.bind(view)
        // Scoped to the activity, so bankDetails and the result streams are shared with other
        // screens of that activity.
        val viewModel = ViewModelProviders.of(requireActivity())[AccountCreateViewModel::class.java]

        binding.toolbar.navigationIcon =
            ContextCompat.getDrawable(binding.toolbar.context, R.drawable.ic_arrow_back_grey)
        binding.toolbar.setNavigationOnClickListener { closeScreen() }

        // Without bank details the spinner is disabled and holds only the prompt, so a signup tap
        // only shows the select-account error. The accountNumbers list is preferred over the
        // single accountNumber; for example, two account numbers give three labels.
        if (viewModel.bankDetails == null) {
            binding.spinnerAccounts.isEnabled = false
        } else {
            if (viewModel.bankDetails?.accountNumbers != null) {
                accountLabels.addAll(viewModel.bankDetails?.accountNumbers ?: arrayListOf())
            } else if (viewModel.bankDetails?.accountNumber != null) {
                accountLabels.add(viewModel.bankDetails?.accountNumber ?: "")
            }
        }
        observe(viewModel.signupResult) { resource ->
            resource?.handle(ResultHandler(viewModel, binding, this@SignupWithBankAccountFragment))
        }

        // The adapter wraps the same list instance, and it is built after the labels are filled
        // in.
        binding.spinnerAccounts.adapter = ArrayAdapter(
            binding.spinnerAccounts.context,
            android.R.layout.simple_list_item_1,
            accountLabels
        )
        // A tap anywhere on the surrounding layout opens the spinner dropdown.
        binding.layoutAccounts.setOnClickListener {
            binding.spinnerAccounts.performClick()
        }

        observe(viewModel.accountsResult) { resource ->
            resource?.handle(AccountsHandler(this@SignupWithBankAccountFragment))
        }

        binding.cbConsent.setOnCheckedChangeListener { _, _ ->
            refreshSubmitButton()
        }

        // Both callbacks refresh the button, so any change to the selection updates its look.
        binding.spinnerAccounts.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                refreshSubmitButton()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                refreshSubmitButton()
            }
        }

        binding.btnSignup.setOnClickListener {
            // Taps are ignored while isBusy() returns true.
            if (isBusy()) return@setOnClickListener
            // The old error is cleared first, so a submitted request leaves no stale message on
            // screen.
            binding.tvErrorMessage.text = ""
            val selectedAccount = binding.spinnerAccounts.selectedItem.toString().trim()
            // The account check runs before the consent check. Only when both pass is the trimmed
            // label sent as the account to sign up with.
            if (selectedAccount == promptText) {
                binding.spinnerAccounts.requestFocus()
                binding.tvErrorMessage.setText(R.string.error_select_account)
            } else if (!binding.cbConsent.isChecked) {
                binding.tvErrorMessage.setText(R.string.accept_icici_terms_and_condition)
            } else {
                viewModel.signup(SubmitAccount(selectedAccount))
            }
        }
    }
}
