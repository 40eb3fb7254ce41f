/*
 * Configures and launches the Upswing UI. The Builder collects the partner code, the
 * customer-initiation callback, the status bar color and the theme. build() creates the SDK
 * object, and its constructor saves the partner settings at once. initializeSdk or
 * initializeSdkViaDeepLink then puts the callback into the shared SdkState and starts
 * UpswingActivity; the deep-link form also sets ACTION_VIEW and adds two extras.
 */
package one.upswing.sdk

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import androidx.annotation.ColorInt

import one.upswing.sdk.partner.UpswingTheme
import one.upswing.sdk.ui.UpswingActivity

public class UpswingSdk private constructor(
    private val context: Context, private val partnerCode: String,
    private val statusBarColorRes: Int,
    private val upswingTheme: UpswingTheme,
    private val initiateCustomer: IUpswingInitiateCustomer,
) {
    init {
        savePartnerConfigData(
            context, partnerCode,
            statusBarColorRes,
            upswingTheme
        )
    }

    private fun savePartnerConfigData(
        context: Context, partnerCode: String,
        statusBarColorRes: Int,
        upswingTheme: UpswingTheme
    ) {
        // The holder is looked up with the application context. The cast throws ClassCastException
        // if the returned object is not a PermissionPreferences.
        val storageHolder = SdkSettings.holder.getValue(context.applicationContext)
        val preferences = storageHolder as PermissionPreferences

        preferences.saveSession(partnerCode, statusBarColorRes, upswingTheme)
    }

    fun initializeSdk() {
        // Written before startActivity, so the callback is in place by the time the launch is
        // requested.
        SdkState.initiateCustomer = initiateCustomer
        val i = Intent(context, UpswingActivity::class.java)
        context.startActivity(i)
    }

    /**
     * Starts UpswingActivity with the given deep link.
     *
     * @param upswingDeepLink The Uri passed to the UpswingActivity as an intent extra.
     */
    fun initializeSdkViaDeepLink(upswingDeepLink: Uri) {
        SdkState.initiateCustomer = initiateCustomer
        val i = Intent(context, UpswingActivity::class.java)
        i.action = Intent.ACTION_VIEW
        // A boolean extra marks this as a deep-link launch, and the link itself travels as a
        // string extra.
        i.putExtra(
            "start_upswing_act_via_deep_link",
            true
        )
        i.putExtra(
            "deeplink_value_sent_via_partner",
            upswingDeepLink.toString()
        )
        context.startActivity(i)
    }

    public class Builder(
        private val context: Context,
        private val partnerCode: String,
        var initiateCustomer: IUpswingInitiateCustomer,
    ) {
        /**
         * Defaults when the setters are not called: a black status bar and the LIGHT theme.
         */
        private var statusBarColor = Color.BLACK
        private var upswingTheme = UpswingTheme.LIGHT

        fun setStatusBarColor(@ColorInt colorInt: Int): Builder {
            this.statusBarColor = colorInt
            return this
        }

        fun setUIMode(upswingTheme: UpswingTheme): Builder {
            this.upswingTheme = upswingTheme
            return this
        }

        @Deprecated(
            message = "This function has been deprecated and is no longer in use. It will be removed in a future version",
            level = DeprecationLevel.WARNING
        )
        /**
         * Takes its argument but does not use it, and returns the Builder so existing call chains
         * still compile.
         */
        fun setDeviceLockedEnabled(isDeviceLockEnabled: Boolean):Builder{
            return this

        }

        /**
         * Each call creates a new UpswingSdk and therefore saves the partner settings again.
         */
        fun build(): UpswingSdk {
            return UpswingSdk(
                context = context,
                partnerCode = partnerCode,
                statusBarColorRes = statusBarColor,
                upswingTheme = upswingTheme,
                initiateCustomer = initiateCustomer
            )
        }

    }
}
