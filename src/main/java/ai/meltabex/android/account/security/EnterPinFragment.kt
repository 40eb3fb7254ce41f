/*
 * Collects a four-digit PIN from an on-screen keypad, shows how many digits are entered with a row
 * of indicator images, and sends the PIN for checking through the activity-scoped
 * SecurityViewModel. onActivityCreated wires up the keypad callbacks and the observers for the
 * forgot-PIN and verify-PIN states. Every change to the digits goes through updatePin, which
 * clears the indicators when the PIN is empty and starts verification at four digits. onResume
 * restores a PIN saved in the view model and sets skipPinCheck so that the restored PIN is not
 * verified again.
 */
package ai.meltabex.android.account.security

import ai.meltabex.android.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import core.app.shared.account.security.PinStateHandler
import core.app.shared.account.security.PinVerificationHandler
import core.app.shared.account.security.SecurityViewModel
import core.app.shared.data.resource.Resource
import core.app.shared.extensions.observe
import core.app.shared.ui.BaseFragment
import core.app.shared.widget.NumberKeyPadView

import kotlinx.android.synthetic.main.fragment_enter_pin.*

class EnterPinFragment : BaseFragment() {

    // Lateinit and assigned only at the end of onActivityCreated, so onResume and the keypad
    // callbacks depend on that method having run first.
    lateinit var securityViewModel: SecurityViewModel
    private var enteredPin = ""

    // Set when the pin is restored from the view model, so the restored pin is not verified again
    private var skipPinCheck = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the other fragments of the same activity share this view
        // model instance.
        val vm =
            ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        btnForgotPin.setOnClickListener {
            securityViewModel.requestForgotPinOtp()
        }

        observe(vm.forgotPinState(), PinStateObserver(vm, this))
        observe(vm.verifyPinState(), PinVerificationHandler(this))

        val numberKeyPad = NumberKeyPadView(includedNumberKeyPad)
        // Appends the pressed digit only while fewer than four are entered, then selects the first
        // unselected indicator so the count of selected images follows the PIN length. For
        // example, with "12" entered, pressing 3 gives "123" and selects the third image.
        numberKeyPad.onNumberClick = {
            if (enteredPin.length < 4) {
                updatePin(enteredPin + it.toString())

                val linearLayout: ViewGroup = pinLayout
                for (i in 0..linearLayout.childCount) {
                    val imageView = linearLayout.getChildAt(i) as ImageView
                    if (!imageView.isSelected) {
                        imageView.isSelected = true
                        break
                    }
                }
            }
        }
        // Does nothing when the PIN is blank. Otherwise it drops the last digit and scans the
        // indicators from the end, deselecting the last selected one.
        numberKeyPad.onDeleteClick = {
            if (enteredPin.isNotBlank()) {
                updatePin(enteredPin.slice(0..enteredPin.length - 2))

                pinLayout?.let { linearLayout ->
                    for (i in linearLayout.childCount - 1 downTo 0) {
                        val imageView = linearLayout.getChildAt(i) as ImageView
                        if (imageView.isSelected) {
                            imageView.isSelected = false
                            break
                        }
                    }
                }
            }
        }

        securityViewModel = vm
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_pin, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Marks every indicator as selected for the restored PIN. If the PIN has four digits,
        // skipPinCheck makes updatePin skip verifying it.
        if (securityViewModel.savedPin().isNotEmpty()) {
            skipPinCheck = true
            updatePin(securityViewModel.savedPin())
            pinLayout?.let { linearLayout ->
                for (i in 0..linearLayout.childCount - 1) {
                    (linearLayout.getChildAt(i) as ImageView).isSelected = true
                }
            }
        }
    }

    fun updatePin(pin: String) {
        enteredPin = pin
        if (enteredPin.isEmpty()) {
            pinLayout?.let { linearLayout ->
                for (i in 0..linearLayout.childCount - 1) {
                    (linearLayout.getChildAt(i) as ImageView).isSelected = false
                }
            }
        } else if (enteredPin.length == 4) {
            // The flag is consumed once, so only the restored PIN skips verification and
            // four-digit PINs entered later are verified.
            if (skipPinCheck) {
                skipPinCheck = false
            } else {
                securityViewModel.verifyPin(enteredPin)
            }
        }
    }

    class PinStateObserver(
        val viewModel: SecurityViewModel,
        val fragment: EnterPinFragment
    ) : (Resource<*>?) -> Unit {
        override fun invoke(resource: Resource<*>?) {
            // The handler receives this observer, which gives it access to the view model and the
            // fragment.
            resource?.handle(PinStateHandler(this))
        }

    }

}
