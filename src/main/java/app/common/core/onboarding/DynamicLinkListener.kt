package app.common.core.onboarding

import ai.meltabex.android.MeltabexNeobankApplication
import android.app.Activity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

/** A dynamic link the app was opened with: its link becomes the screen to open. */
class DynamicLinkListener(private val activity: Activity) : OnSuccessListener<PendingDynamicLinkData?> {
    override fun onSuccess(data: PendingDynamicLinkData?) {
        data?.link?.let { (activity.application as MeltabexNeobankApplication).currentScreen = it.toString() }
    }
}
