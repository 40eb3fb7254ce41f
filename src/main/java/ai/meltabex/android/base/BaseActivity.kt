package ai.meltabex.android.base

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.onboarding.OnBoardingActivity
import ai.meltabex.android.onboarding.ValidateAppPinFragment
import ai.meltabex.android.onboarding.ValidateUserCallback
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the native activities. While one is in front it answers the Application's
 * security PIN request by showing [ValidateAppPinFragment] over its content.
 */
open class BaseActivity : AppCompatActivity(), ValidateUserCallback {

    private val pinRequestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = showPinValidation()
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(ACTION_SECURITY_PIN_REQUEST)
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(pinRequestReceiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(pinRequestReceiver, filter)
    }

    override fun onStop() {
        unregisterReceiver(pinRequestReceiver)
        super.onStop()
    }

    fun analytics() = (application as MeltabexNeobankApplication).tracker

    val _eventTracker get() = analytics()

    /** Set when a screen changed what the previous screens show (a withdrawal). */
    var needsRefresh = false
    fun setRefreshRequired(value: Boolean) { needsRefresh = value }

    fun showPinValidation() {
        if (supportFragmentManager.findFragmentByTag(PIN_TAG) == null && !supportFragmentManager.isStateSaved) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, ValidateAppPinFragment(), PIN_TAG).commit()
        }
    }

    override fun onUserValidateSuccess() {
        supportFragmentManager.findFragmentByTag(PIN_TAG)?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
    }

    /** The user gave up on the PIN (forgot it): signed out, they log in again with an OTP. */
    override fun onUserValidateFailed() {
        (application as MeltabexNeobankApplication).sharedPrefSource.clear()
        startActivity(Intent(this, OnBoardingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    companion object {
        const val ACTION_SECURITY_PIN_REQUEST = "ai.meltabex.android.data.security_pin_request"
        private const val PIN_TAG = "validate_app_pin"
    }
}
