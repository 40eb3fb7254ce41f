/*
 * Loads the e-sign page in a WebView and, after the signed redirect is seen, polls account details
 * for up to two minutes. The WebViewClient swaps the page and a progress bar while pages load and
 * records the redirect URL. handleRedirect then uses that URL to choose between leaving the screen
 * and starting the poll. Poll state lives in callStatus, which handleRedirect, the countdown timer
 * and onDestroyView all share. Results come through homeViewModel.statusResult to a
 * StatusObserver.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.home.HomeViewModel as HomeViewModel2
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.invisible
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.show
import ai.meltabex.android.util.showToast
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ESignWebViewFragment : BaseFragment() {
    private val args: ESignWebViewFragmentArgs by navArgs()
    /**
     * Stays empty until a signed redirect arrives; while empty, back just navigates up.
     */
    private var lastRedirectUrl: String = ""
    /**
     * Account details are polled on ticks only while this equals -1: from the signed redirect on.
     */
    private var callStatus: Int = 0
    /**
     * Activity-scoped, so this is the HomeViewModel instance shared with other screens of the
     * hosting activity.
     */
    private lateinit var homeViewModel: HomeViewModel2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeViewModel = ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java)
        // After signing, back starts polling instead of leaving.
        requireActivity().onBackPressedDispatcher.addCallback(this, object :
                OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleRedirect()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_esign_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WebView>(R.id.eSignWebView).let {
            it.settings.javaScriptEnabled = true
            it.webViewClient = webViewClient
            it.loadUrl(args.url)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops ticks from polling after the view is gone, and resetting callStatus
        // lets a new view start polling again.
        countdownTimer.cancel()
        callStatus = 0
    }

    private val logTag = "ESignPageStarted"

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // The page is hidden while loading and shown when finished, and the progress bar is
            // toggled the other way.
            view?.show()
            this@ESignWebViewFragment.view?.findViewById<ProgressBar>(ViewIds.pbESignWebView)?.hide()
            Log.d(logTag, url ?: "")
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            view?.invisible()
            this@ESignWebViewFragment.view?.findViewById<ProgressBar>(ViewIds.pbESignWebView)?.show()
            Log.d(logTag, url ?: "")
            url?.let {
                // Only URLs with this prefix count as the signed redirect; any other URL only
                // toggles the loading views.
                if (it.startsWith("https://esign.example/api/esigned?leadId=")) {
                    lastRedirectUrl = it
                    handleRedirect()
                }
            }
        }
    }

    /**
     * Runs for 120000 ms with about one tick per 1000 ms.
     */
    private val countdownTimer = object: CountDownTimer(120000, 1000) {
        override fun onFinish() {
            // Polling is over; back after signing starts it again.
            callStatus = 0
            view?.findViewById<TextView>(ViewIds.tvCountDown)?.let {
                it.text = "0"
            }
            showToast(R.string.retry)
            view?.findViewById<TextView>(ViewIds.tvChecking)?.let {
                it.text = "Retry"
            }
            view?.findViewById<FloatingActionButton>(ViewIds.fabRetry)?.let {
                it.show()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            lastTickMillis = millisUntilFinished
            // Integer division floors: 119600 ms left gives 119 seconds.
            val secondsLeft = millisUntilFinished / 1000
            Log.d("CountDown", "Seconds Left : $secondsLeft : $callStatus : call account Details : ${secondsLeft % 10 == 0L}")
            // With one-second ticks this calls about every ten seconds, at 110, 100 and so on, and
            // only while polling is active.
            if (callStatus == -1 && secondsLeft % 10 == 0L) {
                homeViewModel.callAccountDetails()
            }
            view?.findViewById<TextView>(ViewIds.tvCountDown)?.let {
                it.text = "$secondsLeft"
            }
            // At zero the progress overlay is hidden; onFinish then shows the retry controls.
            if (secondsLeft == 0L) {
                view?.findViewById<FrameLayout>(ViewIds.eSignProgressLayout)?.let {
                    it.hide()
                }
            }
        }
    }

    private var lastTickMillis = 0L

    private fun startCountdown() {
        countdownTimer.start()
    }

    private fun handleRedirect() {
        if (lastRedirectUrl.isEmpty()) {
            navController().navigateUp()
        } else {
            // A repeated redirect or back press during polling returns here, so each poll starts
            // only one timer and one immediate call.
            if (callStatus == -1) return
            callStatus = -1
            // The first call is made at once; later calls come from the timer ticks.
            homeViewModel.callAccountDetails()
            startCountdown()
            // The check keeps a repeated poll from attaching a second StatusObserver to the same
            // LiveData.
            if (!homeViewModel.statusResult.hasObservers()) observe(homeViewModel.statusResult, StatusObserver(this))
        }
    }
}
