/*
 * Second step of PIN setup: it collects four digits from a number keypad, shows how many have been
 * typed with a row of dot images, and checks the result against the PIN stored earlier in the
 * activity-scoped SecurityViewModel. Each digit or backspace goes through setPin, which clears the
 * error text, updates enteredPin and, at four digits, stores the confirmed PIN. A match schedules
 * a delayed navigation and a mismatch shows an error. The setPin method and the delayed callback
 * share navigationScheduled, so only one navigation is pending at a time.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.keypad.NumberKeyPadView
import ai.meltabex.android.util.onDelayed
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

class ConfirmSecurityPinFragment2 : BaseFragment() {

    /**
     * Digits typed so far; only setPin assigns it, and the number handler stops appending once it
     * holds four characters.
     */
    private var enteredPin = ""

    /**
     * True from when a matching PIN schedules navigation until the delayed callback runs; while
     * true, a fourth digit neither schedules again nor shows the mismatch error.
     */
    private var navigationScheduled = false

    private lateinit var securityViewModel: SecurityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_confirm_security_pin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar3).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        // Scoped to the activity, so the PIN saved by the create step is readable here.
        securityViewModel = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        NumberKeyPadView(requireView().findViewById(R.id.includedNumberKeyPad)).apply {
            onNumberClick = { number ->
                if (enteredPin.length < 4) {
                    // setPin runs before the dot is filled, so on the fourth digit the comparison
                    // and any scheduling happen first.
                    setPin((enteredPin + number.toString()))

                    val pinLayout = requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)
                    // Fill the first empty pin dot
                    for (i in 0..pinLayout.childCount) {
                        val imageView = pinLayout.getChildAt(i) as ImageView
                        if (!imageView.isSelected) {
                            imageView.isSelected = true
                            break
                        }
                    }
                }
            }
            onBackspaceClick = {
                if (enteredPin.isNotBlank()) {
                    // Drops the last character, e.g. "123" becomes "12"; from "1" the range 0..-1
                    // is empty, so setPin gets "" and clears every dot, and the loop below then
                    // finds none selected.
                    setPin(enteredPin.slice(0..enteredPin.length - 2))
                    val pinLayout = requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)
                    if (pinLayout != null) {
                        // Clear the last filled pin dot
                        var i = pinLayout.childCount - 1
                        while (i >= 0) {
                            val imageView = pinLayout.getChildAt(i) as ImageView
                            if (imageView.isSelected) {
                                imageView.isSelected = false
                                break
                            }
                            i--
                        }
                    }
                }
            }
        }
    }

    private fun setPin(pin: String) {
        requireView().findViewById<TextView>(R.id.tvErrorMessage)?.text = ""
        enteredPin = pin
        when {
            pin.isEmpty() -> {
                requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)?.let {
                    for (i in 0..it.childCount - 1) {
                        (it.getChildAt(i) as ImageView).isSelected = false
                    }
                }
            }
            pin.length == 4 -> {
                securityViewModel.setConfirmedPin(enteredPin)
                // Navigation is scheduled only on a match with none already pending;
                // onPinConfirmed is called right after scheduling, before the delay has passed.
                if (securityViewModel.getCreatedPin() == securityViewModel.getConfirmedPin() && !navigationScheduled) {
                    navigationScheduled = true
                    onDelayed(securityViewModel.getNavigationDelay()) {
                        navigationScheduled = false
                        // The delay can outlast this fragment, so navigation is skipped once it is
                        // detached or its view is gone.
                        if (isAdded && view != null) {
                            navController().navigate(ConfirmSecurityPinFragmentDirections.startCreateSecurityPinFlow())
                        }
                    }
                    securityViewModel.onPinConfirmed()
                } else if (!navigationScheduled) {
                    val message = getString(R.string.error_pins_dont_match)
                    requireView().findViewById<TextView>(R.id.tvErrorMessage)?.text = message
                }
            }
        }
    }
}
