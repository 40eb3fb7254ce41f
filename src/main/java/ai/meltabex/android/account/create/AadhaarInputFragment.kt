/*
 * Collects an Aadhaar number on its own screen and submits it through the activity-scoped
 * AccountCreateViewModel. It keeps only the digits, submits only when exactly 12 remain, and
 * otherwise shows an error on the field. Messages from otpState appear on the same field, and
 * pressing back finishes the whole activity.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.showMessage

class AadhaarInputFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle. While it is active, back finishes the
        // activity with its transition instead of popping back through fragments.
        requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFinishAfterTransition()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_aadhaar_input, container, false)
    }

    /** The Aadhaar number (12 digits) goes to the server, which sends the OTP to its mobile number. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so every fragment in the flow shares aadhaarNumber and otpState.
        val vm = ViewModelProvider(requireActivity()).get(AccountCreateViewModel::class.java)
        val number = view.findViewById<EditText>(R.id.etAadhaarNumber)
        view.findViewById<View>(R.id.btnNext).setOnClickListener {
            // Drops every non-digit character, so "1234 5678 9012" becomes the 12 digits
            // "123456789012". The cleaned value is stored even when it then fails the length
            // check.
            vm.aadhaarNumber = number.text.toString().filter { it.isDigit() }
            if (vm.aadhaarNumber.length == 12) vm.submitAadhaar() else number.showError(R.string.error_invalid_aadhaar)
        }
        // A null state or a null message shows nothing.
        observe(vm.otpState) { it?.message?.let { message -> number.showMessage(message) } }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
