/*
 * Security settings screen with a change-PIN button and a fingerprint switch backed by a
 * SecurityViewModel shared at activity scope. onViewCreated shows the stored fingerprint choice
 * before attaching the change listener, then enables the switch only when the device reports
 * usable biometrics. On Android Q and later that comes from BiometricManager, and on earlier
 * versions from FingerprintManagerCompat checks mapped onto the same constants. Toolbar navigation
 * finishes the whole host activity.
 */
package ai.meltabex.android.settings

import android.os.Build
import android.os.Bundle
import android.hardware.biometrics.BiometricManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import app.core.main.settings.SecurityFragment2Directions
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.base.BaseFragment

class SecurityFragment2: BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_security, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //region TOOLBAR
        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)
        // Finishes the activity instead of popping the navigation back stack, so the user leaves
        // the whole settings flow.
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }
        //endregion

        val securityViewModel = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)

        requireView().findViewById<TextView>(ViewIds.btnChangePin).setOnClickListener {
            val action = SecurityFragment2Directions.actionChangePin()
            navController().navigate(action)
        }

        val switchFingerPrint = requireView().findViewById<Switch>(ViewIds.switchFingerPrint)
        // Set before the listener below is attached, so this initial value does not call
        // setFingerprintEnabled.
        switchFingerPrint.isChecked = securityViewModel.isBiometricEnabled()

        // Every later change of the checked state, whether from the user or from code, is saved
        // through the view model.
        requireView().findViewById<Switch>(ViewIds.switchFingerPrint).setOnCheckedChangeListener { _, isChecked ->
            securityViewModel.setFingerprintEnabled(isChecked)
        }

        val context = requireView().findViewById<Switch>(ViewIds.switchFingerPrint).context

        // Example: an Android 9 device with a sensor but no enrolled fingerprints yields
        // BIOMETRIC_ERROR_NONE_ENROLLED, so the switch is disabled.
        val biometricFlag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // BiometricManager is fetched as a system service here, and the no-argument
            // canAuthenticate() call is used.
            val biometricManager = context.getSystemService(BiometricManager::class.java)
            biometricManager.canAuthenticate()
        } else {
            val fingerPrintCompat = FingerprintManagerCompat.from(context)
            // Hardware is checked first, so a device with no sensor reports NO_HARDWARE even
            // though it also has no enrolled fingerprints.
            when {
                !fingerPrintCompat.isHardwareDetected() -> {
                    BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                }
                !fingerPrintCompat.hasEnrolledFingerprints() -> {
                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                }
                else -> {
                    BiometricManager.BIOMETRIC_SUCCESS
                }
            }
        }
        // Disabling keeps the checked state set earlier, so a stored true still shows on a device
        // that cannot authenticate now.
        switchFingerPrint.isEnabled = biometricFlag == BiometricManager.BIOMETRIC_SUCCESS
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
