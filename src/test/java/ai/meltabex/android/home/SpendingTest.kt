/*
 * Drives HomeActivity's spending tab against the test server. Each test signs in, seeds SMS
 * messages and launches home, then polls with waitUntil until the parsed spends reach the screen.
 * spendingTab seeds six messages and selects tab 2. foodCategory builds on spendingTab and opens
 * one category's transactions. Assertions check the views and, where a change is saved, the
 * server's stored transactions for phone 9876543210.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.home.transactions.RecategorizeTransactionFragment
import ai.meltabex.android.waitUntil
import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import ai.meltabex.android.wellness.SetBudgetFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.LineChart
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

/**
 * The tall screen lets longer lists lay out more of their rows at once, and row lookups only see
 * laid-out children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class SpendingTest {
    /**
     * A fresh server rule per test, so its state does not carry over between tests.
     */
    @get:Rule
    val server = ServerRule()

    /**
     * Collects the texts of the RecyclerView with this id found under the receiver view.
     */
    private fun View.rows(id: Int) = findViewById<RecyclerView>(id).texts()

    /**
     * Clicks the first attached child whose texts include the given string; it throws
     * NoSuchElementException when no laid-out row matches.
     */
    private fun RecyclerView.click(text: String) =
        (0 until childCount).map { getChildAt(it) }.first { text in it.texts() }.performClick()

    private fun spendingTab(): HomeActivity {
        // Four spends of 450, 1,200, 250 and 999 add up to 2,899. The OTP and the credit message
        // are not expected to count.
        addSms(1, "Rs 450.00 debited from A/c XX1234 at SWIGGY on 12-12. Avl Bal Rs 12,340.50")
        addSms(2, "INR 1,200 spent on your card XX9876 at AMAZON on 12-12")
        addSms(3, "Your OTP for login is 482913. Do not share it.")
        addSms(4, "Rs 50,000 credited to A/c XX1234 from ACME PAYROLL")
        addSms(5, "Rs 250 debited from A/c XX1234 towards UBER RIDES")
        addSms(6, "Rs 999 debited from A/c XX1234 to CORNER SHOP on 13-12")
        val home = launchHome().get()
        // Sets tab 2 through the view model's event; the pager appears later, which is why the
        // next line waits for it.
        home._homeViewModel.selectTabEvent().value = 2
        waitUntil { home.findViewById<ViewPager>(R.id.viewPager) != null }
        return home
    }

    /** The spending tab's categories page, and Food opened from it with its transactions in. */
    private fun foodCategory(): HomeActivity {
        server.signIn()
        val home = spendingTab()
        // Pager page 1 is the categories list.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitUntil { "Uncategorised" in home.window.decorView.texts() }
        // Pages are told apart by their "page" argument, not by their order in the fragment list.
        val page = home.current.childFragmentManager.fragments.first { it.requireArguments().getInt("page") == 1 }
        page.requireView().findViewById<RecyclerView>(R.id.rvCategories).click("Food")
        // The category detail is loaded once the Food spend's merchant appears in its transactions
        // list.
        waitUntil { "SWIGGY" in home.current.requireView().rows(R.id.rvTransactions) }
        return home
    }

    @Test
    fun spendingIsComputedFromTheSms() {
        server.signIn()
        val home = spendingTab()
        waitUntil { "Spent ₹2,899 this month" in home.window.decorView.texts() }
        val chart = home.findViewById<LineChart>(R.id.chart1)
        // Picks the visible data set with a single entry and expects that entry to be this month's
        // total of 2,899.
        assertEquals(listOf(2899f), chart.data.dataSets.first { it.isVisible && it.entries.size == 1 }.entries.map { it.y })
        // Totals in the thousands give a top axis label ending in K.
        assertTrue(chart.yLabels.last().endsWith("K"))
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // Each category is paired with its total: Shopping 1,200, Uncategorised 999, Food 450,
        // Travel 250. Together they make up the 2,899 total.
        waitUntil { home.window.decorView.texts().containsAll(listOf("Shopping", "₹1,200", "Uncategorised", "₹999", "Food", "₹450", "Travel", "₹250")) }
    }

    @Test
    fun categoryTransactionsRecategorizeAndCompare() {
        val home = foodCategory()
        // The header shows Food's single 450 spend.
        assertTrue("You spent a total of ₹450\non Food this month" in home.current.requireView().texts())

        home.current.requireView().findViewById<RecyclerView>(R.id.rvTransactions).click("SWIGGY")
        // Navigation happens on the click itself, so the destination is checked without waiting.
        assertEquals(R.id.fragmentRecategorizeTransaction, home.nav.currentDestination!!.id)
        waitUntil { "Groceries" in home.current.requireView().rows(R.id.rvCategories) }
        home.current.requireView().findViewById<RecyclerView>(R.id.rvCategories).click("Groceries")
        waitUntil { home.nav.currentDestination!!.id == R.id.fragmentCategoryDetails }
        // Checks that the server's stored transaction now carries the category picked on the
        // recategorize screen.
        assertEquals(5, HomeRoutes.user(server.server, "9876543210").txns.first { it.merchant == "SWIGGY" }.categoryId)
        // After the move, Food has no transactions left.
        waitUntil { "No transactions in this category" in home.current.requireView().texts() }

        // The compare screen titles itself with the category name in upper case and shows a 0
        // spend, since Food is now empty.
        home.current.requireView().findViewById<View>(R.id.tvCompare).performClick()
        waitUntil { home.supportActionBar!!.title == "COMPARE SPENDS UNDER FOOD" }
        waitUntil { home.current.requireView().texts().any { it.startsWith("Spent ₹0") } }
    }

    @Test
    fun aFailedReloadOfACategoryKeepsItsSpends() {
        val home = foodCategory()

        // An unknown token makes the server reject the reload.
        app.sharedPrefSource.putString(ai.meltabex.android.data.local.SharedPrefSource.KEY_TOKEN, "expired")
        val refresh = home.current.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutTransactions)
        // SwipeRefreshLayout keeps its listener in the private mListener field, so the test calls
        // onRefresh directly instead of simulating a swipe.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitUntil { !refresh.isRefreshing }
        // A failed reload must keep the loaded list rather than show the empty state.
        assertFalse("No transactions in this category" in home.current.requireView().texts())
        assertTrue("You spent a total of ₹450\non Food this month" in home.current.requireView().texts())
    }

    @Test
    fun editBudgetSetsTheBudgetTheSpendingScreensShow() {
        server.signIn()
        val home = spendingTab()
        waitUntil { "Spent ₹2,899 this month" in home.window.decorView.texts() }
        // The edit budget item is part of the activity's options menu.
        shadowOf(home).clickMenuItem(R.id.action_edit_budget)
        waitUntil { home.current is SetBudgetFragment }
        home.current.requireView().findViewById<EditText>(R.id.etTotalAmount).setText("20000")
        home.current.requireView().findViewById<View>(R.id.buttonSetBudget).performClick()
        waitUntil { ShadowToast.showedToast("Budget saved") }
        home.current.requireView().findViewById<View>(R.id.btnClose).performClick()
        // The new 20,000 budget shows on the spending tab next to the 2,899 spent.
        waitUntil { "Spent ₹2,899 of ₹20,000" in home.window.decorView.texts() }
        home.findViewById<View>(R.id.tvCompare).performClick()
        // The compare screen reads the same budget.
        waitUntil { "Spent ₹2,899 of ₹20,000" in home.current.requireView().texts() }
    }

    @Test
    fun uncategorisedSpendsOpenRecategorizeTwiceInARow() {
        server.signIn()
        // A second uncategorised spend, so the loop below can reopen recategorize after returning
        // once.
        addSms(7, "Rs 300 debited from A/c XX1234 to BOOK NOOK on 13-12")
        val home = spendingTab()
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitUntil { "Uncategorised" in home.window.decorView.texts() }
        val page = home.current.childFragmentManager.fragments.first { it.requireArguments().getInt("page") == 1 }
        page.requireView().findViewById<RecyclerView>(R.id.rvCategories).click("Uncategorised")
        // Each pass opens a transaction, picks a category and must come back to the uncategorised
        // list before the next pass.
        for ((merchant, category) in listOf("CORNER SHOP" to "Food", "BOOK NOOK" to "Shopping")) {
            waitUntil { merchant in home.current.requireView().rows(R.id.rvUncategorisedTransactions) }
            // The credit message must never be listed as an uncategorised spend.
            assertFalse("ACME PAYROLL" in home.current.requireView().rows(R.id.rvUncategorisedTransactions))
            home.current.requireView().findViewById<RecyclerView>(R.id.rvUncategorisedTransactions).click(merchant)
            waitUntil { home.current is RecategorizeTransactionFragment && category in home.current.requireView().rows(R.id.rvCategories) }
            home.current.requireView().findViewById<RecyclerView>(R.id.rvCategories).click(category)
            waitUntil { home.nav.currentDestination!!.id == R.id.fragmentUncategorisedSpend }
        }
        val txns = HomeRoutes.user(server.server, "9876543210").txns
        // Checks the server stored one category id per merchant, in the loop's order.
        assertEquals(listOf(1, 2), listOf("CORNER SHOP", "BOOK NOOK").map { m -> txns.first { it.merchant == m }.categoryId })
    }

    @Test
    fun withoutSmsPermissionTheGateAsksForIt() {
        server.signIn(smsPermission = false)
        addSms(1, "Rs 450.00 debited from A/c XX1234 at SWIGGY on 12-12")
        val home = launchHome().get()
        // Without the permission, launch stops at the permission gate.
        assertEquals(R.id.fragmentNoSmsPermission, home.nav.currentDestination!!.id)
        home.current.requireView().findViewById<View>(R.id.btnEnable).performClick()
        // The permission is granted on the shadow before the result is delivered, so any check the
        // result handler makes sees it granted.
        val request = shadowOf(home).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
        // The result array is sized to the requested permissions and reports every one as granted.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(R.id.navSummary, home.nav.currentDestination!!.id)
        // Once permission is granted, the one seeded spend is read and sent to the server.
        waitUntil { HomeRoutes.user(server.server, "9876543210").txns.size == 1 }
    }

    @Test
    fun laterOnTheGateLeadsToRecommendationsWithoutSms() {
        server.signIn(smsPermission = false)
        val home = launchHome().get()
        home.current.requireView().findViewById<View>(R.id.btnDoItLater).performClick()
        // The dialog's negative button confirms doing it later.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogNegative).performClick()
        // Idling runs the queued navigation before the destination is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.smsPermissionFragment1, home.nav.currentDestination!!.id)
        val page = home.current.requireView()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layoutSmsPermissionDenied).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.noSmsPermissionPage).visibility)
        page.findViewById<View>(R.id.btnGetPersonalizedRecommendations).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.fragmentWellness, home.nav.currentDestination!!.id)
    }
}
