/*
 * Covers the end of the account flow and the screens around it. These are e-sign through the
 * server's signing page, choosing a linked account, the first PIN setup, the personal details
 * screen on its own, and an account's detail screen opened from the home summary. The signing step
 * is driven by hand: the test fetches the page the WebView loaded, posts its form over HTTP and
 * passes the redirect to the WebView's client. openAccountDetail signs in, adds one SMS and
 * follows the summary row's click intent, so both detail tests start from the same account.
 * Results of each save are read back from the server state.
 */
package ai.meltabex.android.account

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.account.details.BankAccountDetailActivity
import ai.meltabex.android.account.details.BankAccountDetailViewModel
import ai.meltabex.android.account.personal_details.PersonalDetailsFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.home.ChoiceDialog
import ai.meltabex.android.home.addSms
import ai.meltabex.android.home.launchHome
import ai.meltabex.android.home.signIn
import ai.meltabex.android.home.texts
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.waitUntil
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import meltabex.server.AccountRoutes
import meltabex.server.OnboardingRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ESignAndAccountTest {

    /**
     * Clicks the keypad button for each digit by looking up the id named key plus that digit in
     * R.id. For example, 1357 presses key1, key3, key5 and key7, and a character with no such id
     * throws.
     */
    private fun FragmentActivity.keys(pin: String) = pin.forEach { click(R.id::class.java.getField("key$it").getInt(null)) }

    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = login(server.server)

    @Test
    fun eSignThenPickAnAccountThenCreatedThenPin() = with(application(server.server, "PROFESSIONAL_DETAILS_SUBMITTED").let { launchFlow() }) {
        // Submitting without the confirm box ticked shows a prompt on the box itself and stays on
        // this step.
        click(R.id.btnSubmit)
        assertEquals("Please confirm", error(R.id.cbConfirmESign))
        click(R.id.cbConfirmESign)
        click(R.id.btnSubmit)
        waitUntil { destination() == R.id.eSignWebViewFragment }

        // The WebView's part (Robolectric renders no page): it loads the server's page, whose sign button
        // posts its form; the provider's redirect reaches the app's client.
        val webView = view<WebView>(R.id.eSignWebView)
        val page = URL(shadowOf(webView).lastLoadedUrl)
        // Pulls the form's action out of the page HTML, and the next line resolves that action
        // against the page URL.
        val action = Regex("action=\"([^\"]+)\"").find(page.readText())!!.groupValues[1]
        // Redirects are not followed, so the 302 and its Location header can be checked and handed
        // to the client.
        val sign = (URL(page, action).openConnection() as HttpURLConnection).apply { requestMethod = "POST"; instanceFollowRedirects = false }
        assertEquals(302, sign.responseCode)
        // Reporting the redirect target as a page start lets the app see the signing result and
        // move to the account choice.
        shadowOf(webView).webViewClient.onPageStarted(webView, sign.getHeaderField("Location"), null)
        waitUntil { destination() == R.id.signupWithBankAccountFragment }

        val accounts = view<Spinner>(R.id.spinnerAccounts)
        // The account spinner has three entries, and submitting while the first is selected counts
        // as no account chosen.
        assertEquals(3, accounts.adapter.count)
        click(R.id.btnSignup)
        assertEquals(string(R.string.error_select_account), view<TextView>(R.id.tvErrorMessage).text.toString())
        accounts.setSelection(2)
        click(R.id.btnSignup)
        // With an account picked, the consent box is the next requirement.
        assertEquals(string(R.string.accept_icici_terms_and_condition), view<TextView>(R.id.tvErrorMessage).text.toString())
        click(R.id.cbConsent)
        click(R.id.btnSignup)
        waitUntil { destination() == R.id.createAccountCompletedFragment }
        assertEquals("001201551234", AccountRoutes.state(server.server).applications[PHONE]!!.get("linkedAccount").asString)
        assertEquals(string(R.string.create_account_completed_message), view<TextView>(R.id.tvAccountCreatedLinkedMessage).text.toString())

        // The first PIN setup follows; the confirmed PIN is saved on the server, then home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(R.id.createSecurityPinFragment, destination())
        keys("1357")
        waitUntil { destination() == R.id.confirmSecurityPinFragment }
        keys("1357")
        // Entering the same PIN twice confirms it. The activity then finishes and starts home, and
        // the server holds the PIN.
        waitUntil { isFinishing }
        assertEquals("ai.meltabex.android.HOME", shadowOf(this).nextStartedActivity.action)
        assertEquals("1357", OnboardingRoutes.state(server.server).pins[PHONE])
    }

    @Test
    fun personalDetailsShowTheSecondaryPhoneAndSaveEmailAndDob() {
        // Hosts the fragment in a bare FragmentActivity, so the screen is tested without the
        // create account flow around it.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PersonalDetailsFragment()).commitNow()
        with(activity) {
            waitUntil { view<TextView>(R.id.etDob).text.toString() == "14/02/1990" && view<TextView>(R.id.etEmailAddress).text.isNotEmpty() }
            assertEquals("9123456780", view<TextView>(R.id.etSecondaryPhoneNumber).text.toString())
            assertEquals(View.VISIBLE, view<View>(R.id.tvSec).visibility)
            type(R.id.etEmailAddress, "asha@new")
            // The email error appears while typing, before save is pressed.
            assertEquals(string(R.string.error_invalid_email_address), error(R.id.etEmailAddress))
            type(R.id.etEmailAddress, "asha@new.example.com")
            type(R.id.etDob, "15/03/1991")
            click(R.id.btnSavePersonalDetails)
            val user = OnboardingRoutes.state(server.server).users[PHONE]!!
            // The save reaches the server asynchronously, so the test waits for both changed
            // fields on the stored user.
            waitUntil { user.has("dateOfBirth") && user.get("email").asString == "asha@new.example.com" }
            assertEquals("15/03/1991", user.get("dateOfBirth").asString)
        }
    }

    /** Signs in with one account's SMS and opens the account's detail screen from the summary. */
    private fun openAccountDetail(): ActivityController<BankAccountDetailActivity> {
        server.signIn()
        addSms(1, "Rs 450.00 debited from A/c XX1234 at SWIGGY on 12-12. Avl Bal Rs 12,340.50")
        val home = launchHome().get()
        val summary = home.findViewById<RecyclerView>(R.id.rvSummary)
        // The summary row appears once the SMS is read, and its text starts with the account name
        // and the balance from the SMS.
        waitUntil { summary.texts().any { it.startsWith("HDFC Bank XXXX1234: ₹12,340.5") } }
        (0 until summary.childCount).map { summary.getChildAt(it) }.first { v -> v.texts().any { it.startsWith("HDFC Bank") } }.performClick()
        // The detail activity is built from the intent the summary click started, so it receives
        // whatever home put in that intent.
        return Robolectric.buildActivity(BankAccountDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup()
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun bankAccountDetailFromTheSummaryPagesFiltersUpdatesAndIgnores() {
        val activity = openAccountDetail().get()
        with(activity) {
            val transactions = view<RecyclerView>(R.id.rvTransactions).adapter!!
            assertEquals("HDFC Bank XXXX1234", view<TextView>(R.id.tvBankName).text.toString())
            // Pages come as the last row shows; the page after the last comes back empty: paging ends
            // there, whatever asks again.
            val pages = ViewModelProvider(this).get(BankAccountDetailViewModel::class.java).filterTypesResult
            waitUntil { transactions.itemCount >= 10 }
            loadTransactions()
            waitUntil { transactions.itemCount == 12 }
            loadTransactions()
            waitUntil { pages.value?.data?.isEmpty() == true }
            var requests = 0
            pages.observeForever { if (it?.status == Resource.Status.LOADING) requests++ }
            // Three more loads after the empty page must not move the result to LOADING, so the
            // counter stays at zero and the list stays at 12.
            repeat(3) { loadTransactions() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(0, requests)
            assertEquals(12, transactions.itemCount)

            click(R.id.ivFil)
            shadowOf(Looper.getMainLooper()).idle()
            val filter = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            // Picks the filter at list position 3 in the dialog before the dialog is confirmed.
            filter.listView.performItemClick(null, 3, 3)
            loadTransactions(true) // a refresh still loading when the filter is chosen
            // Confirming while the refresh is still pending must end with the eight filtered rows.
            filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { transactions.itemCount == 8 }
            assertEquals(View.VISIBLE, view<View>(R.id.rvFilter).visibility)

            assertEquals(12340.5f.formatAmount(), view<TextView>(R.id.tvAccountBalance).text.toString())
            click(R.id.tvUpdateBalance)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            // The expression comes to 28030 and is formatted the same way as the displayed
            // balance, so the comparison does not depend on formatting.
            val recomputed = 52000f - 2350 - 420 - 310 - 1840 + 599 - 18000 - 1299 + 210 - 560
            waitUntil { view<TextView>(R.id.tvAccountBalance).text.toString() == recomputed.formatAmount() }
            val account = AccountRoutes.state(server.server).accounts["XXXX1234"]!!

            // Ignoring the account closes the screen and marks the account ignored on the server.
            shadowOf(this).clickMenuItem(R.id.action_ignore_account)
            waitUntil { isFinishing }
            assertTrue(account.get("ignored").asBoolean)
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun filterAndPeriodDialogsShowingWhenTheScreenIsRecreatedClose() {
        val detail = openAccountDetail()
        // Waits for the filter list to be built before the filter dialog is opened.
        waitUntil { detail.get().buildFilterList().isNotEmpty() }
        detail.get().click(R.id.ivFil)
        detail.get().click(R.id.tvUpdateBalance)
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating the activity with both dialogs open must leave no ChoiceDialog fragment
        // behind.
        detail.recreate()
        assertEquals(0, detail.get().supportFragmentManager.fragments.count { it is ChoiceDialog })
    }
}
