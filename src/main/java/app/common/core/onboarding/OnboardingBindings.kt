/*
 * Hand-written bindings for the phone-number and OTP screens, each looking up its views from an
 * inflated root. PhoneNumberBinding copies the view model's number into the field when a view
 * model is assigned and pushes every later edit back. OtpBinding only displays the number. Both
 * store lifecycleOwner without reading it.
 */
package app.common.core.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.onboarding.OnBoardingViewModel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner

/** The data binding of fragment_phone_number: etPhoneNumber is bound both ways to viewModel.phoneNumber(). */
class PhoneNumberBinding private constructor(val root: View) {
    val btnNext: View = root.findViewById(R.id.btnNext)
    val tvErrorMessage: TextView = root.findViewById(R.id.tvErrorMessage)
    val etPhoneNumber: EditText = root.findViewById(R.id.etPhoneNumber)
    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: OnBoardingViewModel? = null
        set(value) {
            field = value
            // setText fires the watcher added in init, which writes the same number back to the
            // view model; the field is already assigned at that point.
            value?.let { etPhoneNumber.setText(it.phoneNumber()) }
        }

    init {
        // The viewModel is read at each edit, so edits made before one is set are dropped; a null
        // Editable becomes an empty string.
        etPhoneNumber.doAfterTextChanged { viewModel?.setPhoneNumber(it?.toString().orEmpty()) }
    }

    companion object {
        fun bind(view: View) = PhoneNumberBinding(view)
    }
}

/** The data binding of fragment_otp: tvPhoneNumber shows the number the code went to. */
class OtpBinding private constructor(val root: View) {
    val btnBack: View = root.findViewById(R.id.btnBack)
    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: OnBoardingViewModel? = null
        set(value) {
            field = value
            // The view is looked up on each assignment, and a null view model clears the text.
            root.findViewById<TextView>(R.id.tvPhoneNumber).text = value?.phoneNumber()
        }

    companion object {
        fun bind(view: View) = OtpBinding(view)
    }
}
