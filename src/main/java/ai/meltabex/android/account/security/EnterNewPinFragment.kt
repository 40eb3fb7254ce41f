/*
 * Takes the first entry of a new four-digit PIN and rejects it if it equals the current PIN.
 * Otherwise it stores the PIN in the activity-scoped SecurityViewModel and moves on to the
 * confirmation screen. Keypad callbacks change the local pin only through updatePin, which keeps
 * the row of ImageView dots in step and runs the check once four digits exist. When onResume
 * restores a stored PIN, it sets ignoreNextPinInput so that showing it again does not trigger
 * navigation. Back presses from the system or the toolbar arrow go through handleBack, which
 * clears the PIN state in the view model before leaving.
 */
package ai.meltabex.android.account.security

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.children
import androidx.lifecycle.ViewModelProviders
import com.app.core.account.security.NewPinDirections
import com.app.core.account.security.SecurityViewModel
import com.app.core.base.BaseFragment
import com.app.core.extensions.getDrawableImage
import com.app.core.extensions.isDestinationCurrent
import com.app.core.extensions.showError
import com.app.core.keypad.NumberKeyPadView
import kotlinx.android.synthetic.main.fragment_enter_new_pin.*

/**
 *
 * This fragment contains logic to validate the new PIN entered by the
 * user and keep it in the view model.
 */
class EnterNewPinFragment : BaseFragment() {

    private lateinit var securityViewModel: SecurityViewModel
    // Digits typed on this screen, from zero to four characters long.
    private var pin: String = ""
    // Set when a PIN is restored in onResume, so the restore does not run validation again
    private var ignoreNextPinInput = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBack()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_new_pin, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (securityViewModel.getNewPin().isNotEmpty()) {
            // Must be set before updatePin runs. updatePin consumes the flag when it sees the
            // restored four-digit PIN, instead of navigating to the confirmation screen again.
            ignoreNextPinInput = true
            updatePin(securityViewModel.getNewPin())
            // Selects every dot, since a stored new PIN is a complete entry.
            pinLayout?.let { pl ->
                for (i in 0 until pl.childCount) {
                    (pl.getChildAt(i) as ImageView).isSelected = true
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shared with the confirmation fragment through the activity scope, which is how the PIN
        // stored with setNewPin reaches that screen.
        val vm = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        toolbar3.navigationIcon = toolbar3.getDrawableImage(R.drawable.ic_arrow_back_grey)
        toolbar3.setNavigationOnClickListener { requireActivity().onBackPressed() }

        val keyPad = NumberKeyPadView(includedNumberKeyPad)
        keyPad.onDigit = {
            with(pin) {
                if (length < 4) {
                    // updatePin runs before the dot is marked, so the fourth digit can navigate
                    // away within this same call.
                    updatePin(this + it.toString())
                    // Mark the first dot that is not selected yet
                    pinLayout.let { pl ->
                        for (i in 0..pl.childCount) {
                            val iv = pl.getChildAt(i) as ImageView
                            if (!iv.isSelected) {
                                iv.isSelected = true
                                break
                            }
                        }
                    }
                }
            }
        }
        keyPad.onDelete = onDelete@{
            with(pin) {
                if (this.isNotBlank()) {
                    // If the pin becomes empty, updatePin has already cleared all dots, and the
                    // loop below changes nothing.
                    updatePin(this.dropLast(1))
                    pinLayout?.let { pl ->
                        pl.children.toList().reversed().forEach { v ->
                            (v as ImageView).let { iv ->
                                if (iv.isSelected) {
                                    iv.isSelected = false
                                    // Ends the callback after clearing the rightmost selected dot,
                                    // so each delete clears exactly one dot.
                                    return@onDelete
                                }
                            }
                        }
                    }
                }
            }
        }

        // Assigned last, which works because the keypad callbacks and onResume read this field
        // only after this point.
        securityViewModel = vm
    }

    // The toolbar arrow calls the activity's onBackPressed, which reaches this method through the
    // callback registered in onCreate.
    private fun handleBack() {
        // On the enterNewPinFragment destination, all three PIN values are reset to empty so a
        // later visit starts fresh, and navigation goes to the security screen. On any other
        // destination the back stack is simply popped.
        if (isDestinationCurrent(R.id.enterNewPinFragment)) {
            securityViewModel.setNewPin("")
            securityViewModel.setConfirmPinInProgress("")
            securityViewModel.setPinToSave("")
            navController().navigate(R.id.action_enterNewPinFragment_to_destSecurityFragment, null, null)
        } else {
            navController().popBackStack()
        }
    }

    private fun updatePin(newPin: String) {
        pin = newPin
        // An empty pin, for example after the last delete, deselects every dot.
        if (newPin.isEmpty()) {
            pinLayout?.let { p ->
                for (i in 0 until p.childCount) {
                    (p.getChildAt(i) as ImageView).isSelected = false
                }
            }
        } else if (newPin.length == 4) {
            // For a restored PIN, the flag is cleared and processing stops here, so only typed
            // input is validated.
            if (ignoreNextPinInput)
                ignoreNextPinInput = false
            else {
                // The new PIN must differ from the one returned by getCurrentPin; otherwise an
                // error is shown and the user stays on this screen.
                if (pin == securityViewModel.getCurrentPin()) {
                    showError(
                        this,
                        R.string.error_entered_pin_same_as_current_pin
                    )
                } else {
                    // Stored before navigating so the confirmation screen can compare its entry
                    // against it.
                    securityViewModel.setNewPin(pin)
                    // The route taken depends on which of the two destination ids is current; each
                    // check is made separately.
                    if (isDestinationCurrent(R.id.enterNewPinFragment))
                        navController().navigate(R.id.action_enterNewPinFragment_to_confirmNewPinFragment, null, null)
                    if (isDestinationCurrent(R.id.enterNewPinFragment2))
                        navController().navigate(NewPinDirections.toConfirmNewPin())
                }
            }
        }
    }
}
