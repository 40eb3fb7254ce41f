/*
 * Runs a four-digit PIN entry screen. Keypad digits and backspace go through updatePinDisplay,
 * which stores the PIN in enteredPin, while indicator images in pinLayout are selected or cleared
 * to match. When the fourth digit arrives, the PIN goes to the activity-scoped SecurityViewModel
 * and its verification result is observed; forgot-PIN requests go through requestOtp, with results
 * routed to PinStatusObserver. onResume restores a PIN the view model still holds and sets
 * skipNextPin first, so the restore does not submit it again.
 */
package ai.meltabex.android.settings

import ai.meltabex.android.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.base.BaseFragment
import app.shared.core.callbacks.VerifyPinResultObserver
import ai.meltabex.android.keypad.NumberKeyPadView
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.util.ViewUtils.observe

class EnterPinFragment2 : BaseFragment() {
    private lateinit var securityViewModel: SecurityViewModel

    // Set when the saved PIN is restored, so that it is not submitted again.
    private var skipNextPin: Boolean = false
    private var enteredPin: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_enter_pin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val act = requireActivity()
        // Any fragment that asks this same activity for SecurityViewModel gets this same instance,
        // so state such as the current PIN outlives this view.
        val vm = ViewModelProviders.of(act).get(SecurityViewModel::class.java)

        // The listener reads the securityViewModel field, which is assigned at the end of this
        // method; clicks can only arrive after that.
        requireView().findViewById<Button>(R.id.btnForgotPin).setOnClickListener { securityViewModel.requestOtp() }

        observe(this, vm.forgotPinResult(), PinStatusObserver(vm, this))

        val keyPad = NumberKeyPadView(requireView().findViewById(R.id.includedNumberKeyPad))

        keyPad.apply {
            // Digits beyond the fourth are ignored; otherwise the first unselected circle is lit,
            // so going from "12" to "123" selects the third circle.
            onNumberClick = { num ->
                if (enteredPin.length < 4) {
                    updatePinDisplay("$enteredPin$num")
                    val pinLayout = requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)
                    for (i in 0..pinLayout.childCount) {
                        val pinCircle = pinLayout.getChildAt(i) as ImageView
                        if (!pinCircle.isSelected) {
                            pinCircle.isSelected = true
                            break
                        }
                    }
                }
            }

            // Backspace drops the last character, e.g. "123" becomes "12", and clears the last
            // selected circle by scanning from the end; on an empty PIN nothing happens.
            onBackspaceClick = {
                if (enteredPin.isNotBlank()) {
                    updatePinDisplay(enteredPin.substring(0..enteredPin.length - 2))

                    val pinLayout = requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)
                    if (pinLayout != null) {
                        for (i in pinLayout.childCount-1 downTo  0) {
                            val pinCircle = pinLayout.getChildAt(i) as ImageView
                            if (pinCircle.isSelected) {
                                pinCircle.isSelected = false
                                break
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar3).setNavigationOnClickListener { requireActivity().onBackPressed() }

        // Assigned last; the handlers set up above only read it once events start arriving.
        securityViewModel = vm
    }

    /**
     * Stores the string as the current PIN, then acts on its length: empty clears every indicator,
     * exactly four submits it for verification unless skipNextPin is set (then the flag is
     * consumed instead), and one to three characters are only stored.
     */
    fun updatePinDisplay(pinStr: String) {
        enteredPin = pinStr
        if (pinStr.isEmpty()) {
            val pinLayout = view?.findViewById<LinearLayoutCompat>(R.id.pinLayout)
            if (pinLayout != null) {
                for (i in 0 until pinLayout.childCount) {
                    (pinLayout.getChildAt(i) as ImageView).isSelected = false
                }
            }
        } else {
            if (pinStr.length == 4) {
                if (skipNextPin) {
                    skipNextPin = false
                } else {
                    securityViewModel.enterPin(enteredPin)
                    // Each submission adds another observer of verifyPinResult tied to this
                    // fragment's lifecycle.
                    observe(this, securityViewModel.verifyPinResult(), VerifyPinResultObserver(this))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // A PIN held by the view model is shown with every circle selected; skipNextPin is set
        // before updatePinDisplay so a restored four-digit PIN is not sent a second time.
        val pinStr = securityViewModel.currentPin()

        if (pinStr.isNotEmpty()) {
            skipNextPin = true
            updatePinDisplay(securityViewModel.currentPin())
            val pinLayout = requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)
            if (pinLayout != null) {
                for (i in 0 until pinLayout.childCount) {
                    (pinLayout.getChildAt(i) as ImageView).isSelected = true
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
