/*
 * Exercises HomeActivity's own wiring on a tall screen configuration. It covers the bottom
 * navigation and the tab-select LiveData, the toolbar hidden on the wellness tab, the saving
 * badge, the invite and settings taps, and back handling. The second test sends the user off the
 * wellness tab while a reply is still pending, then checks that the late reply does not pull the
 * user back.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.waitUntil
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import meltabex.server.OnboardingRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeActivityTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun tabsChromeBadgeInviteSettingsAndBack() {
        server.signIn()
        val home = launchHome().get()
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val toolbar = home.findViewById<View>(R.id.toolbar)
        // Both routes to a tab are covered: posting index 2 to the LiveData lands on navSpending,
        // while the later steps set selectedItemId on the bar directly.
        home._homeViewModel.selectTabEvent().value = 2
        assertEquals(R.id.navSpending, home.nav.currentDestination!!.id)
        tabs.selectedItemId = R.id.fragmentWellness
        assertEquals(View.GONE, toolbar.visibility)
        tabs.selectedItemId = R.id.navSummary
        assertEquals(View.VISIBLE, toolbar.visibility)

        home._homeViewModel.savingBadgeCount().value = 2
        assertNotNull(tabs.getBadge(R.id.navSaving))
        // A count of 0 removes the badge entirely rather than showing zero.
        home._homeViewModel.savingBadgeCount().value = 0
        assertNull(tabs.getBadge(R.id.navSaving))

        home.findViewById<View>(R.id.tvInviteFriends).performClick()
        assertEquals(R.id.fragmentInviteFriends, home.nav.currentDestination!!.id)
        // The tap also reports an event to the server asynchronously, so this is polled rather
        // than asserted straight away.
        waitUntil { "INVITE_FRIENDS_TAPPED" in OnboardingRoutes.state(server.server).events }

        home.findViewById<View>(R.id.ivSetting).performClick()
        assertEquals("ai.meltabex.android.settings.SettingsActivity", shadowOf(home).nextStartedActivity.component!!.className)

        var handled = false
        // With a handler set and the questionnaire shown, back goes to the handler. On navSummary
        // the same back press finishes the activity.
        home.setBackHandler { handled = true }
        home.nav.navigate(R.id.fragmentWellnessQuestionnaire)
        home.onBackPressed()
        assertTrue(handled)
        home.nav.navigate(R.id.navSummary)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun aLateWellnessAnswerLeavesTheUserOnHome() {
        server.signIn()
        val home = launchHome().get()
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        tabs.selectedItemId = R.id.fragmentWellness
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one at a time, at most 10000, until the wellness fragment is
        // resumed. The bound keeps the loop finite if it never resumes.
        repeat(10000) { if (!(home.current is ai.meltabex.android.wellness.WellnessFragment && home.current.isResumed)) looper.runOneTask() }
        // The tab is left at once, before an answer already on its way is handled.
        val fragments = home.current.parentFragmentManager
        tabs.selectedItemId = R.id.navSummary
        fragments.executePendingTransactions()
        // Sleeps in 10 ms steps, up to 1500 times, until wellnessCheckpoint is no longer -1. The
        // extra sleep and the 500 ms idle then let any queued navigation run before the
        // destination is checked.
        repeat(1500) { if (home._homeViewModel.wellnessCheckpoint() == -1) Thread.sleep(10) }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(R.id.navSummary, home.nav.currentDestination!!.id)
        // Coming back to the tab afterwards still leads to the questionnaire.
        tabs.selectedItemId = R.id.fragmentWellness
        waitUntil { home.nav.currentDestination!!.id == R.id.fragmentWellnessQuestionnaire }
    }
}
