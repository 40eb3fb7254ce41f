/*
 * Opens secondary pages reachable from HomeActivity and checks what they render. These are: the
 * how-it-works page from the spending menu, the reminder list built from the view model's saving
 * plans, a blog article and WebviewActivity loading their links, and the notification list before
 * and after a pull to refresh. Each test signs in, launches home and then waits on home.current,
 * because fragment switches and server replies arrive asynchronously.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.common.model.PlanDetailsResult
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.waitUntil
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomePagesTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Clicks the first laid-out child whose texts include text. first throws when no child on
     * screen holds it.
     */
    private fun RecyclerView.click(text: String) =
        (0 until childCount).map { getChildAt(it) }.first { text in it.texts() }.performClick()

    @Test
    fun howItWorksFromTheSpendingMenu() {
        server.signIn()
        val home = launchHome().get()
        home._homeViewModel.selectTabEvent().value = 2
        waitUntil { home.current is HomeSpendingFragment }
        // The menu item goes straight to the fragment as a RoboMenuItem, without passing through a
        // toolbar menu.
        home.current.onOptionsItemSelected(RoboMenuItem(R.id.action_how_it_works))
        waitUntil { home.current is HowItWorksFragment }
        assertTrue(home.current.requireView().texts().any { it.startsWith("We read the bank SMS") })
    }

    @Test
    fun reminderListShowsPlansToSaveIn() {
        server.signIn()
        val home = launchHome().get()
        // Built through Gson, so only id and name are set and every other field keeps Gson's
        // default.
        fun plan(name: String) = com.google.gson.Gson().fromJson("{\"id\":\"$name\",\"neoSavingPlanName\":\"$name\"}", NeoSavingPlanResponse::class.java)
        val due = plan("Goa trip").apply { autoSaveReminderResponse = PlanDetailsResult("p-1", "MF", "LIQUID", 500.0) }
        (home._homeViewModel.savingPlans() as MutableLiveData).value = listOf(due, plan("Laptop"))
        home.nav.navigate(R.id.fragmentReminderList)
        waitUntil { home.current is ReminderListFragment }
        val view = home.current.requireView()
        // Only the plan with autoSaveReminderResponse shows its name and its due amount of 500.0.
        // Both rows carry SAVE NOW, so the second plan contributes only its button text.
        assertEquals(listOf("SAVE NOW", "Goa trip", "Due: 500.0", "SAVE NOW"), view.texts())
        view.findViewById<View>(R.id.ivBack).performClick()
        assertEquals(R.id.navSummary, home.nav.currentDestination!!.id)
    }

    @Test
    fun blogAndWebPagesLoadTheirUrls() {
        server.signIn()
        addSms(1, "Rs 450.00 debited from A/c XX1234 at SWIGGY on 12-12")
        val home = launchHome().get()
        waitUntil { "How a budget helps you save" in home.findViewById<RecyclerView>(R.id.rvBlogs).texts() }
        home.findViewById<RecyclerView>(R.id.rvBlogs).click("How a budget helps you save")
        waitUntil { home.current is ai.meltabex.android.home.blog.BlogViewFragment }
        assertEquals("https://blog.meltabex.ai/budget", shadowOf(home.current.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // WebviewActivity takes the page to load from the link extra.
        val page = Robolectric.buildActivity(WebviewActivity::class.java,
            Intent(app, WebviewActivity::class.java).putExtra("link", "https://meltabex.ai/terms")).setup().get()
        assertEquals("https://meltabex.ai/terms", shadowOf(page.findViewById<WebView>(R.id.termsOfUseWebView)).lastLoadedUrl)
        assertEquals("Brightsave", page.supportActionBar!!.title)
    }

    @Test
    fun notificationsListAndRefresh() {
        server.signIn()
        val home = launchHome().get()
        home.nav.navigate(R.id.fragmentNotifications)
        waitUntil { "Welcome to Meltabex" in home.current.view?.texts().orEmpty() }
        // Added to the server's seeded data after the first load, so the new notification can only
        // appear through the refresh.
        meltabex.server.HomeRoutes.seed(server.server).getAsJsonArray("notifications").add(JsonObject().apply {
            addProperty("id", "nt-3"); addProperty("title", "Budget crossed"); addProperty("message", "You spent more than your budget"); addProperty("createdAt", "2026-12-17")
        })
        val refresh = home.current.requireView().findViewById<SwipeRefreshLayout>(R.id.notificationsRefreshLayout)
        // setRefreshing does not notify the listener. The private mListener is therefore read by
        // reflection, and onRefresh is called the way a pull gesture would call it.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitUntil { "Budget crossed" in home.current.requireView().texts() }
    }
}
