/*
 * Shows an app PIN screen, or a fingerprint prompt in its place when biometrics are enabled and
 * the device can use them. Keypad digits and backspaces go through updatePin, which keeps
 * enteredPin in step with the ticked check boxes in appPinNodeContainer. Once the PIN is as long
 * as the number of boxes, updatePin observes pinValidationResult and calls validatePin on the
 * activity-scoped SecurityViewModel. Validation results and the usePinEntry flag come back through
 * LiveData observers, and showPinEntry switches the layout from the fingerprint message to the
 * boxes and keypad.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.show
import ai.meltabex.android.util.visibleOrGone
import ai.meltabex.android.keypad.NumberKeyPadView
import ai.meltabex.android.data.network.Resource
import app.main.core.onboarding.EnableBiometricClickListener
import app.main.core.onboarding.PinValidationCallback
import app.main.core.onboarding.ValidationResultCallback

class ValidateAppPinFragment : BaseFragment() {

    /**
     * Set only in onAttach when the host activity implements ValidateUserCallback; otherwise it
     * stays uninitialised and reading it throws.
     */
    lateinit var validateUserCallback: ValidateUserCallback
    /**
     * Scoped to the activity, so fragments of the same activity that ask for SecurityViewModel get
     * this same instance.
     */
    lateinit var securityViewModel: SecurityViewModel

    /**
     * Digits entered so far; its length should equal the number of ticked boxes in
     * appPinNodeContainer.
     */
    var enteredPin = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstance: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_validate_app_pin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_validate_app_pin)
        // The listener uses securityViewModel, which is assigned further down; this works because
        // the lambda only runs on a menu click, after onActivityCreated has finished.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_forgot_pin -> {
                    securityViewModel.forgotPin()
                    true
                }
                else -> false
            }
        }

        securityViewModel = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        // Only a true value switches to PIN entry; false or null leave the current layout as it
        // is.
        observe(securityViewModel.usePinEntry()) { showPin ->
            if (showPin == true) {
                showPinEntry()
            }
        }

        // Each validationResult emission goes to ValidationObserver, which hands it to
        // Resource.handle with a ValidationResultCallback.
        observe(
            securityViewModel.validationResult(),
            ValidationObserver(
            securityViewModel,
            this@ValidateAppPinFragment
        ))

        val numberKeyPadView = NumberKeyPadView(requireView().findViewById(R.id.includedNumberKeyPad))
        // Digits are ignored once the PIN fills every box: with four boxes a fifth digit does
        // nothing, and with no container the count is 0, so every digit is ignored.
        numberKeyPadView.onNumberClick = { digit ->
            val checkBoxCount = requireView().findViewById<LinearLayoutCompat>(R.id.appPinNodeContainer)?.childCount?:0
            if (enteredPin.length < checkBoxCount) {
                // The PIN is updated before the box is ticked, so for the last digit validatePin
                // is called before the last box shows as checked.
                updatePin(enteredPin.plus(digit))

                requireView().findViewById<LinearLayoutCompat>(R.id.appPinNodeContainer)?.let { groups ->
                    for (childIndex in 0..groups.childCount) {
                        val box = groups.getChildAt(childIndex) as CheckBox?

                        if (box?.isChecked == false) {
                            box.isChecked = true
                            break
                        }
                    }
                }
            }
        }

        // Backspace on an empty PIN does nothing; otherwise "123" becomes "12" and the rightmost
        // ticked box is cleared.
        numberKeyPadView.onBackspaceClick = {
            if (enteredPin.isNotBlank()) {
                updatePin(enteredPin.substring(0, enteredPin.length  - 1))

                requireView().findViewById<LinearLayoutCompat>(R.id.appPinNodeContainer)?.let { groups ->
                    for (childIndex in (groups.childCount - 1) downTo 0) {
                        val box = groups.getChildAt(childIndex) as CheckBox
                        if (box.isChecked) {
                            box.isChecked = false
                            break
                        }
                    }
                }
            }
        }


        // Device capability is checked only when biometrics are enabled in the view model;
        // otherwise the PIN pad is shown at once.
        if (securityViewModel.isBiometricEnabled()) {
            val context = requireView().findViewById<Toolbar>(R.id.toolbar).context
            var biometricManager: BiometricManager? = null
            var fingerprintManager: FingerprintManagerCompat? = null
            if (Build.VERSION.SDK_INT >= 29) {
                biometricManager = context.getSystemService(BiometricManager::class.java)
            } else {
                fingerprintManager = FingerprintManagerCompat.from(context)
            }
            // Below API 29 the fingerprint state is mapped onto the BiometricManager result codes
            val canAuthenticate = when {
                // On API 29 and above the platform manager answers directly.
                Build.VERSION.SDK_INT >= 29 -> biometricManager!!.canAuthenticate()
                !fingerprintManager!!.isHardwareDetected -> BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                !fingerprintManager.hasEnrolledFingerprints() -> BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                else -> BiometricManager.BIOMETRIC_SUCCESS
            }
            // Only BIOMETRIC_SUCCESS shows the fingerprint message; any other code, such as no
            // hardware or nothing enrolled, falls back to PIN entry.
            when (canAuthenticate) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    // The toggle button gets an EnableBiometricClickListener bound to this
                    // fragment.
                    requireView().findViewById<Button>(R.id.btnEnterMeltabexPinToggle)?.let { button ->
                        button.setOnClickListener(
                            EnableBiometricClickListener(
                                this@ValidateAppPinFragment
                            )
                        )
                    }
                    requireView().findViewById<LinearLayoutCompat>(R.id.llytFingerprintMessageContainer)?.show()
                    requireView().findViewById<LinearLayoutCompat>(R.id.llytCodeNodesContainer)?.hide()
                    requireView().findViewById<View>(R.id.includedNumberKeyPad)?.hide()
                }
                else -> {
                    showPinEntry()
                }
            }
        } else {
            showPinEntry()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ValidateUserCallback) {
            validateUserCallback = context
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)

        // Back press finishes the whole host activity with its exit transition instead of popping
        // this fragment; the callback is owned by the fragment, so it is removed when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFinishAfterTransition()
            }
        })
    }

    /**
     * Uses the nullable view, so calling it after the view is gone does nothing; it reverses the
     * three visibility changes of the biometric branch.
     */
    fun showPinEntry() {
        view?.findViewById<LinearLayoutCompat>(R.id.llytFingerprintMessageContainer)?.hide()
        view?.findViewById<LinearLayoutCompat>(R.id.llytCodeNodesContainer)?.show()
        view?.findViewById<View>(R.id.includedNumberKeyPad)?.show()
    }

    /**
     * Clears the error message and stores the PIN; an empty PIN unticks every box, a full-length
     * PIN starts validation, and other lengths only update enteredPin.
     */
    fun updatePin(newPin: String) {
        view?.findViewById<AppCompatTextView>(R.id.tvErrorMessage)?.text = ""

        enteredPin = newPin

        when {
            newPin.isEmpty() -> {
                view?.findViewById<LinearLayoutCompat>(R.id.appPinNodeContainer)?.let { groups ->
                    for (childIndex in 0..groups.childCount - 1) {
                        (groups.getChildAt(childIndex) as CheckBox).isChecked = false
                    }
                }
            }
            // Elvis binds tighter than ==, so this compares the length with the child count or 0;
            // with four boxes, "1234" triggers validation.
            newPin.length == view?.findViewById<LinearLayoutCompat>(R.id.appPinNodeContainer)?.childCount ?: 0 -> {
                securityViewModel.apply {
                    // The PinValidationCallback observer is registered before validatePin, so the
                    // result of this call reaches it.
                    this@ValidateAppPinFragment.observe(pinValidationResult(), PinValidationCallback(this, this@ValidateAppPinFragment))
                    view?.findViewById<AppCompatTextView>(R.id.tvErrorMessage)?.text = ""

                    validatePin(enteredPin)
                }
            }
        }
    }

    /**
     * While loading, the progress bar shows and the code node container is disabled; otherwise the
     * bar is gone.
     */
    fun setLoading(loading: Boolean) {
        view?.findViewById<ProgressBar>(R.id.pbValidateAppPin).visibleOrGone(loading)
        view?.findViewById<LinearLayoutCompat>(R.id.llytCodeNodesContainer)?.isEnabled = !loading
    }

    /**
     * A function object from a nullable Resource to Unit, so it can be passed to observe; null
     * emissions are ignored, and the view model and fragment are exposed for
     * ValidationResultCallback, which receives this observer.
     */
    class ValidationObserver(
        val viewModel: SecurityViewModel,
        val fragment: ValidateAppPinFragment
    ) : Function1<Resource<*>?, Unit> {

        override fun invoke(resource: Resource<*>?) {
            resource?.handle(ValidationResultCallback(this))
        }
    }
}
