/*
 * Welcome screen that loads welcome data, reports analytics events and offers an SMS permission
 * dialog before moving to the next onboarding destination. One EventRequest is created in
 * onActivityCreated and reused: each path sets eventName before sending it to the view model and
 * to AnalyticsTracker. onStart skips ahead when SMS permission is already held. The other
 * navigation paths first check that the current destination is still fragmentWelcome, so that a
 * late callback does not navigate twice.
 */
package ai.meltabex.android.onboarding.v1

import ai.meltabex.android.R
import ai.meltabex.android.data.onboarding.v2.EventRequest
import android.os.Bundle
import androidx.lifecycle.Observer
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseDataBindingFragment
import app.main.core.databinding.FragmentWelcomeBinding
import ai.meltabex.android.util.showDialog
import ai.meltabex.android.data.network.Resource
import app.main.core.onboarding.welcome.NavigationAction
import app.main.core.onboarding.welcome.WelcomeViewModel
import app.main.core.onboarding.welcome.WelcomeViewModelObserver

class WelcomeFragment: BaseDataBindingFragment<FragmentWelcomeBinding, WelcomeViewModel>() {

    override fun getViewModelClass(): Class<WelcomeViewModel> {
        return WelcomeViewModel::class.java
    }

    /**
     * Reused for every event; the user id is fixed at creation and only eventName changes.
     */
    lateinit var eventRequest: EventRequest

    override fun getLayoutResId(): Int {
        return R.layout.fragment_welcome
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The user id is empty when the view model is null or eventUserId returns null.
        eventRequest = EventRequest(viewModel?.eventUserId() ?: "", "")

        viewModel?.loadData()

        viewModel?.dataState()?.observe(viewLifecycleOwner, object : Observer<Resource<String>?> {
            override fun onChanged(status: Resource<String>?) {
                // Here this is the anonymous Observer, not the fragment, so
                // WelcomeViewModelObserver receives the observer object.
                status?.handle(WelcomeViewModelObserver(this))
            }
        })

        binding.btnGetStarted.setOnClickListener {
            eventRequest.eventName = "Lets get started tapped"
            (eventTracker as AnalyticsTracker).trackEvent("Lets get started tapped")
            viewModel?.sendEvent(eventRequest)

            // The dialog reports whether the user accepted; this is inverted, so declining counts
            // as skipped.
            requireContext().showDialog(ai.meltabex.android.R.layout.dialog_enable_sms_permission, true) { accepted: Boolean ->
                handleSmsPermissionChoice(!accepted)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onActivityCreated, so eventRequest is already set here.
        eventRequest.eventName = "Welcome Screen Opened"
        (eventTracker as AnalyticsTracker).trackEvent("Welcome Screen Opened")
        viewModel?.sendEvent(eventRequest)

    }

    override fun onSmsPermissionResult(granted: Boolean) {
        eventRequest.eventName = if (granted) "Sms Permission Given" else "Sms Permission Denied"
        (eventTracker as AnalyticsTracker).trackEvent(eventRequest.eventName)
        viewModel?.sendEvent(eventRequest)

        if (navController().currentDestination?.id == R.id.fragmentWelcome)
            navController().navigate(NavigationAction.nextAction())
    }

    override fun onStart() {
        super.onStart()

        // This path navigates without checking the current destination.
        if (hasSmsPermission())
            navController().navigate(NavigationAction.nextAction())
    }

    /**
     * Does nothing unless this screen is still the current destination. Skipped or already granted
     * navigates at once; otherwise it requests permission and does not navigate here.
     */
    private fun handleSmsPermissionChoice(skipped: Boolean) {
        if (navController().currentDestination?.id == R.id.fragmentWelcome) {
            if (skipped) {
                eventRequest.eventName = "Enable Sms Skipped"
                navController().navigate(NavigationAction.nextAction())
            } else if (!hasSmsPermission()) {
                eventRequest.eventName = "Enable Sms Button Pressed"
                requestSmsPermission()
            } else {
                eventRequest.eventName = "Sms Permission Already Given"
                navController().navigate(NavigationAction.nextAction())
            }

            // Sent after the branch, so the name chosen in that case is the one reported, and the
            // same name goes to the tracker.
            viewModel?.sendEvent(eventRequest)
            (eventTracker as AnalyticsTracker).trackEvent(eventRequest.eventName)
        }
    }
}
