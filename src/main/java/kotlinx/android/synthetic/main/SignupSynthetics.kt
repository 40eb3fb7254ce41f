/*
 * Fragment getters for the bank-account signup views, each looked up afresh through requireView(),
 * so they are valid only while the fragment's view exists.
 */
@file:JvmName("FragmentSignupWithBankAccountSynthetics")
package kotlinx.android.synthetic.main.fragment_signup_with_bank_account

import ai.meltabex.android.R
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import androidx.fragment.app.Fragment

val Fragment.cbConsent: CheckBox get() = requireView().findViewById(R.id.cbConsent)
val Fragment.spinnerAccounts: Spinner get() = requireView().findViewById(R.id.spinnerAccounts)
val Fragment.btnSignup: View get() = requireView().findViewById(R.id.btnSignup)
