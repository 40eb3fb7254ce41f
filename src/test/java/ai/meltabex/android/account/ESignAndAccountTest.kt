package ai.meltabex.android.account

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.account.details.BankAccountDetailActivity
import ai.meltabex.android.account.details.BankAccountDetailActivityArgs
import ai.meltabex.android.account.personal_details.PersonalDetailsFragment
import ai.meltabex.android.waitUntil
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ESignAndAccountTest {

    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = login(server.server)

    @Test
    fun eSignThenPickAnAccountThenCreated() = with(application(server.server, "PROFESSIONAL_DETAILS_SUBMITTED").let { launchFlow() }) {
        click(R.id.btnSubmit)
        assertEquals("Please confirm", error(R.id.cbConfirmESign))
        click(R.id.cbConfirmESign)
        click(R.id.btnSubmit)
        waitUntil { destination() == R.id.eSignWebViewFragment }

        // The eSign page's part: the page loads the server's URL; signing sends it to the signed URL.
        val webView = view<WebView>(R.id.eSignWebView)
        val page = shadowOf(webView).lastLoadedUrl
        val sign = (URL("$page/sign").openConnection() as HttpURLConnection).apply { requestMethod = "POST" }
        val redirect = JsonParser.parseString(sign.inputStream.bufferedReader().readText()).asJsonObject.get("redirect").asString
        shadowOf(webView).webViewClient.onPageStarted(webView, redirect, null)
        waitUntil { destination() == R.id.signupWithBankAccountFragment }

        val accounts = view<Spinner>(R.id.spinnerAccounts)
        assertEquals(3, accounts.adapter.count)
        click(R.id.btnSignup)
        assertEquals(string(R.string.error_select_account), view<TextView>(R.id.tvErrorMessage).text.toString())
        accounts.setSelection(2)
        click(R.id.btnSignup)
        assertEquals(string(R.string.accept_icici_terms_and_condition), view<TextView>(R.id.tvErrorMessage).text.toString())
        click(R.id.cbConsent)
        click(R.id.btnSignup)
        waitUntil { destination() == R.id.createAccountCompletedFragment }
        assertEquals("001201551234", AccountRoutes.state(server.server).applications[PHONE]!!.get("linkedAccount").asString)
        assertEquals(string(R.string.create_account_completed_message), view<TextView>(R.id.tvAccountCreatedLinkedMessage).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("ai.meltabex.android.HOME", shadowOf(this).nextStartedActivity.action)
        assertTrue(isFinishing)
    }

    @Test
    fun personalDetailsShowTheSecondaryPhoneAndSaveEmailAndDob() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PersonalDetailsFragment()).commitNow()
        with(activity) {
            waitUntil { view<TextView>(R.id.etDob).text.toString() == "14/02/1990" && view<TextView>(R.id.etEmailAddress).text.isNotEmpty() }
            assertEquals("9123456780", view<TextView>(R.id.etSecondaryPhoneNumber).text.toString())
            assertEquals(View.VISIBLE, view<View>(R.id.tvSec).visibility)
            type(R.id.etEmailAddress, "asha@new")
            assertEquals(string(R.string.error_invalid_email_address), error(R.id.etEmailAddress))
            type(R.id.etEmailAddress, "asha@new.example.com")
            type(R.id.etDob, "15/03/1991")
            click(R.id.btnSavePersonalDetails)
            val user = OnboardingRoutes.state(server.server).users[PHONE]!!
            waitUntil { user.has("dateOfBirth") && user.get("email").asString == "asha@new.example.com" }
            assertEquals("15/03/1991", user.get("dateOfBirth").asString)
        }
    }

    @Test
    fun bankAccountDetailPagesFiltersUpdatesAndIgnores() {
        val args = BankAccountDetailActivityArgs(-1500f, "Saving", 0L, "ICICI Bank", "SB-1001", null)
        val activity = Robolectric.buildActivity(BankAccountDetailActivity::class.java, Intent().putExtras(args.toBundle())).setup().get()
        with(activity) {
            val transactions = view<RecyclerView>(R.id.rvTransactions).adapter!!
            assertEquals("ICICI Bank SB-1001", view<TextView>(R.id.tvBankName).text.toString())
            waitUntil { transactions.itemCount == 10 }
            loadTransactions()
            waitUntil { transactions.itemCount == 12 }

            click(R.id.ivFil)
            shadowOf(Looper.getMainLooper()).idle()
            val filter = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            filter.listView.performItemClick(null, 3, 3)
            filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { transactions.itemCount == 8 }
            assertEquals(View.VISIBLE, view<View>(R.id.rvFilter).visibility)

            click(R.id.tvUpdateBalance)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            val account = AccountRoutes.state(server.server).accounts["SB-1001"]!!
            waitUntil { account.has("balancePeriod") }
            assertEquals(52000.0 - 2350 - 420 - 310 - 1840 + 599 - 18000 - 1299 + 210 - 560, account.get("balance").asDouble, 0.01)

            shadowOf(this).clickMenuItem(R.id.action_ignore_account)
            waitUntil { isFinishing }
            assertTrue(account.get("ignored").asBoolean)
        }
    }
}
