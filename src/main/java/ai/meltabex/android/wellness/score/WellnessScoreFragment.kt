/*
 * Builds the wellness score screen. onActivityCreated binds the salary, wires the learn-and-grow
 * and smart-tips lists, tab clicks and a view pager, asks WellnessHomeViewModel to load scores and
 * tips, and then observes six LiveData streams. Each emitted value's handle method gets a handler
 * object built around this fragment; public methods such as updateScore and
 * updateLearnAndGrowItems update the views. updateScore binds the response, animates the score up
 * from zero, and picks the badge background and arrow from the response strings. The options menu
 * opens a salary edit dialog.
 */
package ai.meltabex.android.wellness.score

import ai.meltabex.android.R
import ai.meltabex.android.data.wellness.LearnAndGrowItem
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.shared.core.base.BaseBindingFragment
import app.shared.core.databinding.FragmentWellnessScoreBinding
import ai.meltabex.android.home.HomeViewModel
import app.shared.core.home.SmartTipsAdapter
import androidx.core.os.bundleOf
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.getScreenWidth
import ai.meltabex.android.util.visibleOrGone as setShown
import ai.meltabex.android.util.visibleOrGone as showIf
import com.app.core.wellness.WellnessHomeViewModel
import app.shared.core.wellness.score.LearnAndGrowAdapter
import app.shared.core.wellness.score.LearnAndGrowHandler
import app.shared.core.wellness.score.RewardsHandler
import app.shared.core.wellness.score.SalaryEditDialog
import app.shared.core.wellness.score.SalaryHandler
import app.shared.core.wellness.score.ScoreUpdateListener
import app.shared.core.wellness.score.SmartTipClickListener
import app.shared.core.wellness.score.SmartTipsHandler
import app.shared.core.wellness.score.StatusHandler
import app.shared.core.wellness.score.WellnessPagerAdapter
import app.shared.core.wellness.score.WellnessScoreHandler
import kotlinx.android.synthetic.main.fragment_wellness_score.*

class WellnessScoreFragment :
    BaseBindingFragment<FragmentWellnessScoreBinding, WellnessHomeViewModel>() {

    private val learnAndGrowAdapter : LearnAndGrowAdapter by lazy {
        LearnAndGrowAdapter()
    }

    // Created on first use. Each tip card gets five sixths of the screen width, so 1080 px gives
    // 900 px, and the click listener holds both this adapter and this fragment.
    private val smartTipsAdapter : SmartTipsAdapter by lazy {
        SmartTipsAdapter(
            screenWidth = getScreenWidth() * 5/6,
            hideText = false
        ).apply {
            tipClickListener = SmartTipClickListener(this, this@WellnessScoreFragment)
        }
    }

    private lateinit var newHomeViewModel: HomeViewModel
    override fun viewModelClass() = WellnessHomeViewModel::class.java

    override fun layoutId() =
        R.layout.fragment_wellness_score

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so the same instance is shared with other fragments of that
        // activity.
        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)

        val activeEndTime = arguments?.getDouble("key_salary")?.toInt().toString()

        // set initial color
        binding.progressBar.setProgressGradient(
            Color.parseColor("#f77c70"),
            Color.parseColor("#f0cc31"),
            Color.parseColor("#31c472")
        )

        // A null salary becomes an empty string before formatAmount runs.
        binding.salary = (getViewModel()?.salary ?: "").formatAmount()

        // Passes the tapped item under key_learn_and_grow, the key LearnAndGrowFragment reads and
        // throws without.
        learnAndGrowAdapter.itemClickListener = { view, item, position ->
            eventTracker.logEvent("Wellness_Learn_and_Grow")
            navController().navigate(R.id.fragmentLearnAndGrow, bundleOf("key_learn_and_grow" to item), null)
        }

        binding.rvLearnAndGrow.adapter = learnAndGrowAdapter

        // Smart Tips
        binding.rvSmartTips.adapter = smartTipsAdapter

        binding.tabWellnessScore.setOnClickListener {
            binding.tabWellnessScore.setShown(false)
            binding.tabLearnAndGrow.setShown(true)
        }

        binding.claimTab.setOnClickListener {
            eventTracker.logTapEvent("Claim tab tapped")
            getViewModel()?.onClaimTabClicked()
        }

        //get score data
        getViewModel()?.loadWellnessScore()

        getViewModel()?.loadSmartTips()

        // Loads are requested before these observers attach; LiveData still gives each observer
        // the latest value once it is active. Binding to viewLifecycleOwner stops the observers
        // when the view is destroyed, so they do not pile up when the view is recreated.
        getViewModel()?.wellnessScoreData?.observe(viewLifecycleOwner, Observer {
            it?.handle(WellnessScoreHandler(this))
        })

        getViewModel()?.learnAndGrowData?.observe(viewLifecycleOwner, Observer {
            it?.handle(LearnAndGrowHandler(this))
        })

        getViewModel()?.smartTipsData?.observe(viewLifecycleOwner, Observer {
            it?.handle(SmartTipsHandler(this))
        })

        getViewModel()?.rewardsData?.observe(viewLifecycleOwner, Observer {
            it?.handle(RewardsHandler(this))
        })

        getViewModel()?.salaryData?.observe(viewLifecycleOwner, Observer {
            it?.handle(SalaryHandler(this))
        })

        getViewModel()?.statusData?.observe(viewLifecycleOwner, Observer {
            it?.handle(StatusHandler(this))
        })


        //Viewpager
        savingPlanViewPager.adapter = WellnessPagerAdapter(childFragmentManager)
        // Ties the tab strip to the pager; childFragmentManager keeps the page fragments under
        // this fragment.
        savingPlanTabLayout.setupWithViewPager(savingPlanViewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_wellness_score, menu)
    }

    // Returns true for any item, so every menu event counts as handled here.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menu_edit_salary){
            eventTracker.logClickEvent("Edit Salary")
            SalaryEditDialog().show(parentFragmentManager, "")
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        trackScreenView(true)
    }

    fun updateLearnAndGrowItems(items: List<LearnAndGrowItem>) {
        learnAndGrowAdapter.setItems(items)
    }

    fun updateScore(response: WellnessScoreResponse) {
        binding.scoreResponse = response
        binding.executePendingBindings()
        // Counts from 0 up to wellnessScore over 1000 ms, and ScoreUpdateListener gets each
        // frame's value. For example, a score of 72 counts up to 72 in one second.
        ValueAnimator.ofInt(0, response.wellnessScore).apply {
            duration = 1000
            binding.tvOutOf.text = response.maxScore
            addUpdateListener(ScoreUpdateListener(this@WellnessScoreFragment))
            start()
        }

        // The colour text is matched as a substring of each name. GREEN and YELLOW pick their
        // backgrounds; any other value, including a null turned into "null", gets red.
        val color = response.topUserPercentageMessageColor.toString()
        val backGround = when {
            "GREEN".contains(color) -> R.drawable.background_green_borderless_rounded
            "YELLOW".contains(color) -> R.drawable.background_yellow_borderless_rounded
            else -> R.drawable.background_red_borderless_rounded
        }
        binding.tvAmongTopUser.background =
            ContextCompat.getDrawable(binding.tvAmongTopUser.context, backGround)

        // Only the exact values INCREASE and DECREASE show the arrow; null or any other string
        // hides it.
        val isScoreChanged = response.scoreChange != null &&
                (response.scoreChange == "INCREASE" || response.scoreChange == "DECREASE")

        // The image is set even while the arrow is hidden, and every value other than INCREASE
        // gets the decrease icon.
        binding.ivArrow.showIf(isScoreChanged)

        // set arrow icon
        binding.ivArrow.setImageResource(
            if (response.scoreChange != null && response.scoreChange == "INCREASE")
                R.drawable.ic_arrow_increase
            else
                R.drawable.ic_arrow_decrease
        )
    }

    // userId and hash go into the query string exactly as given, with no URL encoding.
    fun buildRewardsUrl(userId : String, hash : String) : String{
        return "https://company.example/wellnessrewards/rewards.html?userId=$userId&hash=$hash"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
