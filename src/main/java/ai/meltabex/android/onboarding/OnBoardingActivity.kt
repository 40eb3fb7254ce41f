/*
 * Hosts the onboarding screens and, at creation, looks for two kinds of incoming link. A deferred
 * app link fetched through the Facebook SDK has its target URI stored as the application's
 * currentScreen. A Firebase dynamic link in the launch intent is handed to DynamicLinkListener.
 * onNewIntent replaces the stored intent so later reads see the newest one.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import android.content.Intent
import android.os.Bundle
import android.util.Log
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.util.setupActivity
import app.common.core.onboarding.DynamicLinkListener
import com.facebook.applinks.AppLinkData
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class OnBoardingActivity : BaseActivity() {

    private val TAG: String = this.javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        setupActivity(this)


        AppLinkData.fetchDeferredAppLinkData(this,
                object : AppLinkData.CompletionHandler {
                    override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                        // currentScreen is overwritten only when both the link data and its target
                        // URI are non-null; otherwise it keeps its previous value.
                        if (appLinkData != null) {
                            val targetUri = appLinkData.targetUri
                            if (targetUri != null) {
                                (application as MeltabexNeobankApplication).currentScreen = targetUri.toString()
                            }
                        }
                        Log.d("cnrcc1", "hixx " + appLinkData?.targetUri)
                    }
                }
        )

        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, DynamicLinkListener(this))
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent makes getIntent return this newer intent instead of the one that started the
        // activity.
        setIntent(intent)
        super.onNewIntent(intent)
    }
}
