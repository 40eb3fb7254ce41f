// Kotlin Android Extensions' synthetic view properties (generated per layout), written by hand:
// one package per layout, the views the code uses.
@file:JvmName("FragmentAadhaarValidateSynthetics")
package kotlinx.android.synthetic.main.fragment_aadhaar_validate

import ai.meltabex.android.R
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment

val Fragment.etMobileOTP: EditText get() = requireView().findViewById(R.id.etMobileOTP)
val Fragment.etOTP1: EditText get() = requireView().findViewById(R.id.etOTP1)
val Fragment.etOTP2: EditText get() = requireView().findViewById(R.id.etOTP2)
val Fragment.etOTP3: EditText get() = requireView().findViewById(R.id.etOTP3)
val Fragment.etOTP4: EditText get() = requireView().findViewById(R.id.etOTP4)
val Fragment.etOTP5: EditText get() = requireView().findViewById(R.id.etOTP5)
val Fragment.etOTP6: EditText get() = requireView().findViewById(R.id.etOTP6)
val Fragment.btnResendOTP: View get() = requireView().findViewById(R.id.btnResendOTP)
val Fragment.tvRetrievingOTP: TextView get() = requireView().findViewById(R.id.tvRetrievingOTP)
