/*
 * Runs the launch screen: it makes sure an advertising ID is available, starts device
 * initialisation and observes the result through InitDeviceResultHandler. initBranchSession
 * records deep-link referral parameters, then routes to a user refresh, resumed onboarding or the
 * welcome screen. When onProceed fires, processLaunchIntent merges notification extras, nudge JSON
 * and both referral parameter sets into one Bundle, passes it to the home activity and finishes
 * this one. referringParams is forwarded only if the Branch callback ran before onProceed, while
 * latestReferringParams is fetched on the spot when it is still null.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.remote.api.model.PendingState
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.util.printLog
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import g0.t.g
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SplashFragment : BaseFragment() {

    private val onBoardingViewModel: OnBoardingViewModel by activityViewModels()

    private var referringParams: JSONObject? = null
    private var latestReferringParams: JSONObject? = null
    private var intentExtras: Bundle? = null
    private var initDeviceObserved = false

    lateinit var pendingState: PendingState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Resets the session-ready flag on every start, before device initialisation runs again.
        onBoardingViewModel.setSessionReady(false)
        val viewModel1 = onBoardingViewModel
        ViewUtils.show(requireView().findViewById<ProgressBar>(R.id.progressBar))
        // The guard stops each onStart from adding another observer; onDestroyView clears it so a
        // recreated view observes again.
        if (!initDeviceObserved) {
            initDeviceObserved = true
            ViewUtils.observe(this, viewModel1.initDeviceResult()) {
                it?.handle(InitDeviceResultHandler(viewModel1, this))
            }
        }
        // With a cached ID, initialisation starts at once; otherwise the background task fetches
        // the ID and starts initialisation in onPostExecute.
        if (onBoardingViewModel.advertisingId().isNotEmpty()) {
            viewModel1.initDevice()
        } else {
            FetchAdvertisingIdTask().execute()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initDeviceObserved = false
    }

    override fun onProceed() {
        super.onProceed()
        processLaunchIntent()
    }

    private fun processLaunchIntent() {
        val intent = requireActivity().intent
        this.intentExtras = intent.extras
        // If both keys are present, neoSavingPlanTransaction wins because it is checked second and
        // overwrites the first.
        var nudgeAction = ""
        intentExtras?.let {
            if (it.containsKey("nudgeDeliveryAndResponse")) {
                nudgeAction = "nudgeDeliveryAndResponse"
            }
        }
        intentExtras.let {
            if (it != null && it.containsKey("neoSavingPlanTransaction")) {
                nudgeAction = "neoSavingPlanTransaction"
            }
        }
        if (nudgeAction.isNotEmpty()) {
            // A missing value becomes "{}", which gives an empty object, so no keys are copied; a
            // non-JSON string makes the JSONObject constructor throw.
            val nudgeResponse = intentExtras?.getString(nudgeAction) ?: "{}"
            val jsonNudgeResponse = JSONObject(nudgeResponse)

            // Only the delivery-and-response nudge goes to the nudge handler, but both kinds have
            // their fields copied into extras as strings, so {"id":5} becomes extra "id" = "5".
            if (nudgeAction == "nudgeDeliveryAndResponse") {
                nudgeHandler().handleNudge(jsonNudgeResponse)
            }

            if (intentExtras != null) {
                val keys = jsonNudgeResponse.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    intentExtras?.putString(key, jsonNudgeResponse[key].toString())
                }
            }
        }

        intentExtras?.let {
            // getBoolean returns false for a missing key, so only an explicit true is tracked;
            // missing text fields are sent as "".
            if (it.getBoolean("notification")) {
                analyticsTracker().trackNotificationEvent("Notification Clicked",
                    intentExtras?.getString("title") ?: "",
                    intentExtras?.getString("content") ?: "",
                    intentExtras?.getString("deepLinking") ?: "",
                    intentExtras?.getString("androidTitle") ?: "",
                    intentExtras?.getString("androidContent") ?: ""
                )
            }
        }

        printLog("Latestparams present : initSession : ${latestReferringParams?.has("deepLinking")}")

        // Referral keys are copied after the nudge keys and overwrite any key with the same name;
        // latest params are copied last and win over both.
        referringParams?.let {
            if (intentExtras == null) intentExtras = Bundle()
            val keys = it.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                printLog("Referring Param : Key : $key :: Value :  ${it.getString(key)}")
                intentExtras?.putString(key, it.getString(key))
            }
            printLog("Splash : Branch : referringParams  : $referringParams")
        }


        printLog("Latest Referring Param is : $latestReferringParams")
        if (latestReferringParams == null) {

            // Wait briefly for Branch to finish initialising before reading the stored params.
            val branch: Branch = Branch.getInstance()
            branch.r = CountDownLatch(1)
            try {
                // The wait is skipped when the session state is already INITIALISED; otherwise it
                // lasts at most 2500 ms and an interrupt is ignored, so launch continues either
                // way.
                if (branch.m != Branch.SESSION_STATE.INITIALISED) {
                    branch.r.await(2500, TimeUnit.MILLISECONDS)
                }
            } catch (ex: InterruptedException) {
            }

            val params = branch.a(branch.d_4.w())
            branch.a(params)
            branch.r = null

            latestReferringParams = params
        }

        latestReferringParams?.let {
            if (intentExtras == null) intentExtras = Bundle()
            val keys = it.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                printLog("Latest Referring Param : Key : $key :: Value :  ${it.getString(key)}")
                intentExtras?.putString(key, it.getString(key))
            }
            printLog("Splash : Branch : latestReferringParam  : $latestReferringParams")
        }

        // The extras may still be null when nothing was gathered. Finishing the splash activity
        // afterwards keeps back navigation from returning here.
        navController().navigate(R.id.action_to_destHomeActivity, intentExtras, null)
        requireActivity().supportFinishAfterTransition()
    }

    /**
     * The market URI is tried first; if no app can handle it, startActivity throws and the web
     * store URL with the same id is opened instead.
     */
    fun openPlayStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + g.a("ai.meltabex.android", ".cug"))))
        } catch (ex: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + g.a("ai.meltabex.android", ".cug"))))
        }
    }

    fun initBranchSession() {

        Branch.l()
        val referralInitListener: Branch.BranchReferralInitListener = object : Branch.BranchReferralInitListener {
            override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                // Both parameter sets are kept for processLaunchIntent; an error is only logged,
                // and routing continues.
                this@SplashFragment.referringParams = referringParams
                latestReferringParams = Branch.getInstance().c()
                if (error != null) {
                    Log.e("Splash", "Error : " + error.a_4 + " : " + error.b)
                }
                // Logged-in users wait on refreshUser through UserResultObserver. Everyone else is
                // routed only while the splash is still the current destination, so a late
                // callback cannot navigate from another screen.
                if (onBoardingViewModel.isLoggedIn()) {
                    ViewUtils.observe(this@SplashFragment, onBoardingViewModel.userResult(), UserResultObserver(onBoardingViewModel, this@SplashFragment))
                    onBoardingViewModel.refreshUser()
                } else if (ViewUtils.isCurrentDestination(this@SplashFragment, R.id.destSplashFragment)) {
                    if (onBoardingViewModel.hasPendingOnboarding()) {
                        navController().navigate(SplashFragmentDirections.actionResumeOnboarding())
                        onBoardingViewModel.setOnboardingResumed(true)
                    } else {
                        navController().navigate(R.id.fragmentWelcome, null, null)
                    }
                }
            }
        }

        val activity: Activity? = activity
        val uri: Intent? = activity?.intent

        var data: Uri? = null
        // data stays null when there is no activity or intent, and Branch is then given a null
        // URI.
        if (activity != null && uri != null) {
            data = uri.data
        }

        val branch: Branch = Branch.getInstance()
        branch.a(data, activity)
        branch.initSession(referralInitListener, activity)
    }

    /**
     * Fetches the ID off the main thread; any failure yields null instead of an exception.
     */
    inner class FetchAdvertisingIdTask : AsyncTask<Void, Void, String?>(){
        override fun doInBackground(vararg params: Void?): String? {
            var info: AdvertisingIdClient.Info? = null
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(activity!!.applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return try {
                // info is still null when getAdvertisingIdInfo threw, so !! throws here, and the
                // catch turns that into null.
                info!!.id
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(advertisingId: String?) {
            // Nothing happens if the fragment is detached. A null ID leaves the stored value
            // unchanged, but initDevice still runs while the activity is not destroyed.
            activity?.let {
                if(advertisingId != null) {
                    onBoardingViewModel.setAdvertisingId(advertisingId)
                }
                if (!it.isDestroyed) {
                    onBoardingViewModel.initDevice()
                }
            }
            super.onPostExecute(advertisingId)
        }
    }
}
