/*
 * Fragment getters for the UPI payment result screen: success and failure layouts with their close
 * buttons, retry, progress bar and a text. Every getter except btnResendOTP throws through
 * requireView() when there is no view.
 */
package kotlinx.android.synthetic.main.fragment_upi_payment_transaction_fragment

import ai.meltabex.android.R
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment

val Fragment.textView36: TextView get() = requireView().findViewById(R.id.textView36)
val Fragment.successLayout: ViewGroup get() = requireView().findViewById(R.id.successLayout)
/**
 * Nullable: returns null when the fragment has no view or the id is absent, so callers must check
 * before use.
 */
val Fragment.btnResendOTP: Button? get() = view?.findViewById(R.id.btnResendOTP)
val Fragment.failureLayout: View get() = requireView().findViewById(R.id.failureLayout)
val Fragment.ivCloseFailedMessagePage: ImageView get() = requireView().findViewById(R.id.ivCloseFailedMessagePage)
val Fragment.ivCloseSuccessMessagePage: ImageView get() = requireView().findViewById(R.id.ivCloseSuccessMessagePage)
val Fragment.btnRetry: Button get() = requireView().findViewById(R.id.btnRetry)
val Fragment.pbLoading: ProgressBar get() = requireView().findViewById(R.id.pbLoading)
