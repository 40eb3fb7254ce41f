package one.upswing.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.ybl.ypp.sdk.SendOutwardSMSActivity
import one.upswing.sdk.yesbank.data.YesBankDeviceTokenResponse
import one.upswing.sdk.yesbank.data.YesBankErrorResponse
import one.upswing.sdk.yesbank.data.YesBankRequestDataWrapper

/**
 * Opens the chosen UPI app on the payment link; the same request comes back when it returns, or
 * null when the screen was recreated meanwhile.
 */
internal class UpiAppResultContract : ActivityResultContract<UpiPaymentRequiredData, UpiPaymentRequiredData?>() {
    private var request: UpiPaymentRequiredData? = null

    override fun createIntent(context: Context, input: UpiPaymentRequiredData): Intent {
        request = input
        return Intent(Intent.ACTION_VIEW, input.upiIntentDeepLink).setPackage(input.upiAppPackageName)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): UpiPaymentRequiredData? = request
}

/**
 * Asks the YES Bank SDK for a device token. Its error "DB009" means the SIM must first be bound by
 * an outward SMS ([SendOutwardSmsContract]).
 */
internal class YesBankRequestContract : ActivityResultContract<YesBankRequestDataWrapper, Result2<*>>() {
    override fun createIntent(context: Context, input: YesBankRequestDataWrapper): Intent =
        Intent(context, SendOutwardSMSActivity::class.java).setAction(SendOutwardSMSActivity.ACTION_DEVICE_TOKEN)
            .putExtra("key", input.key)
            .putExtra("encryptionkey", input.encryptionKey)
            .putExtra("PartnerReferenceNumber", input.partnerReferenceNumber)
            .putExtra("mobileNumber", input.mobileNumber)
            .putExtra("servicename", input.serviceName)

    override fun parseResult(resultCode: Int, intent: Intent?): Result2<*> {
        val statusCode = intent?.getStringExtra("status_code") ?: "NA"
        return if (resultCode == Activity.RESULT_OK) {
            Result2.ResultSuccess(
                YesBankDeviceTokenResponse(
                    intent?.getStringExtra("result") ?: "", statusCode,
                    intent?.getStringExtra("deviceToken") ?: "", intent?.getStringExtra("yppReferenceNumber") ?: ""
                )
            )
        } else {
            Result2.ResultError(YesBankErrorResponse(intent?.getStringExtra("error_msg") ?: "NA", statusCode))
        }
    }
}
