/*
 * Tests the summary tab of HomeActivity. It covers: the rows built from SMS the test adds and from
 * server data, nudge dismissal, pull to refresh, reloading after the server's SMS analysis, row
 * kinds surviving tab round trips, deep-link extras, and the errors from an expired token. rows
 * flattens the summary RecyclerView into its texts, so most assertions are on displayed strings.
 * Every test signs in first, and waits poll until the asynchronous loads settle.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.waitUntil
import android.content.ComponentName
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import meltabex.server.HomeRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeSummaryTest {
    @get:Rule
    val server = ServerRule()

    private fun HomeActivity.rows() = findViewById<RecyclerView>(R.id.rvSummary).texts()

    @Test
    fun summaryShowsServerDataDismissesNudgeAndRefreshes() {
        server.signIn()
        // One month before now, used to date two SMS into the previous month.
        val lastMonth = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -1) }.timeInMillis
        addSms(1, "Rs 450.00 debited from A/c XX1234 at SWIGGY on 12-12. Avl Bal Rs 12,340.50")
        addSms(2, "Rs 300 debited from A/c XX1234 at ZOMATO", lastMonth)
        addSms(3, "Rs 1,500 debited from A/c XX1234 at AMAZON", lastMonth)
        val home = launchHome().get()
        // Only the current-month debit of 450.00 counts. The 300 and 1,500 spends are dated last
        // month.
        waitUntil { home.rows().any { it.endsWith("out ₹450") } }
        assertTrue(home.rows().containsAll(listOf("Hi, Asha Verma", "Check your spends")))
        // A prefix check, so the rest of the row after this balance is left unchecked.
        assertTrue(home.rows().any { it.startsWith("HDFC Bank XXXX1234: ₹12,340.5") })
        assertTrue(home.findViewById<RecyclerView>(R.id.rvBlogs).texts().contains("Five ways to save on food delivery"))
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.texts().contains("Set a monthly budget to see how much you can save."))

        val rv = home.findViewById<RecyclerView>(R.id.rvSummary)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { "Invite your friends" in it.texts() }.performLongClick()
        waitUntil { "n-2" in HomeRoutes.user(server.server, "9876543210").dismissed }
        assertFalse(home.rows().contains("Invite your friends"))

        // A card spend of 200, added before the refresh, lifts this month's outflow from 450 to
        // 650.
        addSms(4, "Rs 200 spent on your card XX9876 at AMAZON on 13-12")
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.dashboardRefreshLayout)
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitUntil { home.rows().any { it.endsWith("out ₹650") } }
        // The dismissed nudge stays hidden after a reload.
        assertFalse(home.rows().contains("Invite your friends"))

        // Opened again, the summary's smart tips lead with the category that took most of last month's spends.
        val again = launchHome().get()
        // Last month's spends were 300 and 1,500. The expected tip follows the larger of the two.
        waitUntil { "Shopping took most of your spends last month" in again.rows() }
    }

    @Test
    fun smsAnalysisFinishedOnTheServerReloadsTheSummary() {
        server.signIn()
        addSms(1, "Rs 450.00 debited from A/c XX1234 at SWIGGY on 12-12. Avl Bal Rs 12,340.50")
        val home = launchHome().get()
        waitUntil { home.rows().any { it.endsWith("out ₹450") } }
        // The server's analysis ends with one more spend, and the next status it gives says it is done.
        (URL("${System.getProperty("meltabex.api.url")}sms").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/json"); setRequestProperty("Authorization", "Bearer test-token")
            outputStream.use { it.write("""{"messages":[{"id":2,"address":"AX-HDFCBK","body":"Rs 200 debited from A/c XX1234 at AMAZON","date":${System.currentTimeMillis()}}]}""".toByteArray()) }
            responseCode
        }
        // Called by hand. The outflow must then move from 450 to 650 with the server-side spend of
        // 200.
        home._homeViewModel.fetchSmsUpdates()
        waitUntil { home.rows().any { it.endsWith("out ₹650") } }
    }

    @Test
    fun everyReturnToTheSummaryShowsAllItsRows() {
        server.signIn()
        addSms(1, "Rs 450.00 debited from A/c XX1234 at SWIGGY on 12-12. Avl Bal Rs 12,340.50")
        addSms(2, "INR 1,200 spent on your card XX9876 at AMAZON on 12-12")
        val home = launchHome().get()
        // The rows in the order of the first load; the tips shown go (seen), so the tip row may become "No tips yet".
        fun kinds() = home.rows().mapNotNull { when {
            // Any text outside these cases maps to null and is dropped. Extra texts inside a row
            // therefore do not change the result, and either tip text counts as the tip row.
            it == "Hi, Asha Verma" -> "greeting"; it == "View spends" -> "nudge"; it == "VIEW" || it == "No tips yet" -> "tip"
            it == "HDFC Bank XXXX1234: ₹12,340.50\nICICI Bank XXXX9876: --" -> "both accounts"; else -> null } }
        val all = listOf("greeting", "nudge", "tip", "both accounts")
        waitUntil { kinds() == all }
        for (tab in listOf(2, 3)) {
            home._homeViewModel.selectTabEvent().value = tab
            // Waiting for the summary to go first ensures that the wait below sees it shown again
            // and not the instance still on screen.
            waitUntil { home.current !is HomeSummaryFragment }
            home._homeViewModel.selectTabEvent().value = 0
            waitUntil { home.current is HomeSummaryFragment && home.rows().isNotEmpty() }
            assertEquals(all, kinds())
        }
    }

    @Test
    fun deepLinksReachTheirDestinations() {
        server.signIn()
        val web = launchHome { putExtra("deepLinking", "wizeup_webview"); putExtra("wizeupLink", "https://meltabex.ai/wizeup") }.get()
        val started = shadowOf(web).nextStartedActivity
        // The webview deep link starts WebviewActivity and copies wizeupLink into its link extra.
        assertEquals(ComponentName(web, WebviewActivity::class.java), started.component)
        assertEquals("https://meltabex.ai/wizeup", started.getStringExtra("link"))

        // Each deep link uses a fresh launch, so earlier destinations do not carry over.
        val budget = launchHome { putExtra("deepLinking", "set_expense_budget") }.get()
        assertEquals(R.id.fragmentSetBudget, budget.nav.currentDestination!!.id)

        val spends = launchHome { putExtra("deepLinking", "spend_categories") }.get()
        assertEquals(R.id.navSpending, spends.nav.currentDestination!!.id)

        val invite = launchHome { putExtra("deepLinking", "invite_friends_screen") }.get()
        assertEquals(R.id.fragmentInviteFriends, invite.nav.currentDestination!!.id)

        // Kept as the controller, not as the activity, so it can be recreated below.
        val credit = launchHome { putExtra("deepLinking", "credit_option_popup") }
        waitUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.texts()?.contains("Credit when you need it") == true }
        // Recreated, the screen restores the credit option with its texts.
        credit.recreate()
        // After recreation the latest dialog must be showing and must still hold the credit text.
        assertTrue(ShadowDialog.getLatestDialog()!!.run { isShowing && window!!.decorView.texts().contains("Credit when you need it") })
    }

    @Test
    fun aDeepLinkIsFollowedWithoutSmsPermission() {
        // With SMS permission withheld, the deep link is still followed.
        server.signIn(smsPermission = false)
        val budget = launchHome { putExtra("deepLinking", "set_expense_budget") }.get()
        assertEquals(R.id.fragmentSetBudget, budget.nav.currentDestination!!.id)
    }

    @Test
    fun serverErrorIsShown() {
        server.signIn()
        // Overwrites the token stored by signIn, so every request from this launch carries a token
        // the server rejects.
        app.sharedPrefSource.putString(ai.meltabex.android.data.local.SharedPrefSource.KEY_TOKEN, "expired")
        val home = launchHome().get()
        waitUntil { home.rows().contains("Please log in again") }
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast())
        // The error row offers RETRY alongside the message.
        assertTrue(home.rows().contains("RETRY"))
        home._homeViewModel.selectTabEvent().value = 2
        // The spending tab's chart uses the same message as its no-data text. The safe call covers
        // the chart not being in the layout yet.
        waitUntil { home.findViewById<com.github.mikephil.charting.charts.LineChart>(R.id.chart1)?.noDataText == "Please log in again" }
    }
}
