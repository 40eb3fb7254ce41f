/*
 * Confirms the new PIN. A keypad feeds digits into a four-place entry, and each digit is mirrored
 * by selecting an ImageView dot in the pin layout. Every change goes through updatePin, which
 * stores the text, clears the error line and, at four digits, compares the entry with the new PIN
 * held in the activity-scoped SecurityViewModel. On a match it records the confirmed PIN, submits
 * it and observes the change result. securityViewModel is assigned in onViewCreated, which runs
 * before onResume reads it.
 */
package ai.meltabex.android.settings

import ai.meltabex.android.R
import ai.meltabex.android.onboarding.ValidateUserCallback
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.keypad.NumberKeyPadView
import core.app.common.pin.NewPinChangedObserver
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.account.security.SecurityViewModel

class ConfirmNewPinFragment2 : BaseFragment() {
    var enteredPin = ""
    private lateinit var securityViewModel: SecurityViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ValidateUserCallback) {
            val callback: ValidateUserCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_new_pin, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This restores a confirmation typed earlier and kept in the view model. An empty value
        // leaves the screen as freshly inflated.
        if (securityViewModel.confirmPinInput().isNotEmpty()) {
            updatePin(securityViewModel.confirmPinInput())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the activity, so this screen sees the new PIN and current
        // PIN set by the entry screen.
        securityViewModel =
            ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        requireView().findViewById<Toolbar>(R.id.toolbar3).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        NumberKeyPadView(requireView().findViewById(R.id.includedNumberKeyPad)).apply {
            // Digits are accepted only while fewer than four are entered. The first unselected dot
            // is then selected, so dots fill left to right: after "12", two dots are lit and the
            // next digit lights the third.
            onNumberClick = { digit ->
                if (enteredPin.length < 4) {
                    updatePin(enteredPin + digit)
                    val pinLayout = requireView().findViewById<ViewGroup>(R.id.pinLayout)
                    pinLayout?.run {
                        (0..childCount).forEach {
                            val view = getChildAt(it) as ImageView
                            if (!view.isSelected) {
                                view.isSelected = true
                                return@run
                            }
                        }
                    }
                }
            }
            // This drops the last character and unselects the last selected dot, scanning from the
            // end so dots empty right to left.
            onBackspaceClick = {
                if (enteredPin.isNotBlank()) {
                    updatePin(enteredPin.substring(0, enteredPin.length - 1))
                    val pinLayout = requireView().findViewById<ViewGroup>(R.id.pinLayout)
                    pinLayout?.run {
                        (childCount - 1 downTo 0).forEach { index ->
                            val view = getChildAt(index) as ImageView
                            if (view.isSelected) {
                                view.isSelected = false
                                return@run
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showError(messageStringResId: Int) {
        val string = getString(messageStringResId)
        requireView().findViewById<TextView>(R.id.tvErrorMessage)?.text = string
    }

    private fun updatePin(pin: String) {
        enteredPin = pin
        // Any edit clears the previous error, so a message stays only until the user changes the
        // entry.
        requireView().findViewById<TextView>(R.id.tvErrorMessage)?.text = ""
        if (enteredPin.isEmpty()) {
            val pinLayout = requireView().findViewById<ViewGroup>(R.id.pinLayout)
            pinLayout?.run {
                (0 until childCount).forEach {
                    val view = getChildAt(it) as ImageView
                    view.isSelected = false
                }
            }
        } else if (enteredPin.length == 4) {
            // The new PIN is first checked against the current PIN, and only then against the
            // entry. For example, a new PIN of "1234" with "1243" typed reports that the PINs
            // don't match.
            if (securityViewModel.newPin() == securityViewModel.currentPin()
            ) {
                showError(R.string.error_entered_pin_same_as_current_pin)
            } else if (securityViewModel.newPin() != enteredPin) {
                showError(R.string.error_entered_pins_dont_match)
            } else {
                // The confirmed value is stored before submitting, so the submission has it
                // available.
                securityViewModel.setConfirmedPin(enteredPin)
                securityViewModel.submitNewPin()
                // The change result is observed only after a successful match, with this fragment
                // passed to NewPinChangedObserver.
                ViewUtils.observe(this, securityViewModel.pinChangeResult(), NewPinChangedObserver(this))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
