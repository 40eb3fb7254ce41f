/*
 * Receives the Firebase instance ID result requested in HomeActivity.onCreate and reads its token.
 */
package ai.meltabex.android.home

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

internal object TokenListener : OnSuccessListener<InstanceIdResult> {

    override fun onSuccess(instanceIdResult: InstanceIdResult) {
        val token = instanceIdResult.token
    }
}
