/*
 * Collects the first entry of a four-digit PIN from an on-screen keypad and stores it in the
 * activity-scoped SecurityViewModel. Key presses change the fragment's pin and update the row of
 * dot images in the same way as the confirm screen. Four digits trigger navigation to the next PIN
 * step. The screen also records in the view model whether fingerprint or biometric authentication
 * can be used. Pressing back closes the activity's task instead of returning to an earlier screen.
 */
package ai.meltabex.android.security_pin

import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ai.meltabex.android.R
import androidx.activity.OnBackPressedCallback
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.ViewIds
import ai.meltabex.android.keypad.NumberKeyPadView
import shared.app.core.security.navigation.PinNavigation
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.ViewUtils

class CreateSecurityPinFragment : BaseFragment() {

    private lateinit var securityViewModel: SecurityViewModel

    /**
     * Finishes this activity and the activities below it in the task that share its affinity; does
     * nothing when the fragment is not attached.
     */
    private fun finishAffinityActivity() = activity?.finishAffinity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so back presses are only intercepted
        // while this screen is active.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAffinityActivity()
            }
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_create_security_pin, container, false)
    }

    /**
     * Holds the digits typed on this screen; it is written to the view model only when it reaches
     * four characters.
     */
    private var pin = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        securityViewModel = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        NumberKeyPadView(requireView().findViewById(ViewIds.includedNumberKeyPad)).apply {
            onNumberClick = {
                if (pin.length < 4) {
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
                    // Removes the last digit, for example "4821" becomes "482"; a single digit
                    // gives "" and updatePin then clears all dots.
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

        // A PIN was already entered: show all dots as filled
        if (securityViewModel.pin.isNotEmpty()) {
            // The layout lookup only acts as a guard; the four dots are then selected directly by
            // their own ids.
            requireView().findViewById<LinearLayoutCompat>(ViewIds.pinLayout)?.let {
                requireView().findViewById<AppCompatImageView>(ViewIds.ivPin1).isSelected = true
                requireView().findViewById<AppCompatImageView>(ViewIds.ivPin2).isSelected = true
                requireView().findViewById<AppCompatImageView>(ViewIds.ivPin3).isSelected = true
                requireView().findViewById<AppCompatImageView>(ViewIds.ivPin4).isSelected = true
            }
        }

        // Stored in the shared view model so later PIN steps can read it without querying the
        // hardware again.
        securityViewModel.biometricAvailable = isBiometricAvailable()

    }

    private fun isBiometricAvailable(): Boolean {
        // Check to see if the fingerprint hardware is available with at least one fingerprint registered
        val fingerprintDetected = when {
            // From Android Q the platform BiometricManager answers directly. Older versions map
            // the FingerprintManagerCompat checks onto the same BiometricManager codes, so a
            // single comparison below handles both branches.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                requireContext().getSystemService(BiometricManager::class.java).canAuthenticate()
            }
            else -> {
                val fingerprintManager = FingerprintManagerCompat.from(requireContext())
                when {
                    // Hardware is checked before enrolment. A device with a sensor but no enrolled
                    // fingerprint yields BIOMETRIC_ERROR_NONE_ENROLLED, and the method returns
                    // false.
                    !fingerprintManager.isHardwareDetected() -> BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                    !fingerprintManager.hasEnrolledFingerprints() -> BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                    else -> BiometricManager.BIOMETRIC_SUCCESS
                }
            }
        }

        // If the fingerprint hardware not available then it cannot be used for authentication
        if (fingerprintDetected != BiometricManager.BIOMETRIC_SUCCESS) {
            return false
        }
        return true
    }

    private fun updatePin(pin: String) {

        if (pin.isEmpty()) {
            requireView().findViewById<LinearLayoutCompat>(ViewIds.pinLayout)?.let {
                for (i in 0 until it.childCount) {
                    val v = it.getChildAt(i) as ImageView
                    v.isSelected = false
                }
            }

        } else if (pin.length == 4) {
            securityViewModel.run {
                // Inside run, this.pin is the view model's field, while the qualified reference is
                // the four digits typed on this screen.
                this.pin = this@CreateSecurityPinFragment.pin

                // Navigation only happens while this fragment is still the current destination, so
                // the action is never launched from a screen the navigation controller has already
                // left.
                if (ViewUtils.isCurrentDestination(this@CreateSecurityPinFragment, R.id.createSecurityPinFragment)) {
                    navController().navigate(PinNavigation.toNext())
                }
            }
        }
    }

}
