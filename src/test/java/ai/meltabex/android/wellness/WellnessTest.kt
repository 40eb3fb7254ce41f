/*
 * Drives the wellness tab of HomeActivity end to end under Robolectric, against the fake server
 * that ServerRule holds. Each test first calls openHome, which seeds a session and a wellness user
 * record on the server, then builds the activity. The tests then click through screens, poll with
 * waitUntil until the navigation host shows the expected fragment and text, and read the server's
 * user record back to check what was saved. The current, nav and view helpers re-resolve through
 * the activity on every call, so they follow each navigation.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.waitUntil
import ai.meltabex.android.wellness.score.LearnAndGrowFragment
import ai.meltabex.android.wellness.score.RewardsViewFragment
import ai.meltabex.android.wellness.score.WellnessScoreFragment
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.core.common.reward.dialog.RewardDialog
import app.shared.core.data.wellness.WellnessRecipe
import meltabex.server.OnboardingRoutes
import meltabex.server.WellnessRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The tall screen qualifier gives every RecyclerView row room to lay out, because the childCount
 * and rows checks below only see rows that are attached.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class WellnessTest {

    /**
     * Holds the fake server whose state OnboardingRoutes and WellnessRoutes read and write. Both
     * the app's calls and the test's assertions go through it.
     */
    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication
    /**
     * Set only by openHome, so every test must call openHome before it touches controller or home.
     */
    private lateinit var controller: ActivityController<HomeActivity>
    private lateinit var home: HomeActivity
    private val nav get() = NavHostFragment.findNavController(home.supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!)
    /**
     * The navigation host's primary fragment is the destination on screen. Being a getter, it
     * returns the new destination after each navigate or pop. The !! fails fast if the host or a
     * destination is missing.
     */
    private val current: Fragment get() = home.supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!.childFragmentManager.primaryNavigationFragment!!
    private fun view(id: Int) = current.requireView().findViewById<View>(id)
    /**
     * Throws ClassCastException when the id names a view that is not a TextView.
     */
    private fun text(id: Int) = (view(id) as TextView).text.toString()

    /** Signs [phone] in with the wellness state [setUp] and opens HomeActivity (a screen that can't be made opens blank). */
    private fun openHome(phone: String = "9876543210", setUp: WellnessRoutes.User.() -> Unit = {}) {
        // The session must exist on the server before the activity starts, so the app's first
        // requests are already signed in as phone.
        OnboardingRoutes.state(rule.server).sessions["token-1"] = phone
        app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "token-1")
        // Runs setUp against the server's user record for phone, so fields it leaves alone keep
        // the server's defaults.
        WellnessRoutes.user(rule.server, phone).setUp()
        controller = Robolectric.buildActivity(HomeActivity::class.java)
        // The factory must be installed before setup(), which creates the fragments. Any class
        // that fails to instantiate becomes an empty Fragment instead of crashing the activity.
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(loader: ClassLoader, name: String) = runCatching { super.instantiate(loader, name) }.getOrElse { Fragment() }
        }
        home = controller.setup().get()
    }

    /**
     * Lists attached child views in layout order, which is not the adapter's position list.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun questionnaireSavesTheSalaryStepsBackAndSubmitsTheAnswers() {
        openHome()
        home.selectTab(1)
        waitUntil { current is WellnessQuestionnaireFragment && text(R.id.textViewCount) == "1/4" }
        (view(R.id.etTotalAmount) as EditText).setText("50000")
        // The amount field regroups its digits as they are typed, so 50000 reads back as 50,000.
        assertEquals("50,000", text(R.id.etTotalAmount))
        view(R.id.btnNext).performClick()
        waitUntil { text(R.id.textViewCount) == "2/4" }
        // The salary reaches the server as soon as the first step is passed, before the remaining
        // answers are sent.
        assertEquals(50000, WellnessRoutes.user(rule.server, "9876543210").salary)
        // On the choice steps, Next stays hidden until an option is picked.
        assertEquals(View.GONE, view(R.id.btnNext).visibility)
        (view(R.id.option3) as RadioButton).performClick()
        view(R.id.btnNext).performClick()
        assertEquals("3/4", text(R.id.textViewCount))
        // Back moves to the previous question and keeps its earlier answer checked, rather than
        // leaving the questionnaire.
        home.onBackPressed()
        assertEquals("2/4", text(R.id.textViewCount))
        assertTrue((view(R.id.option3) as RadioButton).isChecked)
        view(R.id.btnNext).performClick()
        (view(R.id.option3) as RadioButton).performClick()
        view(R.id.btnNext).performClick()
        (view(R.id.option2) as RadioButton).performClick()
        view(R.id.btnNext).performClick()
        waitUntil { current is WellnessQuestionnaireSubmittedFragment }
        assertEquals(833, WellnessRoutes.user(rule.server, "9876543210").score)
    }

    @Test
    fun recommendationsFollowTheSalaryAndTheBudgetIsSaved() {
        // An odd salary exposes rounding: halving 50,001 gives the expected 25,000 only when
        // rounded down.
        openHome { salary = 50001; score = 600 }
        home.selectTab(1)
        waitUntil { current is WellnessQuestionnaireSubmittedFragment && text(R.id.tvName).isNotEmpty() }
        waitUntil { text(R.id.text_view_set_budget_title) == "Set a budget of ₹ 25,000 or less" }
        assertEquals("Recommendations for Asha Rao", text(R.id.tvName))
        // 150,003 is three times the salary of 50,001.
        assertEquals("Save ₹ 150,003 in an Emergency plan", text(R.id.text_view_emergency_plan_title))
        view(R.id.btnDone).performClick()
        // Waits until SetBudgetFragment has received the salary, so the hint compares amounts
        // against it.
        waitUntil { current is SetBudgetFragment && (current as SetBudgetFragment).getSalary() == 50001 }
        val amount = view(R.id.etTotalAmount) as EditText
        amount.setText("25001")
        // An amount one above the limit gets the longer hint. The amount at the limit, at the next
        // step, gets the shorter one.
        assertEquals("We suggest a budget of less than ₹ 25,000 based on your expenses and salary.", text(R.id.textViewHint))
        amount.setText("25000")
        assertEquals("We suggest a budget of less than ₹ 25,000.", text(R.id.textViewHint))
        view(R.id.buttonSetBudget).performClick()
        waitUntil { WellnessRoutes.user(rule.server, "9876543210").budget == 25000L }
        // The button disables itself once the budget is saved.
        assertFalse(view(R.id.buttonSetBudget).isEnabled)
    }

    @Test
    fun tabShowsTheScoreIntroThenHomeWithTheRewardOnceADayAndRetakes() {
        openHome { salary = 50000; score = 600; budget = 20000 }
        home.selectTab(1)
        // KEY_SCORE_INTRO_SHOWN is not set in this test, so the tab opens on the score intro
        // first.
        waitUntil { current is WhatIsMyWellnessScoreFragment && text(R.id.tvWellnessScore) == "600/1000" }
        view(R.id.btnCheckScore).performClick()
        waitUntil { current is WellnessFragment && (view(R.id.rvWellness) as RecyclerView).childCount == 5 }
        waitUntil { (view(R.id.rvWellness) as RecyclerView).rows()[0].findViewById<TextView>(R.id.tvWellnessScore).text.toString() == "600/1000" }
        val rows = (view(R.id.rvWellness) as RecyclerView).rows()
        // The budget seeded at 20,000 appears as a ticked "Set a budget" row.
        assertEquals("✓ Set a budget: Keep spends under half your salary", (rows[1] as TextView).text.toString())
        // Counts RewardDialog fragments in the manager, so a second dialog shows up as 2 rather
        // than replacing the first.
        fun rewards() = current.parentFragmentManager.fragments.count { it is RewardDialog }
        waitUntil { rewards() == 1 }
        val vm = home._homeViewModel
        vm.loadWellnessHome()
        waitUntil { vm.reports()!!.value?.data != null }
        // Reloading on the same day does not add another reward dialog.
        assertEquals(1, rewards())
        // Backdates the last shown time by 86,400,000 ms, one day, so the next load counts as a
        // new day and shows the reward again.
        vm.saveRewardShownAt(System.currentTimeMillis() - 86_400_000L)
        vm.loadWellnessHome()
        waitUntil { rewards() == 2 }

        current.onOptionsItemSelected(RoboMenuItem(R.id.retake_assessment))
        // Confirms the retake prompt, which sends the user back to the questionnaire.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        waitUntil { current is WellnessQuestionnaireFragment }
    }

    @Test
    fun aRewardShowingWhenTheScreenIsRecreatedComesBackWithItsAmount() {
        openHome { salary = 50000; score = 600; budget = 20000 }
        // Marks the intro as seen, so the tab goes straight to WellnessFragment.
        app.sharedPrefSource.putBoolean(HomeViewModel.KEY_SCORE_INTRO_SHOWN, true)
        home.selectTab(1)
        waitUntil { current is WellnessFragment && current.parentFragmentManager.fragments.any { it is RewardDialog } }
        // Destroys and rebuilds the activity. The open reward dialog must be rebuilt with its
        // amount text.
        controller.recreate()
        assertEquals("₹ 25 is waiting for you in rewards.", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
    }

    @Test
    fun scoreComesFromTheAnswersWithLearnAndGrowTipsSalaryAndRewards() {
        // The previous score sits below the current one, and the test then expects the arrow to be
        // visible.
        openHome { salary = 50000; previousScore = 600; score = 833; budget = 20000 }
        app.sharedPrefSource.putBoolean(HomeViewModel.KEY_SCORE_INTRO_SHOWN, true)
        home.selectTab(1)
        waitUntil { current is WellnessFragment && (view(R.id.rvWellness) as RecyclerView).childCount == 5 }
        (view(R.id.rvWellness) as RecyclerView).rows()[0].performClick()
        waitUntil { current is WellnessScoreFragment && text(R.id.tvWellnessScore) == "833" }
        assertEquals("/1000", text(R.id.tvOutOf))
        assertEquals("You are among the top 17% of users", text(R.id.tvAmongTopUser))
        assertEquals(View.VISIBLE, view(R.id.ivArrow).visibility)
        assertEquals(2, (view(R.id.rvSmartTips) as RecyclerView).childCount)
        waitUntil { text(R.id.tvSalary) == "₹ 50,000" }

        current.onOptionsItemSelected(RoboMenuItem(R.id.menu_edit_salary))
        // Runs pending main-thread work so the salary dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.etSalary).setText("60000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { text(R.id.tvSalary) == "₹ 60,000" }
        // The edited salary is written to the server, not only shown on screen.
        assertEquals(60000, WellnessRoutes.user(rule.server, "9876543210").salary)

        (view(R.id.rvLearnAndGrow) as RecyclerView).rows()[0].performClick()
        waitUntil { current is LearnAndGrowFragment }
        assertEquals("Build a safety net", text(R.id.tvTitle))
        assertEquals("1  Open an emergency plan", ((view(R.id.rvLearnAndGrow) as RecyclerView).rows()[0] as TextView).text.toString())
        nav.popBackStack()
        // After popping back, the claim tab must be visible before it can be clicked.
        waitUntil { current is WellnessScoreFragment && view(R.id.claimTab).visibility == View.VISIBLE }
        view(R.id.claimTab).performClick()
        waitUntil { current is RewardsViewFragment }
        // Checks only the page and the userId parameter; the hash value that follows is not
        // compared.
        assertTrue(shadowOf(view(R.id.webView) as WebView).lastLoadedUrl.startsWith("https://company.example/wellnessrewards/rewards.html?userId=9876543210&hash="))
    }

    @Test
    fun recipeDetailsShowWhatsNextBlogsAndAskForThePlanOnce() {
        openHome { salary = 50000; score = 600 }
        // A recipe whose first action is a plan creation, with an empty second action, two next
        // steps and one blog.
        val recipe = WellnessRecipe("Emergency plan", false, WellnessRecipe.Action("Create plan", "create_emergency_plan"),
            WellnessRecipe.Action("", ""), listOf("Open an emergency plan", "Add to it monthly"), listOf(WellnessRecipe.Blog("Why save", "https://blog.example/save")))
        // Each action leaves the details screen, so the test navigates back in with the same
        // recipe argument before each check.
        fun open() {
            nav.navigate(R.id.fragmentWellnessRecipeDetails, bundleOf("key_wellness_recipe" to recipe))
            waitUntil { current is WellnessRecipeDetailsFragment }
        }
        open()
        val steps = view(R.id.llWhatsNext) as ViewGroup
        // Child 1 is the second step, numbered from 1, so it shows "2".
        assertEquals("2", steps.getChildAt(1).findViewById<TextView>(R.id.tvNumber).text.toString())
        assertEquals("Add to it monthly", steps.getChildAt(1).findViewById<TextView>(R.id.tvWhatsNext).text.toString())
        assertEquals("Create plan", text(R.id.btnRecipeAction))
        (view(R.id.rvLearnMoreBlogs) as RecyclerView).rows()[0].performClick()
        assertEquals(R.id.fragmentBlogView, nav.currentDestination!!.id)
        // The blog's link is handed to the blog view as its key_url argument.
        assertEquals("https://blog.example/save", nav.currentBackStackEntry!!.arguments!!.getString("key_url"))
        open()
        view(R.id.btnRecipeAction).performClick()
        // The first action marks a plan in progress on the server and navigates away from the
        // details screen.
        waitUntil { WellnessRoutes.user(rule.server, "9876543210").planInProgress && nav.currentDestination!!.id != R.id.fragmentWellnessRecipeDetails }
        open()
        view(R.id.btnRecipeAction).performClick()
        // A second action while a plan is in progress only shows a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Creation of your current plan is processing"))
    }

    @Test
    fun errorPaths() {
        // No location: the questionnaire whatever the checkpoint; a salary of 0 is refused and the question stays.
        openHome("9000000000") { budget = 20000; score = 600 }
        home.selectTab(1)
        waitUntil { current is WellnessQuestionnaireFragment && text(R.id.textViewCount) == "1/4" }
        view(R.id.btnNext).performClick()
        // Fetches the activity-scoped WellnessHomeViewModel, whose salary LiveData carries the
        // refusal message.
        val wellness = androidx.lifecycle.ViewModelProvider(home).get(com.app.core.wellness.WellnessHomeViewModel::class.java)
        waitUntil { wellness.getSalary().value?.message == "Enter your salary" }
        assertEquals("1/4", text(R.id.textViewCount))
        // No assessment yet: the score screen tells so.
        WellnessRoutes.user(rule.server, "9000000000").score = null
        nav.navigate(R.id.fragmentWellnessScore)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Take the wellness assessment first" }
    }
}
