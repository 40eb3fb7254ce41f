/*
 * First step of PIN setup: it collects four digits from a number keypad and fills one dot per
 * digit. When the fourth digit arrives, it stores the PIN in the activity-scoped SecurityViewModel
 * and opens the confirmation step. On view creation it also shows all dots filled if a PIN is
 * already stored, and it records in the view model whether biometric authentication is usable. A
 * back-press callback registered in onCreate makes back, including the toolbar arrow that routes
 * through the activity's back dispatcher, close the activity's task stack instead of popping this
 * screen.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.keypad.NumberKeyPadView
import ai.meltabex.android.pin.SecurityPinDirections
import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProviders

class CreateSecurityPinFragment2 : BaseFragment() {

    /**
     * Digits typed so far; the number handler stops appending at four.
     */
    private var enteredPin = ""

    private lateinit var securityViewModel: SecurityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_create_security_pin, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so it intercepts back only while the
        // fragment is at least started. finishAffinity finishes this activity and the activities
        // below it in the task that share its affinity.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishActivity()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope lets the confirm step read the PIN saved here.
        securityViewModel = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)
        requireView().findViewById<Toolbar>(R.id.toolbar3).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        NumberKeyPadView(requireView().findViewById(R.id.includedNumberKeyPad)).apply {
            onNumberClick = { number ->
                if (enteredPin.length < 4) {
                    // setPin runs before the dot is filled; on the fourth digit it has already
                    // started navigation to the confirm screen.
                    setPin((enteredPin + number.toString()))
                    val pinLayout =
                        requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)
                    // Fill the first empty pin dot
                    for (i in 0 until pinLayout.childCount) {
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
                    // Drops the last character; from a single digit the slice is empty, so setPin
                    // clears every dot before this loop runs.
                    setPin(enteredPin.slice(0..enteredPin.length - 2))
                    val pinLayout =
                        requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)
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

        // A pin already exists: show all pin dots as filled
        if (securityViewModel.getCreatedPin().isNotEmpty()) {
            // Only the four dot views are marked; enteredPin is left as it is.
            requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)?.run {
                requireView().findViewById<AppCompatImageView>(R.id.ivPin1).isSelected = true
                requireView().findViewById<AppCompatImageView>(R.id.ivPin2).isSelected = true
                requireView().findViewById<AppCompatImageView>(R.id.ivPin3).isSelected = true
                requireView().findViewById<AppCompatImageView>(R.id.ivPin4).isSelected = true
            }

        }

        val context = requireContext()
        // BiometricManager.canAuthenticate exists from API 29. Older devices map
        // FingerprintManagerCompat state onto the same result constants, so both branches give a
        // comparable Int.
        val biometricStatus = if (Build.VERSION.SDK_INT >= 29) {
            context.getSystemService(BiometricManager::class.java).canAuthenticate()
        } else {
            val fingerprintManager = FingerprintManagerCompat.from(context)
            when {
                !fingerprintManager.isHardwareDetected -> BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                !fingerprintManager.hasEnrolledFingerprints() -> BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                else -> BiometricManager.BIOMETRIC_SUCCESS
            }
        }
        // Only BIOMETRIC_SUCCESS counts as available; no hardware, nothing enrolled or any other
        // code stores false.
        securityViewModel.setBiometricAvailable(biometricStatus == BiometricManager.BIOMETRIC_SUCCESS)
    }

    private fun setPin(pin: String) {
        enteredPin = pin
        when {
            // Reached when backspace removes the only digit; every dot is cleared.
            pin.isEmpty() -> {
                requireView().findViewById<LinearLayoutCompat>(R.id.pinLayout)?.let {
                    for (i in 0..it.childCount - 1) {
                        (it.getChildAt(i) as ImageView).isSelected = false
                    }
                }
            }
            // Each time four digits are reached, the PIN goes to setCreatedPin and the confirm
            // screen is opened, with no further check here.
            pin.length == 4 -> {
                securityViewModel.setCreatedPin(enteredPin)
                navController().navigate(SecurityPinDirections.startConfirmingSecurityPin())
            }
        }
    }

    private fun finishActivity() {
        activity?.finishAffinity()
    }
}
