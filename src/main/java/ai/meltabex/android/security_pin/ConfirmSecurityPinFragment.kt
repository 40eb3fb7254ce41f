/*
 * Collects a repeat entry of a four-digit PIN from an on-screen keypad and checks it against the
 * PIN already held in the activity-scoped SecurityViewModel. Each keypad press adds or removes one
 * character of the fragment's pin and then calls updatePin. The row of dot images tracks how many
 * digits are entered by toggling their selected state. At four digits, a match subscribes to the
 * view model's pinResult and calls completeSetup, while a mismatch shows an error message.
 */
package ai.meltabex.android.security_pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ai.meltabex.android.R
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.ViewIds
import ai.meltabex.android.keypad.NumberKeyPadView
import shared.app.core.security.PinObserver
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.ViewUtils.observe

class ConfirmSecurityPinFragment : BaseFragment() {

    /**
     * Obtained from the activity's provider, so this is the same instance
     * CreateSecurityPinFragment writes its first PIN into.
     */
    private lateinit var securityViewModel: SecurityViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_confirm_security_pin, container, false)
    }

    /**
     * Digits typed on this screen only; copied into the view model's confirmPin once four are
     * entered.
     */
    private var pin = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        securityViewModel = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        NumberKeyPadView(requireView().findViewById(ViewIds.includedNumberKeyPad)).apply {
            onNumberClick = {
                if (pin.length < 4) {
                    // A fifth press is ignored by the length check. updatePin runs before the dot
                    // is filled, so on the fourth digit the match check happens first and the
                    // fourth dot lights afterwards.
                    val p = pin + it
                    pin = p
                    updatePin(p)

                    // Fill the first empty dot
                    val pinLayout: LinearLayoutCompat = requireView().findViewById(ViewIds.pinLayout)
                    val pinCount = pinLayout.childCount
                    for (i in 0 until pinCount) {
                        val v = pinLayout.getChildAt(i) as ImageView
                        if (!v.isSelected) {
                            v.isSelected = true
                            break
                        }
                    }

                }

            }
            onBackspaceClick = {
                if (pin.isNotBlank()) {
                    // Drops the last character, for example "123" becomes "12". For a single digit
                    // the range 0..-1 is empty and gives "", so updatePin clears every dot and the
                    // loop below finds none selected.
                    val p = pin.slice(0..pin.length - 2)
                    pin = p
                    updatePin(p)

                    // Clear the last filled dot
                    requireView().findViewById<LinearLayoutCompat>(ViewIds.pinLayout)?.let {
                        for (i in it.childCount - 1 downTo 0) {
                            val v = it.getChildAt(i) as ImageView
                            if (v.isSelected) {
                                v.isSelected = false
                                break
                            }
                        }
                    }

                }

            }
        }

    }

    private fun updatePin(pin: String) {
        // Runs on every change, so a mismatch message disappears at the next key press or
        // backspace.
        requireView().findViewById<TextView>(ViewIds.tvErrorMessage)?.text = ""

        if (pin.isEmpty()) {
            requireView().findViewById<LinearLayoutCompat>(ViewIds.pinLayout)?.let {
                for (i in 0 until it.childCount) {
                    val v = it.getChildAt(i) as ImageView
                    v.isSelected = false
                }
            }

        } else if (pin.length == 4) {
            securityViewModel.run {
                confirmPin = this@ConfirmSecurityPinFragment.pin
                if (this.pin == confirmPin) {
                    // Registers the observer before completeSetup so the result it posts to
                    // pinResult is received by this fragment.
                    observe(this@ConfirmSecurityPinFragment, pinResult, PinObserver(this@ConfirmSecurityPinFragment))
                    completeSetup()
                } else {
                    val message = getString(R.string.error_pins_dont_match)
                    requireView().findViewById<TextView>(ViewIds.tvErrorMessage)?.text = message
                }
            }
        }
    }

}
