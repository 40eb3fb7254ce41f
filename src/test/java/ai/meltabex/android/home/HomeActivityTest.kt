package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.waitUntil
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
        home._homeViewModel.selectTabEvent().value = 2
        assertEquals(R.id.navSpending, home.nav.currentDestination!!.id)
        tabs.selectedItemId = R.id.fragmentWellness
        assertEquals(View.GONE, toolbar.visibility)
        tabs.selectedItemId = R.id.navSummary
        assertEquals(View.VISIBLE, toolbar.visibility)

        home._homeViewModel.savingBadgeCount().value = 2
        assertNotNull(tabs.getBadge(R.id.navSaving))
        home._homeViewModel.savingBadgeCount().value = 0
        assertNull(tabs.getBadge(R.id.navSaving))

        home.findViewById<View>(R.id.tvInviteFriends).performClick()
        assertEquals(R.id.fragmentInviteFriends, home.nav.currentDestination!!.id)
        waitUntil { "INVITE_FRIENDS_TAPPED" in OnboardingRoutes.state(server.server).events }

        home.findViewById<View>(R.id.ivSetting).performClick()
        assertEquals("ai.meltabex.android.settings.SettingsActivity", shadowOf(home).nextStartedActivity.component!!.className)

        var handled = false
        home.setBackHandler { handled = true }
        home.nav.navigate(R.id.fragmentWellnessQuestionnaire)
        home.onBackPressed()
        assertTrue(handled)
        home.nav.navigate(R.id.navSummary)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
