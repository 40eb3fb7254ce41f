/*
 * Robolectric tests for the UPI screens against the ServerRule server. Creating a UPI id and
 * transferring out must show a services-down dialog, then finish. Transferring in records a
 * request on the server or, when refused, stays on the amount screen. The debit card sheet
 * validates its fields before it submits. Neobank transactions page in, refresh and filter by date
 * range, and the month-end information lists three items. Before each test the
 * AndroidViewModelFactory singleton is cleared by reflection. host<F>() shows a single fragment
 * inside a blank AppCompatActivity through a one-destination nav graph.
 */
package ai.meltabex.android.upi

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.upi.create.CreateUpiIdActivity
import ai.meltabex.android.upi.create.DebitCardDetailsInputFragment
import ai.meltabex.android.upi.transfer_in.TransferInActivity
import ai.meltabex.android.upi.transfer_out.TransferOutActivity
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.lifecycle.ViewModelProvider
import meltabex.server.OnboardingRoutes
import meltabex.server.UpiRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UpiTest {

    /**
     * The rule's server property is the running server whose per-route state the tests read and
     * change.
     */
    @get:Rule
    val server = ServerRule()

    /** The ViewModels' factory keeps the first Application it was given: on a device there is one, here one per test. */
    @Before
    fun newApplicationForViewModels() =
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)

    /**
     * The token is "t" plus the phone, registered on the server and stored in the app. Using a
     * different phone in each test gives each test its own server account.
     */
    private fun signIn(phone: String) {
        OnboardingRoutes.state(server.server).sessions["t$phone"] = phone
        (RuntimeEnvironment.getApplication() as MeltabexNeobankApplication).sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "t$phone")
    }

    /**
     * The cast throws if the newest dialog is not an AppCompat AlertDialog or if no dialog was
     * shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * null while the nav host has no destination yet; otherwise the id of the screen now shown.
     */
    private fun destination(activity: AppCompatActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination?.id

    private inline fun <reified F : Fragment> host(): AppCompatActivity {
        // The AppCompat theme is set before setup(), because AppCompat views fail to inflate
        // without one.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val host = NavHostFragment()
        // commitNow adds the host synchronously, so its navController exists for the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // A one-destination graph whose start, id 1, is F, so setting the graph creates F inside
        // the host.
        host.navController.graph = host.navController.createGraph(startDestination = 1) { fragment<F>(1) }
        // The toolbar appearing in the hierarchy shows that F's view has been created and
        // attached.
        waitUntil { activity.findViewById<View>(R.id.toolbar) != null }
        return activity
    }

    @Test
    fun createUpiIdAndTransferOutShowServicesDownAndClose() {
        // Both screens are opened without signing in and must behave the same way.
        for (type in listOf(CreateUpiIdActivity::class.java, TransferOutActivity::class.java)) {
            val activity = Robolectric.buildActivity(type).setup().get()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            // getShownDialogs().last() is the most recent dialog; its message view holds the text.
            assertEquals(activity.getString(R.string.error_upi_services_down), ShadowDialog.getShownDialogs().last().findViewById<TextView>(android.R.id.message).text.toString())
            if (activity is TransferOutActivity) {
                // The amount field is validated even while the dialog is up: 0.5 is below the
                // minimum of 1.
                activity.type(R.id.etAmountToTransfer, "0.5")
                activity.click(R.id.btnAmountEnteredFab)
                assertEquals("Minimum ₹1 or higher required", activity.findViewById<EditText>(R.id.etAmountToTransfer).error)
            }
            // The positive button dismisses the dialog and the screen closes itself.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { activity.isFinishing }
        }
    }

    /** Signs in and opens transfer-in through a UPI app, up to its amount. */
    private fun transferInAmount(): AppCompatActivity {
        signIn("9876543210")
        val activity = Robolectric.buildActivity(TransferInActivity::class.java).setup().get()
        activity.click(R.id.btnChooseUpiApp)
        waitUntil { destination(activity) == R.id.transferInAmountInputFragment }
        return activity
    }

    @Test
    fun transferInThroughAUpiAppAwaitsApproval_andEnteringAPayerIdIsDown() {
        val activity = transferInAmount()
        // 0.99 is rejected with a field error, and 250 is accepted.
        activity.type(R.id.etAmountToTransfer, "0.99")
        activity.click(R.id.btnAmountEnteredFab)
        assertEquals("Minimum ₹1 or higher required", activity.findViewById<EditText>(R.id.etAmountToTransfer).error)
        activity.type(R.id.etAmountToTransfer, "250")
        activity.click(R.id.btnAmountEnteredFab)
        // The move to the approval screen is checked right after the click, while the server
        // record below is awaited.
        assertEquals(R.id.transferInApprovalAwaitFragment, destination(activity))
        val account = UpiRoutes.state(server.server).account("9876543210")
        // The server account for this phone gains one transfer-in once the request arrives.
        waitUntil { account.transferIns.size == 1 }
        assertEquals("AWAITING_APPROVAL", account.transferIns[0]["status"].asString)
        assertEquals(250.0, account.transferIns[0]["amount"].asDouble, 0.0)

        // A second activity in the same signed-in state: choosing to enter a payer UPI id shows a
        // dialog and ends the screen.
        val other = Robolectric.buildActivity(TransferInActivity::class.java).setup().get()
        other.click(R.id.btnEnterUpiId)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { other.isFinishing }
    }

    @Test
    fun aTransferInTheServerRefusesIsShownAndGoesBackToTheAmount() {
        val activity = transferInAmount()
        // With no sessions the stored token is unknown, so the server refuses the transfer-in.
        OnboardingRoutes.state(server.server).sessions.clear()
        activity.type(R.id.etAmountToTransfer, "250")
        activity.click(R.id.btnAmountEnteredFab)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Please log in again" }
        // After the refusal the flow is back on the amount screen.
        assertEquals(R.id.transferInAmountInputFragment, destination(activity))
    }

    @Test
    fun debitCardDetailsAreRequiredThenSubmitted() {
        signIn("9000000001")
        val activity = Robolectric.buildActivity(CreateUpiIdActivity::class.java).setup().get()
        // The sheet is shown on the activity's own fragment manager, so it shares the activity's
        // ViewModel.
        val sheet = DebitCardDetailsInputFragment()
        sheet.show(activity.supportFragmentManager, null)
        waitUntil { sheet.view != null }
        val view = sheet.requireView()
        // Empty card digits are flagged first; once they are filled, the expiry is flagged.
        view.findViewById<View>(R.id.btnSubmitDebitCardDetails).performClick()
        assertEquals("Required", view.findViewById<EditText>(R.id.etLast6DigitsOfDebitCard).error)
        view.findViewById<EditText>(R.id.etLast6DigitsOfDebitCard).setText("123456")
        view.findViewById<View>(R.id.btnSubmitDebitCardDetails).performClick()
        assertEquals("Required", view.findViewById<EditText>(R.id.etDebitCardExpiry).error)
        // An expiry without a slash, "0849", is still flagged as Required; "08/49" passes.
        view.findViewById<EditText>(R.id.etDebitCardExpiry).setText("0849")
        view.findViewById<View>(R.id.btnSubmitDebitCardDetails).performClick()
        assertEquals("Required", view.findViewById<EditText>(R.id.etDebitCardExpiry).error)
        view.findViewById<EditText>(R.id.etDebitCardExpiry).setText("08/49")
        view.findViewById<View>(R.id.btnSubmitDebitCardDetails).performClick()
        val viewModel = ViewModelProvider(activity).get(UpiViewModel::class.java)
        // The accepted expiry is split at the slash into month "08" and year "49".
        assertEquals(listOf("123456", "08", "49"), listOf(viewModel.last6Digits, viewModel.expiryMonth, viewModel.expiryYear))
        // The flow ends with the ViewModel ready and the sheet removed.
        waitUntil { viewModel.isReady() && !sheet.isAdded }
        assertEquals("123456", UpiRoutes.state(server.server).account("9000000001").debitCard["last6Digits"].asString)
    }

    @Test
    fun neobankTransactionsPageRefreshAndRanges() {
        signIn("9000000002")
        val account = UpiRoutes.state(server.server).account("9000000002")
        val now = System.currentTimeMillis()
        // One 1000 credit now, plus 54 debits of 10 dated 1 to 54 ms earlier.
        account.addTransaction("Salary", 1000.0, "CREDIT", now)
        (1..54).forEach { account.addTransaction("Coffee $it", 10.0, "DEBIT", now - it) }
        // The 400L makes the product a Long: 400 × 24 × 3600 × 1000 is 34,560,000,000 ms, beyond
        // the Int maximum of about 2.1 billion.
        val old = now - 400L * 24 * 3600 * 1000
        account.addTransaction("Cashback", 5.0, "CREDIT", old)

        val activity = host<NeobankTransactionsFragment>()
        // The NavHostFragment is the activity's first fragment; the screen under test is the first
        // child of that host.
        val fragment = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0]
        val rv = activity.findViewById<RecyclerView>(R.id.rvNeobankTransactions)
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // Reads the fragment's private offset field by reflection.
        fun offset() = NeobankTransactionsFragment::class.java.getDeclaredField("offset").apply { isAccessible = true }.getInt(fragment)
        // The first page holds 50 rows.
        waitUntil { rv.adapter!!.itemCount == 50 }
        // The totals cover the default range: credit 1000 and debit 54 × 10 = 540. The 400-day-old
        // 5 is in neither.
        assertEquals(listOf("₹1,000.00", "₹540.00"), listOf(text(R.id.tvCreditAmount), text(R.id.tvDebitAmount)))
        assertTrue(text(R.id.tvTransactionDuration).contains(" - "))

        rv.scrollToPosition(49)
        // Scrolling to the last loaded row fetches the rest of the range: 1 + 54 = 55 rows.
        waitUntil { rv.adapter!!.itemCount == 55 }
        val toasts = ShadowToast.shownToastCount()
        rv.scrollToPosition(54)
        // A further request past the end shows a toast and hides the progress bar.
        waitUntil { ShadowToast.shownToastCount() > toasts }
        waitUntil { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals(1, offset())

        account.addTransaction("Refund", 20.0, "CREDIT", now)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(activity.findViewById(R.id.srlNeobankTransactionsSwipeRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The new 20 credit brings the list to 56 rows and the credit total to 1,020.
        waitUntil { rv.adapter!!.itemCount == 56 && text(R.id.tvCreditAmount) == "₹1,020.00" }

        // With sessions cleared, a load-more request is refused, and offset drops back to 0.
        // Signing in again restores the session for the checks below.
        OnboardingRoutes.state(server.server).sessions.clear()
        (rv.adapter as NeobankTransactionsAdapter).onLoadMore()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Please log in again" }
        assertEquals(0, offset())
        signIn("9000000002")

        activity.click(R.id.transactionDurationLayout)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The fourth option, "Since your first transaction", brings the old 5 credit into the
        // totals (1,025), and the list reloads to its first 50 rows.
        dialog().listView.performItemClick(null, 3, 3)
        waitUntil { text(R.id.tvCreditAmount) == "₹1,025.00" }
        assertEquals(listOf("Since your first transaction", 50), listOf(text(R.id.tvTransactionDuration), rv.adapter!!.itemCount))

        activity.click(R.id.transactionDurationLayout)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The fifth option opens a dialog with two DatePickers, found by their tags "from" and
        // "to".
        dialog().listView.performItemClick(null, 4, 4)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.content)?.findViewWithTag<DatePicker>("from") != null }
        // Calendar uses the default time zone, so the picked day is the local day of the old
        // transaction.
        val day = Calendar.getInstance().apply { timeInMillis = old }
        for (tag in listOf("from", "to")) dialog().findViewById<View>(android.R.id.content)!!.findViewWithTag<DatePicker>(tag)
            .updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both picker ends are set to that one day, so only the 5 credit is in range: one row and
        // no debits.
        waitUntil { text(R.id.tvCreditAmount) == "₹5.00" && rv.adapter!!.itemCount == 1 }
        assertEquals("₹0.00", text(R.id.tvDebitAmount))
    }

    @Test
    fun balanceByMonthEndInfoShowsThreeItems() {
        val activity = host<BalanceByMonthEndInfoFragment>()
        val rv = activity.findViewById<RecyclerView>(R.id.rvInformation)
        // The list of information must lay out three rows.
        waitUntil { rv.childCount == 3 }
        assertTrue((rv.getChildAt(2) as TextView).text.startsWith("Your estimated spends"))
    }
}
