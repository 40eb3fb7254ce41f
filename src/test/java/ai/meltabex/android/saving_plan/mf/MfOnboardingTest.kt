/*
 * Drives the mutual fund onboarding screens of SavingPlanActivity under Robolectric against the
 * in-process server from ServerRule, and checks both what the screens show and what the server
 * state records. Each test moves the activity's NavController straight to a destination. It then
 * acts on views of the fragment on top and waits for the outcome, because these screens fill in
 * after the server answers. Server state is seeded and read through MutualFundRoutes and
 * OnboardingSteps under one key, so the account JSON asserted on holds what the app sent. The view
 * helpers resolve views from the primary navigation fragment, so they work only once a destination
 * is showing.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.saving_plan.SavingPlanActivity
import ai.meltabex.android.waitUntil
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import meltabex.server.MutualFundRoutes
import meltabex.server.OnboardingSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MfOnboardingTest {

    /**
     * The rule supplies the server whose state the routes objects expose; every test seeds and
     * reads it through rule.server.
     */
    @get:Rule
    val rule = ServerRule()

    /**
     * Created and set up on first access, which in every test here comes after that test's server
     * seeding.
     */
    private val activity by lazy {
        Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans"))).setup().get()
    }
    /**
     * Looked up again on each access, from the nav host fragment inside SavingPlanActivity.
     */
    private val nav: NavController get() = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
    /**
     * Root view of the destination fragment now shown; the !! and requireView make it throw while
     * no destination fragment or view exists.
     */
    private fun current(): View = activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment)!!.childFragmentManager.primaryNavigationFragment!!.requireView()
    /**
     * Searches only the current destination's view, so views in dialogs or outside that fragment
     * are not found here.
     */
    private fun <T : View> v(id: Int): T = current().findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Depth-first search for the first TextView whose whole text equals text, descending only
     * through ViewGroups; returns null when none matches, so rows not yet created are not found.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
    /**
     * The account JSON the server holds under the key kycDone writes; null until one is stored.
     */
    private fun account() = MutualFundRoutes.state(rule.server).accounts[""]

    /** The user's KYC is done ([kycStatus] "1") at the agency. */
    private fun kycDone() = JsonObject().apply { addProperty("type", "MUTUAL_FUNDS"); addProperty("pan", "ABCDE1234F"); addProperty("kycStatus", "1") }
        .also { MutualFundRoutes.state(rule.server).accounts[""] = it }


    @Test
    fun stepTrackerTakesThePanAndOpensOnlyOpenSteps() {
        // Seeded before the first navigation, so the tracker sees it on its first load.
        MutualFundRoutes.state(rule.server).documentsReady.add("")
        nav.navigate(R.id.stepTrackerFragment)
        // Waits for the destination and for all five step rows, since the adapter fills only after
        // the server answers.
        waitUntil { nav.currentDestination?.id == R.id.stepTrackerFragment && (v<RecyclerView>(R.id.rvSteps).adapter?.itemCount ?: 0) == 5 }
        val pan = v<EditText>(R.id.edit_text_pan_number)
        val submit = v<View>(R.id.button_next_step)
        // Nine characters: submit stays disabled, so length is checked before any click.
        pan.setText("ABCDE1234")
        assertFalse(submit.isEnabled)
        // Ten characters but the wrong shape: the click is allowed and yields the format error.
        pan.setText("1234567890")
        submit.performClick()
        waitUntil { pan.error == "Enter a valid PAN" }
        // Spaces around a valid PAN are expected to be accepted.
        pan.setText(" ABCDE1234F ")
        submit.performClick()
        // Success shows as the PAN input hiding and step index 1 reading COMPLETED.
        waitUntil { v<View>(R.id.layout_pan_input).visibility == View.GONE && (v<RecyclerView>(R.id.rvSteps).adapter as ai.meltabex.android.saving_plan.StepsAdapter).items[1].message == "COMPLETED" }
        // The accepted PAN also moved the server account to kycStatus 1.
        assertEquals("1", account()!!.get("kycStatus").asString)
        // The first save is locked until the bank details are in; the bank step is next.
        val steps = v<RecyclerView>(R.id.rvSteps).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        assertEquals(listOf("Done", "Done", "Done", "To do", "To do"), (0 until 5).map { steps.getChildAt(it).findViewById<TextView>(R.id.tvStatus).text.toString() })
        // The fifth row, still locked, keeps the tracker and shows tvNext instead of navigating.
        steps.getChildAt(4).performClick()
        assertEquals(R.id.stepTrackerFragment, nav.currentDestination?.id)
        assertEquals(View.VISIBLE, v<View>(R.id.tvNext).visibility)
        // The fourth row, the next open step, opens the bank details.
        steps.getChildAt(3).performClick()
        waitUntil { nav.currentDestination?.id == R.id.folioScreenBankDetailFragment }
    }

    @Test
    fun mfInfoListsTheSchemesAndLeadsByItsType() {
        // With type kyc, Next is expected to lead to the KYC status page.
        nav.navigate(R.id.infoMfFragment, bundleOf("type" to "kyc"))
        // The message holds the scheme list from the server, NAV included.
        waitUntil { text(R.id.tvMsg).contains("Liquid mutual fund: NAV ₹1034.52") }
        v<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.kycStatusFragment }
        // Without arguments, the same Next leads to the step tracker instead.
        nav.navigate(R.id.infoMfFragment)
        waitUntil { nav.currentDestination?.id == R.id.infoMfFragment }
        v<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.stepTrackerFragment }
    }

    /**
     * Taps one keypad key per character of otp, finding each button by the resource name btnNumKey
     * plus that character, so otp must hold digits only.
     */
    private fun keypad(dialog: Dialog, otp: String) = otp.forEach { d ->
        dialog.findViewById<View>(activity.resources.getIdentifier("btnNumKey$d", "id", activity.packageName)).performClick()
    }

    @Test
    fun folioFromTheKycPageIsCreatedOnlyWithTheRightOtp() {
        // The server adds the folio and bank parts to this same object, so they are read back from
        // it below.
        val account = kycDone()
        nav.navigate(R.id.kycStatusFragment)
        waitUntil { find(current(), "Proceed to folio creation") != null }
        v<View>(R.id.btnNext).performClick()
        // The PEP spinner holding more than one entry means its options have loaded.
        waitUntil { nav.currentDestination?.id == R.id.folioScreenPersonalDetailsFragment && (v<Spinner>(R.id.spPep).adapter?.count ?: 0) > 1 }
        v<View>(R.id.btnNext).performClick()
        // Asserted without waiting, as the empty form is refused on the screen itself.
        assertEquals("Choose all fields", text(R.id.tvError))
        listOf(R.id.spOccupation, R.id.spSourceOfOncome, R.id.spIncome, R.id.spCob).forEach { v<Spinner>(it).setSelection(1) }
        // Entry 2 of the PEP spinner is stored as Y, as checked below.
        v<Spinner>(R.id.spPep).setSelection(2)
        v<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.folioScreenOtherDetailsFragment }
        assertEquals("Y", account.getAsJsonObject("folio").getAsJsonObject("personal").get("pep").asString)
        // Back shows the personal details again (their result is not taken twice).
        nav.navigateUp()
        waitUntil { nav.currentDestination?.id == R.id.folioScreenPersonalDetailsFragment }
        // Runs all queued main-looper work, so any repeated forward navigation would have happened
        // before the destination is checked again.
        org.robolectric.Shadows.shadowOf(activity.mainLooper).idle()
        assertEquals(R.id.folioScreenPersonalDetailsFragment, nav.currentDestination?.id)
        // Goes forward directly, since the personal form was already submitted.
        nav.navigate(R.id.folioScreenOtherDetailsFragment)
        waitUntil { nav.currentDestination?.id == R.id.folioScreenOtherDetailsFragment }
        v<View>(R.id.btnIndian).performClick()
        v<View>(R.id.btnNo).performClick()
        v<EditText>(R.id.etPob).setText("Pune")
        v<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.folioScreenBankDetailFragment && (v<Spinner>(R.id.spBank).adapter?.count ?: 0) > 1 }
        // Choosing Indian is stored as nationality IN.
        assertEquals("IN", account.getAsJsonObject("folio").getAsJsonObject("other").get("nationality").asString)
        // The income of the personal details is chosen again.
        assertEquals("Below 1 lakh", v<Spinner>(R.id.spIncome).selectedItem)
        v<EditText>(R.id.etAccountNumber).setText("123456789012")
        v<EditText>(R.id.etConfirmAccountNumber).setText("123456789012")
        v<EditText>(R.id.etIfsc).setText("ICIC0001234")
        v<Spinner>(R.id.spBank).setSelection(1)
        v<View>(R.id.btnNext).performClick()
        // A code present in otps means the server has issued it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && OnboardingSteps.otps[""] != null }
        val otp = OnboardingSteps.otps[""]!!
        // Enters whichever of two codes differs from the issued one, so this entry is always
        // wrong.
        keypad(ShadowDialog.getLatestDialog(), if (otp == "00000") "11111" else "00000")
        // After a wrong code the error shows and Next is usable again.
        waitUntil { text(R.id.tvError) == "Invalid OTP" && v<View>(R.id.btnNext).isEnabled }
        // No bank part is stored without the right code.
        assertFalse(account.has("bank"))
        v<View>(R.id.btnNext).performClick()
        // Next asks again; the new code must differ from the first.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && OnboardingSteps.otps[""] != otp }
        keypad(ShadowDialog.getLatestDialog(), OnboardingSteps.otps[""]!!)
        waitUntil { nav.currentDestination?.id == R.id.stepTrackerFragment }
        // With the right code the IFSC is stored and the app returns to the step tracker.
        assertEquals("ICIC0001234", account.getAsJsonObject("bank").get("ifsc").asString)
    }

    @Test
    fun bankDetailsAreCheckedBeforeAndByTheServer() {
        kycDone()
        nav.navigate(R.id.folioScreenBankDetailFragment)
        waitUntil { (v<Spinner>(R.id.spBank).adapter?.count ?: 0) > 1 }
        v<EditText>(R.id.etAccountNumber).setText("123456789012")
        // The confirm number differs in its last digit; the screen refuses without waiting.
        v<EditText>(R.id.etConfirmAccountNumber).setText("123456789013")
        v<View>(R.id.btnNext).performClick()
        assertEquals("Account number don't match", text(R.id.tvError))
        v<EditText>(R.id.etConfirmAccountNumber).setText("123456789012")
        v<View>(R.id.btnNext).performClick()
        // IFSC and bank are still missing.
        assertEquals("Please fill all the fields", text(R.id.tvError))
        // Eight characters; the refusal below is waited for, with Next enabled again after it.
        v<EditText>(R.id.etIfsc).setText("ICIC1234")
        v<Spinner>(R.id.spBank).setSelection(2)
        v<View>(R.id.btnNext).performClick()
        waitUntil { text(R.id.tvError) == "Enter a valid IFSC" && v<View>(R.id.btnNext).isEnabled }
        // The refused details issued no OTP.
        assertTrue(OnboardingSteps.otps[""] == null)
    }
}
