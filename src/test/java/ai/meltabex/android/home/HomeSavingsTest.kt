/*
 * Covers the saving tab of HomeActivity, HomeSavingsFragment, against plans placed in the server's
 * SavingPlanRoutes state. plan builds a plan as JSON and registers it. savingTab signs in, sets
 * the welcome flag in shared preferences and selects tab 3. pickCategory answers the category
 * dialog. The tests check: the welcome panel, the total and steps banner, smart tips, the reminder
 * list path into plan details, the create-plan guard while a creation is running, the flow started
 * once from the summary, and a toast when the server is unreachable.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.saving_plan.SavingPlanActivity
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.SavingPlanDetailsFragment
import ai.meltabex.android.waitUntil
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import meltabex.server.SavingPlanRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeSavingsTest {
    @get:Rule
    val server = ServerRule()

    /**
     * isActive is derived from status, so only ACTIVE counts as active. targetAmount and createdOn
     * are fixed, and extra runs last so it can add or overwrite keys. Plans are keyed by name, so
     * reusing a name replaces the earlier plan and its owner.
     */
    private fun plan(name: String, status: String, balance: Double, extra: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("id", name); addProperty("neoSavingPlanName", name); addProperty("status", status)
        addProperty("isActive", status == "ACTIVE"); addProperty("neoSavingPlanBalance", balance)
        addProperty("targetAmount", 6000.0); addProperty("createdOn", 1L); extra()
        SavingPlanRoutes.state(server.server).plans[name] = this
        SavingPlanRoutes.state(server.server).owners[name] = "test-token"
    }

    private fun savingTab(welcomeSeen: Boolean = true): HomeActivity {
        server.signIn()
        // Written before launch so the fragment finds the flag on its first display.
        app.sharedPrefSource.putBoolean(HomeViewModel.KEY_SAVING_WELCOME_SEEN, welcomeSeen)
        val home = launchHome().get()
        home._homeViewModel.selectTabEvent().value = 3
        waitUntil { home.current is HomeSavingsFragment }
        return home
    }

    private fun HomeActivity.view(id: Int) = current.requireView().findViewById<View>(id)

    private fun pickCategory(home: HomeActivity, name: String) {
        // Waits until the latest dialog is a framework AlertDialog whose list holds five entries.
        // It then clicks the entry whose text equals name, and first throws if none does.
        waitUntil { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.listView?.adapter?.count == 5 }
        val list: ListView = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView
        shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name })
    }

    @Test
    fun welcomePanelShowsUntilSeen() {
        val home = savingTab(welcomeSeen = false)
        assertEquals(View.VISIBLE, home.view(R.id.layoutSavingWelcome).visibility)
        home.view(R.id.tvSaveLater).performClick()
        assertEquals(View.GONE, home.view(R.id.layoutSavingWelcome).visibility)
        assertEquals(View.VISIBLE, home.view(R.id.layoutSavingMain).visibility)
        // The tap both swaps the panels and records the seen flag in the view model.
        assertTrue(home._homeViewModel.isSavingWelcomeSeen())
    }

    @Test
    fun plansPagerTotalAndStepsBannerOpenThePlanHost() {
        plan("Goa trip", "ACTIVE", 1500.0)
        plan("Laptop", "INITIATED", 0.0) { addProperty("trackerTitle", "Make your first deposit") }
        val home = savingTab()
        waitUntil { home.current.requireView().texts().any { it.startsWith("Goa trip") } && home._homeViewModel.totalSavingText() != null }
        // Leaves the tab and returns, so the assertions below run on the fragment shown after
        // re-entry, with the plans already loaded.
        home._homeViewModel.selectTabEvent().value = 0
        home._homeViewModel.selectTabEvent().value = 3
        waitUntil { home.current is HomeSavingsFragment }
        // 1500.0 plus the second plan's 0.0 is shown as ₹1,500, with a grouping comma and no
        // decimals.
        assertEquals("₹1,500", home.current.requireView().findViewById<android.widget.TextView>(R.id.tvTotalSaving).text.toString())
        assertEquals(View.VISIBLE, home.view(R.id.vgSteps).visibility)
        assertTrue("Make your first deposit" in home.current.requireView().texts())
        home.view(R.id.vgSteps).performClick()
        assertEquals(SavingPlanActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun smartTipOpensTheCategoryDialog() {
        val home = savingTab()
        val tips = home.view(R.id.rvSmartTips) as RecyclerView
        waitUntil { "Move 10% of your salary to savings on payday" in tips.texts() }
        tips.getChildAt(0).performClick()
        pickCategory(home, "Travel")
        // The chosen category is stored on SavingPlanViewModel scoped to the activity, which is
        // why the activity is the owner here.
        assertEquals("Travel", ViewModelProvider(home).get(SavingPlanViewModel::class.java).preselectedCategory()!!.name)
    }

    @Test
    fun reminderListRowAndSaveNowOpenThePlanWithTheListPopped() {
        plan("Bike", "ACTIVE", 500.0) { add("autoSaveReminderResponse", JsonObject().apply { addProperty("planId", "Bike"); addProperty("amount", 500.0) }) }
        val home = savingTab()
        // Two passes: the first taps the reminder row itself, the second taps its tvDismiss child.
        // Each pass must reach the plan details.
        for (tap in listOf<(View) -> View>({ it }, { it.findViewById(R.id.tvDismiss) })) {
            waitUntil { home.current is HomeSavingsFragment && home.view(R.id.vgReminder).visibility == View.VISIBLE }
            home.view(R.id.vgReminder).performClick()
            waitUntil { home.current is ReminderListFragment }
            assertTrue("Bike" in home.current.requireView().texts())
            // Cleared before each tap so that the details title must come from the row just
            // tapped, not from a value left over from the earlier pass.
            ViewModelProvider(home).get(SavingPlanViewModel::class.java).savingPlanResponse = null
            tap((home.view(R.id.rvReminders) as RecyclerView).getChildAt(0)).performClick()
            waitUntil { home.current is SavingPlanDetailsFragment && (home.view(R.id.tvTitle) as android.widget.TextView).text == "Bike" }
            // The reminder list is not left on the back stack: the entry behind the details is the
            // savings tab.
            assertEquals(R.id.navSaving, home.nav.previousBackStackEntry!!.destination.id)
            // Returning to the savings tab lets the next pass start again from the reminder
            // banner.
            home.nav.popBackStack()
        }
    }

    @Test
    fun createPlanAsksTheCategoryThenOpensThePlanHostUnlessACreationIsRunning() {
        val home = savingTab()
        home.view(R.id.btnSubmit).performClick()
        pickCategory(home, "Education")
        assertEquals(SavingPlanActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // A plan in CREATE_INITIATED status is added after launch. onResume is called by hand so
        // the fragment reloads, and the wait then sees isPlanCreationInProgress turn true.
        plan("Bike", "CREATE_INITIATED", 0.0)
        home.current.onResume()
        waitUntil { home._homeViewModel.isPlanCreationInProgress() }
        // Counted before the tap so the assertion below proves that no category dialog opened and
        // only the toast appeared.
        val dialogs = ShadowDialog.getShownDialogs().size
        home.view(R.id.btnSubmit).performClick()
        assertEquals("Creation of your current plan is processing.You can create new plan once it is complete.", ShadowToast.getTextOfLatestToast())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun summaryCreatePlanOpensTheFlowOnce() {
        server.signIn()
        val home = launchHome().get()
        // Called on the summary tab. It must switch to the savings tab, start the plan activity
        // with both flags true, and leave shouldOpenSavingPlanFlow false so the flow does not
        // start again.
        home._homeViewModel.createSavingPlan()
        waitUntil { home.current is HomeSavingsFragment }
        val started = shadowOf(home).nextStartedActivity
        assertTrue(started.getBooleanExtra("isNewPlan", false) && started.getBooleanExtra("isFromMainFlow", false))
        assertFalse(home._homeViewModel.shouldOpenSavingPlanFlow)
    }

    @Test
    fun serverErrorIsShown() {
        server.signIn()
        app.sharedPrefSource.putBoolean(HomeViewModel.KEY_SAVING_WELCOME_SEEN, true)
        val home = launchHome().get()
        // Waits for the profile and spending loads to finish before the server stops, so the
        // failure hits only the loads triggered by the saving tab.
        waitUntil { home._homeViewModel.profile().value != null && home._homeViewModel.spendingLiveData().value?.status != ai.meltabex.android.data.network.Resource.Status.LOADING }
        server.server.stop()
        ShadowToast.reset()
        home._homeViewModel.selectTabEvent().value = 3
        waitUntil { ShadowToast.getLatestToast() != null }
        // After the failure the plans LiveData stays null instead of holding an empty list.
        assertNull(home._homeViewModel.savingPlans().value)
    }
}
