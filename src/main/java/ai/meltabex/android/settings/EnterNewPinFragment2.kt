/*
 * Collects the new PIN, the first step of a PIN change. Four keypad digits are mirrored as
 * selected dots. updatePin rejects a PIN equal to the current one; otherwise it stores the PIN in
 * the shared SecurityViewModel and navigates to the confirmation step. Back presses go to
 * handleBackNavigation, which either clears all in-progress PIN values and leaves the flow or just
 * navigates up. onResume replays a saved new PIN and sets skipPinCheck so the replay does not
 * navigate forward again.
 */
package ai.meltabex.android.settings

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.keypad.NumberKeyPadView
import core.app.common.pin.NewPinDirections
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.account.security.SecurityViewModel

class EnterNewPinFragment2 : BaseFragment() {
    var enteredPin = ""
    // Set while a saved new PIN is restored, so the restore skips the check
    var skipPinCheck = false
    private lateinit var securityViewModel: SecurityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as its lifecycle owner, so the dispatcher
        // stops using it once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackNavigation()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enter_new_pin, container, false)
    }

    override fun onResume() {
        super.onResume()
        val newPin = securityViewModel.newPin()
        if (newPin.isNotEmpty()) {
            // Setting the flag just before updatePin lets the four-digit branch consume it instead
            // of navigating to confirmation again. For example, returning with a saved "5678"
            // shows the entry and stays on this screen.
            skipPinCheck = true
            updatePin(securityViewModel.newPin())
            val pinLayout = requireView().findViewById<ViewGroup>(R.id.pinLayout)
            pinLayout?.run {
                (0..childCount - 1).forEach {
                    val view = getChildAt(it) as ImageView
                    view.isSelected = true
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        securityViewModel =
            ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        requireView().findViewById<Toolbar>(R.id.toolbar3).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        NumberKeyPadView(requireView().findViewById(R.id.includedNumberKeyPad)).apply {
            // Digits are accepted only while fewer than four are entered, and each selects the
            // first unselected dot, so dots fill left to right.
            onNumberClick = { digit: Int ->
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
            // This removes the last digit and unselects the rightmost selected dot.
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

    private fun handleBackNavigation() {
        // When this screen is the current destination, all three stored PIN values are cleared
        // before leaving, so a later PIN change starts empty.
        if (ViewUtils.isCurrentDestination(this, R.id.enterNewPinFragment22)) {
            securityViewModel.setNewPin("")
            securityViewModel.setConfirmPinInput("")
            securityViewModel.setConfirmedPin("")
            navController().navigate(
                NewPinDirections.actionExitNewPin()
            )
        } else {
            // In any other destination, back only moves up one step and stored values are kept.
            navController().navigateUp()
        }
    }

    private fun updatePin(pin: String) {
        enteredPin = pin
        if (enteredPin.isEmpty()) {
            val pinLayout = requireView().findViewById<ViewGroup>(R.id.pinLayout)
            pinLayout?.run {
                (0 until childCount).forEach {
                    val view = getChildAt(it) as ImageView
                    view.isSelected = false
                }
            }
        } else if (enteredPin.length == 4) {
            // The flag is used once and then reset, so the next four-digit entry the user types is
            // checked normally.
            if (skipPinCheck) {
                skipPinCheck = false
            } else
                if (enteredPin == securityViewModel.currentPin())
                    // A PIN equal to the current one is reported and not stored, and the user
                    // stays here.
                    ViewUtils.showError(this, R.string.error_entered_pin_same_as_current_pin)
                else {
                    // The PIN is stored before navigating, so the confirmation screen can compare
                    // against it.
                    securityViewModel.setNewPin(enteredPin)
                    navController().navigate(
                        NewPinDirections.actionConfirmNewPin()
                    )
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
