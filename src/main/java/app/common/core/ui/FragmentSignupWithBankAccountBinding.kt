/*
 * Looks up the bank-account sign-up screen's views from an inflated root and exposes them; unlike
 * the data bindings, it keeps root as a property and holds no view model.
 */
package app.common.core.ui

import ai.meltabex.android.R
import android.view.View
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/** The view binding of fragment_signup_with_bank_account. */
class FragmentSignupWithBankAccountBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val spinnerAccounts: Spinner = root.findViewById(R.id.spinnerAccounts)
    val layoutAccounts: View = root.findViewById(R.id.layoutAccounts)
    val cbConsent: CompoundButton = root.findViewById(R.id.cbConsent)
    val btnSignup: View = root.findViewById(R.id.btnSignup)
    val tvErrorMessage: TextView = root.findViewById(R.id.tvErrorMessage)

    companion object {
        // @JvmStatic exposes bind as a static method for Java and reflective callers.
        @JvmStatic
        fun bind(view: View) = FragmentSignupWithBankAccountBinding(view)
    }
}
