/*
 * Activity-result contract that starts SendOutwardSMSActivity with the request's fields as
 * string-keyed extras and turns its result into a Result2. RESULT_OK becomes a success holding the
 * result and status code. RESULT_CANCELED and every other code become errors.
 */
package one.upswing.sdk

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.ybl.ypp.sdk.SendOutwardSMSActivity
import one.upswing.sdk.yesbank.data.YesBankErrorResponse
import one.upswing.sdk.yesbank.data.YesBankRequestDataWrapper
import one.upswing.sdk.yesbank.data.YesBankSendOutwardSMSResponse

/**
 * parseResult always returns a Result2, either a success or an error.
 */
internal class SendOutwardSmsContract() : ActivityResultContract<YesBankRequestDataWrapper, Result2<*>>() {
    override fun createIntent(context: Context, sendOutwardSMS: YesBankRequestDataWrapper): Intent {
        val intent = Intent(context, SendOutwardSMSActivity::class.java)
        intent.putExtra("key", sendOutwardSMS.key)
        intent.putExtra("encryptionkey", sendOutwardSMS.encryptionKey)
        intent.putExtra("simslot", sendOutwardSMS.simSlot)
        intent.putExtra("PartnerReferenceNumber", sendOutwardSMS.partnerReferenceNumber)
        intent.putExtra("mobileNumber", sendOutwardSMS.mobileNumber)
        intent.putExtra("servicename", sendOutwardSMS.serviceName)
        // showLoader is sent as the string "true" or "false", not as a boolean extra.
        intent.putExtra("showProgressDialog", if (sendOutwardSMS.showLoader) "true" else "false")
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Result2<*> {
        when (resultCode) {
            RESULT_OK -> {
                // A null intent or a missing extra becomes an empty string, so the response never
                // holds null.
                val result = intent?.getStringExtra("result") ?: ""
                val statusCode = intent?.getStringExtra("status_code") ?: ""
                return Result2.ResultSuccess(YesBankSendOutwardSMSResponse(result, statusCode))
            }
            RESULT_CANCELED -> {
                // An activity that finishes without setting a result comes back as RESULT_CANCELED
                // with a null intent, which gives ("", "").
                val errorMsg = intent?.getStringExtra("error_msg") ?: ""
                val statusCode = intent?.getStringExtra("status_code") ?: ""
                return Result2.ResultError(YesBankErrorResponse(errorMsg, statusCode))
            }
            else-> {
                // Any other code, for example RESULT_FIRST_USER (1), gives "NA" for both the
                // message and the status code.
                return Result2.ResultError(YesBankErrorResponse("NA", "NA"))
            }
        }
    }
}
