/*
 * Covers the rewards screens and the referral flow against the test server. Before each test,
 * signIn registers token-1 for phone 9876543210 and stores it with the user id. account reads that
 * user's rewards state straight from the server, to check what a claim changed. rewards() opens
 * RewardsActivity with the intent its start helper builds. home() opens HomeActivity with the
 * summary fragment left blank, and the invite friends entry is reached from there. Clicks idle the
 * main looper, and server round trips are awaited with waitUntil.
 */
package ai.meltabex.android.rewards

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.ApiException
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.wellness.EditSalaryRequest
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.data.wellness.Answer
import app.shared.core.data.wellness.RecipeItem
import app.shared.core.data.wellness.WellnessAssessment
import meltabex.server.OnboardingRoutes
import meltabex.server.RewardsRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RewardsTest {

    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication
    /**
     * getValue throws if the server holds no rewards account for that phone.
     */
    private val account get() = RewardsRoutes.state(rule.server).accounts.getValue("9876543210")

    @Before
    fun signIn() {
        OnboardingRoutes.state(rule.server).sessions["token-1"] = "9876543210"
        app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "token-1")
        app.sharedPrefSource.putString(SharedPrefSource.KEY_USER_ID, "u-1001")
    }

    /** RewardsActivity as the summary routes start it: RewardsActivity.start(activity, index). */
    private fun rewards(index: Int): RewardsActivity {
        // A plain host activity records the intent RewardsActivity.start builds, and that intent
        // then builds the real activity, so its extras match what callers pass.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RewardsActivity.start(host, index)
        return Robolectric.buildActivity(RewardsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** HomeActivity; its summary tab is a blank screen here. */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).also {
        // Only the summary fragment is blanked, matched by class name suffix; every other fragment
        // is built normally.
        it.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(loader: ClassLoader, name: String): Fragment =
                if (name.endsWith("HomeSummaryFragment")) Fragment() else super.instantiate(loader, name)
        }
    }.setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Current destination id of the navigation graph hosted in the given view; throws if there is
     * none.
     */
    private fun Activity.at(host: Int) = Navigation.findNavController(this, host).currentDestination!!.id

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling after the click runs posted work such as navigation before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Always types into the UPI field.
     */
    private fun Activity.type(text: String) = findViewById<EditText>(R.id.etUpi).setText(text)

    private fun RecyclerView.rows(): List<View> {
        // Measuring with spec 0 (unspecified) and laying out at 480 by 4000 makes the list bind
        // its rows without a visible window.
        measure(0, 0); layout(0, 0, 480, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun RecyclerView.click(text: String) {
        // A row matches when it is itself a TextView with exactly this text, or when its history
        // description has it; first throws if none does.
        rows().first { (it as? TextView ?: it.findViewById(R.id.tvHistoryDescription)).text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each child of the button strip is cast to TextView; any other kind of child throws.
     */
    private fun Activity.tabButtons() = findViewById<LinearLayout>(R.id.llRewards).let { l -> (0 until l.childCount).map { l.getChildAt(it) as TextView } }

    @Test
    fun rewardsShowTheCallersTabTheHeaderAndHowItWorksForThePickedTab() {
        // The user's wellness answers (as the questionnaire sends them) give the header's score.
        val wellness = app.repoProvider.wellnessRepo
        // A salary and answers to the questionnaire after its first question make up the
        // assessment behind the header score.
        wellness.editSalary(EditSalaryRequest(income = 50000))
        val questions = wellness.questionnaire().questions.drop(1)
        // zip stops at the shorter list, so at most three questions are answered.
        wellness.submitAssessment(WellnessAssessment(questions.zip(listOf("Up to 10%", "Partly", "Sometimes")) { q, a -> RecipeItem(listOf(Answer(null, a)), q.question) }))
        // Index 1 travels through the start intent and picks the tab shown first.
        val activity = rewards(1)
        waitUntil { activity.findViewById<View>(R.id.tvScore).isShown && activity.tabButtons().isNotEmpty() }
        assertEquals("500", activity.text(R.id.tvScore))
        assertEquals("/1000", activity.text(R.id.tvMaxScore))
        assertEquals("₹20 claimed", activity.text(R.id.tvHeader1))
        assertEquals("₹105 to claim", activity.text(R.id.tvHeader2))
        assertEquals("Spend within your budget to earn", activity.text(R.id.tvRewardsMessage))
        assertFalse(activity.findViewById<View>(R.id.viewSpending).isShown)
        assertTrue(activity.findViewById<View>(R.id.viewSavings).isShown)
        assertEquals("Claim ₹30: Stayed within budget in November", activity.tabButtons()[0].text)

        // Picking the savings card swaps the claim buttons for that tab's rewards.
        activity.click(R.id.savingsCard)
        waitUntil { activity.tabButtons().getOrNull(0)?.text == "Claim ₹25: Saved every week for a month" }
        activity.click(R.id.tvHowToEarn)
        waitUntil { activity.text(R.id.tvHowItWorks).isNotEmpty() }
        assertTrue(activity.text(R.id.tvHowItWorks).startsWith("1. Create a saving plan"))
        activity.click(R.id.btnGotIt)
        // Got it returns to the rewards home destination.
        assertEquals(R.id.rewardsHomeFragment, activity.at(R.id.rewardsNavHostFragment))
    }

    @Test
    fun aRewardIsClaimedToASavedUpiId() {
        val activity = rewards(0)
        waitUntil { activity.tabButtons().isNotEmpty() }
        activity.tabButtons()[0].performClick()
        waitUntil { activity.at(R.id.rewardsNavHostFragment) == R.id.rewardsUpiFragment }
        activity.findViewById<RecyclerView>(R.id.rvUpi).click("asha@okbank")
        waitUntil { activity.findViewById<View>(R.id.btClaim).isShown }
        // Picking a saved id fills the UPI field.
        assertEquals("asha@okbank", activity.text(R.id.etUpi))
        // The first press verifies the id and turns the button into Claim Reward; the second press
        // claims.
        activity.click(R.id.btClaim)
        waitUntil { activity.text(R.id.btClaim) == "Claim Reward" }
        activity.click(R.id.btClaim)
        waitUntil { activity.findViewById<View>(R.id.successLayout).isShown }
        assertEquals("Reward claimed", activity.text(R.id.tvStatusSuccessMessage))
        // The claimed reward is marked CLAIMED on the server.
        assertEquals("CLAIMED", account.rewards.first { it.get("id").asString == "rw-1" }.get("status").asString)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        activity.click(R.id.btnGotIt)
        // After the claim the header reloads with a higher claimed amount.
        waitUntil { activity.at(R.id.rewardsNavHostFragment) == R.id.rewardsHomeFragment && activity.text(R.id.tvHeader1) == "₹70 claimed" }
    }

    @Test
    fun inviteFriendsShowsTheCodeBalancesAndFiveOfTheHistory() {
        val activity = home()
        activity.click(R.id.tvInviteFriends)
        assertEquals(R.id.fragmentInviteFriends, activity.at(R.id.mainNavigationFragment))
        // The code and the history load separately, so both are awaited.
        waitUntil { activity.text(R.id.textViewReferralCode).isNotEmpty() && activity.findViewById<RecyclerView>(R.id.recyclerViewRewards).rows().isNotEmpty() }
        assertEquals("MLXU1001", activity.text(R.id.textViewReferralCode))
        // The invite page shows ₹400 ready to redeem and ₹200 pending, and redeeming is enabled.
        waitUntil { activity.text(R.id.textViewReferralReward) == "₹400" && activity.text(R.id.textViewPendingRewardAmount) == "₹200" }
        assertTrue(activity.findViewById<View>(R.id.buttonRedeem).isEnabled)
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerViewRewards)
        // Five rows are shown here, of the seven the full history holds, so View all is offered.
        assertEquals(5, rows.rows().size)
        assertTrue(activity.findViewById<View>(R.id.viewAll).isShown)

        activity.click(R.id.shareBtn)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // Sharing sends plain text that includes the referral code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("MLXU1001"))
        activity.click(R.id.copyString)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // Copying puts the invite text, ending in the code, on the clipboard.
        assertEquals("https://meltabex.example/invite/MLXU1001", clipboard.primaryClip!!.getItemAt(0).text)
        rows.click("Nikhil started a saving plan")
        // Tapping a history row opens an alert titled with that row's amount.
        assertEquals("₹100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun pendingRewardAndTheWholeHistory() {
        val activity = home()
        activity.click(R.id.tvInviteFriends)
        activity.click(R.id.viewPendingReward)
        waitUntil { activity.text(R.id.textViewTitle).isNotEmpty() }
        assertEquals("₹200 on the way", activity.text(R.id.textViewTitle))
        assertEquals("1 failed", activity.text(R.id.textViewFailedCount))
        assertEquals("2", activity.text(R.id.textViewPendingPlanCount))
        activity.onBackPressed()
        // The safe call allows for the invite page's views not being back yet.
        waitUntil { activity.findViewById<View>(R.id.viewAll)?.isShown == true }
        activity.click(R.id.viewAll)
        // The full history lists all seven entries.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvReferralHistory).rows().size == 7 }
    }

    @Test
    fun theReferralBalanceIsClaimedToAVerifiedUpiIdAndAnInvalidIdIsRefused() {
        val activity = home()
        activity.click(R.id.tvInviteFriends)
        waitUntil { activity.findViewById<View>(R.id.buttonRedeem).isEnabled }
        activity.click(R.id.buttonRedeem)
        // Two rows: one saved id and the add entry tapped next.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvUpi).rows().size == 2 }
        activity.findViewById<RecyclerView>(R.id.rvUpi).click("+ Add UPI ID")
        activity.type("friend")
        activity.click(R.id.btClaim)
        // An id this short is refused with a field error, and the button stays on Verify.
        waitUntil { activity.findViewById<EditText>(R.id.etUpi).error != null }
        assertEquals("Enter a valid UPI ID", activity.findViewById<EditText>(R.id.etUpi).error.toString())
        assertEquals("Verify", activity.text(R.id.btClaim))

        activity.type("asha@newbank")
        activity.click(R.id.btClaim)
        waitUntil { activity.text(R.id.btClaim) == "Claim Reward" }
        activity.click(R.id.btClaim)
        waitUntil { activity.findViewById<View>(R.id.successLayout).isShown }
        // The whole 400 balance is claimed in one go, and the new id is saved.
        assertEquals(listOf(400.0), account.claims)
        assertTrue(account.vpaIds.contains("asha@newbank"))
        // The 3 s countdown goes back to invite friends, where the balance is now spent.
        waitUntil { activity.at(R.id.mainNavigationFragment) == R.id.fragmentInviteFriends && activity.text(R.id.textViewReferralReward) == "₹0" }
        // With the balance at zero, redeeming is disabled.
        assertFalse(activity.findViewById<View>(R.id.buttonRedeem).isEnabled)
    }

    @Test
    fun theServerRefusesUnverifiedIdsRepeatedClaimsAndMoreThanTheBalance() {
        val repo = app.repoProvider.rewardsRepo
        // Returns the ApiException message, or null when the block succeeds; any other exception
        // fails the test.
        fun refused(block: () -> Unit) = try { block(); null } catch (e: ApiException) { e.message }
        // The server refuses to claim to an id that has not been verified.
        assertEquals("Verify the UPI ID first", refused { repo.claimReferralReward("asha@okbank", 100.0) })
        repo.verifyReferralUpi("asha@okbank")
        // 500 is more than the 400 balance.
        assertEquals("You can claim up to ₹400", refused { repo.claimReferralReward("asha@okbank", 500.0) })
        // single() requires exactly one eligible saving reward.
        val reward = repo.rewards("SAVING").eligibleRewards.single()
        repo.claimReward("asha@okbank", "u-1001", reward.id)
        // Claiming the same reward id twice is refused.
        assertEquals("This reward is already claimed", refused { repo.claimReward("asha@okbank", "u-1001", reward.id) })
    }
}
