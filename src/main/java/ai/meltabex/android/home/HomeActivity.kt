/*
 * Hosts the home screen, which has a navigation host, bottom tabs, a top chrome row (toolbar,
 * invite-friends text, settings icon and a divider view) and observers of HomeViewModel. onCreate
 * links the bottom navigation to the nav controller. A destination listener then shows or hides
 * the chrome and the bottom bar for each screen. Fragments reach back into the activity through
 * setBackHandler, questionnaireActive and the toolbar action icon, and onBackPressed reads the
 * first two. Three view-model LiveData streams reach the activity through ObserverAdapter, which
 * selects tabs, updates the saving badge or opens the set-budget screen.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.data.onboarding.v2.EventRequest
import ai.meltabex.android.settings.SettingsActivity
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupWithNavController
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.util.hasPermission
import ai.meltabex.android.util.navHostFragment
import ai.meltabex.android.util.setupActivity
import ai.meltabex.android.util.visibleOrGone
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_home_tabbed.*

class HomeActivity : BaseActivity() {

    // Set by the current fragment. Several destinations in onBackPressed invoke it instead of the
    // default back action, so if it is null, back does nothing on those screens.
    private var backHandler: (() -> Unit)? = null

    fun setBackHandler(handler: (() -> Unit)?) {
        backHandler = handler
    }


    companion object Launcher {
        /**
         * Starts HomeActivity as the only activity in a fresh task and finishes the caller, so
         * back from home never returns to the launching screen.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }

    // When true on the wellness questionnaire, back skips the handler and falls through to the
    // default super.onBackPressed.
    var questionnaireActive = false

    /** A referral reward was claimed: the home's referral status is refreshed. */
    fun setRewardClaimed(claimed: Boolean) {
        // A false value is ignored; only true triggers a refresh.
        if (claimed) _homeViewModel.refreshReferralStatus()
    }

    fun setNavigationVisible(visible: Boolean) = bottomNavigation.visibleOrGone(visible)

    /** The toolbar's action icon (its navigation icon), which runs the screen's action. */
    fun setActionIconVisible(visible: Boolean) {
        // Passing null removes the icon together with its click target.
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = if (visible) getDrawable(R.drawable.ic_tab) else null
    }

    // Replaces any earlier listener, because the toolbar keeps a single navigation click listener.
    fun setOnActionIconClick(action: () -> Unit) = findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { action() }

    // Not private because ObserverAdapter reads and resets its LiveData streams.
    val _homeViewModel: HomeViewModel by viewModels()
    // The first matching destination wins, and unmatched destinations use the default behaviour.
    // For example, on navSummary the activity finishes instead of popping, and on fragmentWellness
    // two entries are popped.
    override fun onBackPressed() {

        Log.d("cnrb", "back pressed ${!questionnaireActive}")
        val navController = navHostFragment(R.id.mainNavigationFragment)
        if (navController.currentDestination?.id == R.id.fragmentWellnessQuestionnaire && !questionnaireActive) {
            Log.d("cnrb", "back pressed s")
            backHandler?.invoke()
        } else if (navController.currentDestination?.id == R.id.fragmentWellnessQuestionnaireSubmitted) {

            backHandler?.invoke()
        } else if (navController.currentDestination?.id == R.id.fragmentWhatIsMyWellnessScore) {
            backHandler?.invoke()
        } else if (navController.currentDestination?.id == R.id.fragmentWellnessScore2) {
            backHandler?.invoke()
        } else if (navController.currentDestination?.id == R.id.fragmentWellness) {
            // Popping twice removes both the wellness screen and the entry beneath it.
            navController.popBackStack()
            navController.popBackStack()
        } else if (navController.currentDestination?.id == R.id.navSummary) {
            finish()

        } else if (navController.currentDestination?.id == R.id.smsPermissionFragment1) {
            navController.popBackStack()
        }
        else if (navController.currentDestination?.id == R.id.surveyFragment) {
            // The handler runs before the pop, while the survey is still the current destination.
            backHandler?.invoke()
            navController.popBackStack()
        }

        else {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        // After recreation with saved state, the activity relaunches itself as a fresh task and
        // returns before setContentView, so the restored state is discarded.
        if (savedInstanceState != null) {
            launch(this)
            return
        }
        setContentView(R.layout.activity_home_tabbed)

        (analytics() as AnalyticsTracker).initialize()

        val navController = navHostFragment(R.id.mainNavigationFragment)

        // Tab taps navigate to the destination whose id matches the menu item id, and selectTab
        // relies on this same link.
        bottomNavigation.setupWithNavController(navController)
        bottomNavigation.bringToFront()
        // A null tint list keeps each icon's own colours instead of a tint.
        bottomNavigation.itemIconTintList = null

        val freshChatConfig =
            FreshchatConfig(
                "YOUR_FRESHCHAT_APP_ID",
                "YOUR_FRESHCHAT_APP_KEY"
            )

        freshChatConfig.isCameraCaptureEnabled = false

        freshChatConfig.isGallerySelectionEnabled = true

        val freshchat = Freshchat.getInstance(this)

        freshchat.init(freshChatConfig)

        val instance = FirebaseInstanceId.getInstance()
        // The result arrives asynchronously in TokenListener.
        instance.instanceId.addOnSuccessListener(TokenListener)
        observeViewModel()


        setupActivity(this)

        // Runs on every destination change. Chrome is shown only for spending, saving, summary and
        // wellness score. The bottom bar is hidden on wellness score, left unchanged on
        // recategorize, and shown elsewhere.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->

            when (destination.id) {
                R.id.navSpending -> {
                    toggleChrome(true)
                    bottomNavigation.visibleOrGone(true)
                }
                R.id.navSaving -> {
                    // Opening the saving tab clears its badge.
                    bottomNavigation.removeBadge(R.id.navSaving)
                    toggleChrome(true)
                    bottomNavigation.visibleOrGone(true)
                }
                R.id.navSummary -> {
                    toggleChrome(true)

                    bottomNavigation.visibleOrGone(true)
                }
                R.id.fragmentWellnessScore -> {
                    toggleChrome(true)
                    bottomNavigation.visibleOrGone(false)

                }
                R.id.fragmentRecategorizeTransaction -> {
                    toggleChrome(false)

                }
                else -> {
                    toggleChrome(false)
                    bottomNavigation.visibleOrGone(true)

                }
            }

        }
        findViewById<TextView>(R.id.tvInviteFriends).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                navController.navigate(R.id.fragmentInviteFriends,null,null)
                (analytics() as AnalyticsTracker).logEvent("INVITE_FRIENDS_TAPPED")
                (analytics() as AnalyticsTracker).logPageView("Referral_rewards_page_view")
                // The same event name is also sent through the view model as an EventRequest.
                _homeViewModel.sendEvent(EventRequest("","INVITE_FRIENDS_TAPPED"))
                if (navController.currentDestination?.id == R.id.navSummary) {
                    navController.navigate(R.id.fragmentInviteFriends,null,null)
                }
            }

        })
        findViewById<ImageView>(R.id.ivSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Settings opens as a separate activity, and home stays beneath it.
                val intent = Intent(this@HomeActivity, SettingsActivity::class.java)
                startActivity(intent)
            }

        })
    }

    override fun onNavigateUp(): Boolean {

        val navController = navHostFragment(R.id.mainNavigationFragment)

        // The configuration is built from the whole graph, so its start destination counts as
        // top-level and navigateUp returns false there.
        val appBarConfiguration = AppBarConfiguration(navController.graph)

        return navController.navigateUp(appBarConfiguration)
    }

    override fun onResume() {
        super.onResume()

        // Fires on every resume, including returns from settings, not only on first launch.
        _homeViewModel.trackEvent("App Open")
    }

    fun setEnabledForSms(enabled: Boolean) {
        // The bar shows only if the SMS step is done or READ_SMS is granted, and enabled is false.
        // For example, with the permission granted and enabled true, the bar is hidden.
        bottomNavigation.visibleOrGone((_homeViewModel.isSmsStepDone() || this.hasPermission(Manifest.permission.READ_SMS)) && !enabled)


    }

    private fun setChromeVisible(v: Boolean) {

        //separate method to set visibility of chrome

        findViewById<Toolbar>(R.id.toolbar).visibleOrGone(v)
        findViewById<TextView>(R.id.tvInviteFriends).visibleOrGone(v)
        findViewById<ImageView>(R.id.ivSetting).visibleOrGone(v)
        findViewById<View>(R.id.view8).visibleOrGone(v)

    }

    // The parameter only affects the top chrome; callers set the bottom bar separately.
    fun toggleChrome(showBottom: Boolean) {
        setChromeVisible(showBottom)

    }

    // Positions outside 0 to 3 do nothing. Setting selectedItemId goes through the bottom
    // navigation link, so the destination listener then adjusts the chrome; only position 1 logs
    // analytics.
    fun selectTab(position: Int) {

        when (position) {
            0 -> {
                //summary
                findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSummary
            }
            1 -> {
                //wellness
                (analytics() as AnalyticsTracker).trackEvent("Recipe tab tapped")
                findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId =
                    R.id.fragmentWellness
            }
            2 -> {
                //spends
                findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSpending
            }
            3 -> {
                //saves
                findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSaving
            }
        }
    }

    // The index picks the adapter's branch: 0 selects a tab, 1 updates the saving badge, 2 opens
    // the set-budget screen.
    private fun observeViewModel() {
        // The observers are bound to this activity's lifecycle and receive changes only while it
        // is started.
        _homeViewModel.selectTabEvent().observe(
            this,
            ai.meltabex.android.home.ObserverAdapter<Int>((0), this)
        )
        _homeViewModel.savingBadgeCount().observe(
            this,
            ai.meltabex.android.home.ObserverAdapter<Int>((1), this)
        )
        _homeViewModel.setBudgetRequest().observe(
            this,
            ai.meltabex.android.home.ObserverAdapter<Boolean>((2), this)
        )

    }
}
