/*
 * Checks a second entry of a new four-digit PIN against the one held in the activity-scoped
 * SecurityViewModel and asks the view model to save it when they match. Keypad callbacks build the
 * local pin one digit at a time. Every change goes through updatePin, and a row of ImageView dots
 * shows the pin's length through their selected state. Once four digits are present, updatePin
 * either shows an error in tvErrorMessage or stores the PIN and observes the update result.
 */
package ai.meltabex.android.account.security

import ai.meltabex.android.R
import ai.meltabex.android.onboarding.ValidateUserCallback
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.lifecycle.ViewModelProviders
import com.app.core.account.security.PinUpdateObserver
import com.app.core.account.security.SecurityViewModel
import com.app.core.base.BaseFragment
import com.app.core.extensions.getDrawableImage
import com.app.core.extensions.observeOnce
import com.app.core.keypad.NumberKeyPadView
import kotlinx.android.synthetic.main.fragment_confirm_new_pin.*

/**
 *
 * This fragment contains logic to validate the confirm pin entered by
 * the user.
 *
 * If the PIN & confirm PIN match, it saves the PIN.
 *
 */
class ConfirmNewPinFragment : BaseFragment() {

    private lateinit var securityViewModel: SecurityViewModel
    // Digits entered so far on this screen, from zero to four characters long.
    private var pin: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ValidateUserCallback) {
            val callback: ValidateUserCallback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_new_pin, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Restores a confirmation that was partly typed before. A restored four-digit value goes
        // through the same match check in updatePin as typed input.
        if (securityViewModel.getConfirmPinInProgress().isNotEmpty()) {
            updatePin(securityViewModel.getConfirmPinInProgress())
            // Selects one dot per restored digit; for example, a pin of "12" selects the first two
            // dots and clears the rest.
            pinLayout?.children?.forEachIndexed { i, v -> (v as ImageView).isSelected = i < pin.length }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment reads the new PIN that the entry screen stored
        // in the same view model instance.
        val vm = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        toolbar3.navigationIcon = toolbar3.getDrawableImage(R.drawable.ic_arrow_back_grey)
        toolbar3.setNavigationOnClickListener { requireActivity().onBackPressed() }

        val keyPad = NumberKeyPadView(includedNumberKeyPad)
        keyPad.onDigit = {
            with(pin) {
                if (length < 4) {
                    // updatePin runs before the dot is marked, so typing the fourth digit (for
                    // example "123" plus 4) runs the check before the last dot is filled.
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
                    // When this removes the only digit, updatePin has already cleared every dot,
                    // so the loop below finds nothing selected and changes nothing.
                    updatePin(this.dropLast(1))
                    pinLayout?.let { pl ->
                        pl.children.toList().reversed().forEach { v ->
                            (v as ImageView).let { iv ->
                                if (iv.isSelected) {
                                    iv.isSelected = false
                                    // Leaves the whole callback after clearing the rightmost
                                    // selected dot, so each delete clears exactly one dot.
                                    return@onDelete
                                }
                            }
                        }
                    }
                }
            }
        }

        // Assigned after the keypad is wired, which works because the callbacks read this field
        // only when a key is pressed.
        securityViewModel = vm
    }

    private fun showErrorMessage(@StringRes messageStringResId: Int) {
        val message: String = getString(messageStringResId)
        tvErrorMessage?.text = message
    }

    private fun updatePin(newPin: String) {
        pin = newPin
        // Every change of the pin clears the previous error, so a message stays only until the
        // next key press.
        tvErrorMessage?.text = ""
        if (newPin.isEmpty()) {
            pinLayout?.children?.let { views ->
                for (i in 0 until views.count()) {
                    (views.elementAt(i) as ImageView).isSelected = false
                }
            }
        } else if (newPin.length == 4) {
            // Rejects the new PIN when it equals the saved one, before the two entries are
            // compared.
            if (securityViewModel.getNewPin() == securityViewModel.getSavedPin()) {
                showErrorMessage(R.string.error_entered_pin_same_as_current_pin)
            } else {
                // The new PIN stored by the previous screen must equal the four digits typed here;
                // for example, "1234" against "1243" shows the mismatch error.
                if (securityViewModel.getNewPin() != pin)
                    showErrorMessage(R.string.error_entered_pins_dont_match)
                else {
                    // savePin is called without arguments, so the value to save is set first.
                    securityViewModel.setPinToSave(pin)
                    securityViewModel.savePin()
                    // The result of the save is handled by a PinUpdateObserver registered through
                    // observeOnce on pinUpdateResult.
                    observeOnce(
                        this,
                        securityViewModel.pinUpdateResult(),
                        PinUpdateObserver(this)
                    )
                }
            }
        }
    }
}
