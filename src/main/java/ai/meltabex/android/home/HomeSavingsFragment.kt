/*
 * Drives the savings tab of the home screen: it shows either a welcome panel or the main savings
 * content, and hosts a pager of saving plans, a smart-tips list, and reminder and steps banners.
 * State comes from a HomeViewModel shared at activity scope. That view model is fetched in
 * onViewCreated and read again in every onResume to refresh plans and savings and to recompute
 * welcome visibility. Requests for a new plan from the submit button, the welcome button and tip
 * taps all go through showCategoryPicker, which opens a category dialog and then navigates into
 * the saving plan flow. Observers registered in observeViewModel update the banners, the pager
 * page and the tips adapter, resetting some values once they are applied.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ai.meltabex.android.ViewIds
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.analytics.EventTracker
import ai.meltabex.android.base.BaseFragment
import app.common.core.home.HomeFragmentDirections
import ai.meltabex.android.home.HomeViewModel
import app.common.ui.savingplan.SavingPlanPagerAdapter
import app.shared.core.home.SmartTipsAdapter
import app.common.ui.savingplan.category.SavingCategoryDialog
import ai.meltabex.android.util.getScreenWidth
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.reset
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showMessage
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject

class HomeSavingsFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated; onResume and every click listener read it, so they rely on the
     * view having been created first.
     */
    private lateinit var newHomeViewModel: HomeViewModel
    /**
     * Waiting action; null means nothing is queued, and it is invoked only when request 6668 comes
     * back with RESULT_OK.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Built on first access, which is when rvSmartTips gets its adapter in onViewCreated; item
     * width is five sixths of the screen in integer math, e.g. 1080 px gives 5400 / 6 = 900.
     */
    private val smartTipsAdapter by lazy {
        SmartTipsAdapter(getScreenWidth() * 5 / 6).apply {
            tipClickListener = { showCategoryPicker() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the deferred action once the started screen returns successfully
        if (requestCode == 6668 && resultCode == Activity.RESULT_OK) {
            pendingAction?.invoke()
            // Cleared after running so a later successful result does not repeat the same action.
            pendingAction = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_home_saving, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the tab: refreshes plans, re-applies welcome visibility from the
        // view model, then refreshes savings.
        newHomeViewModel.refreshSavingPlans()
        if(!newHomeViewModel.isSavingWelcomeSeen())
        {
            adjustWelcomeImage()
            requireView().findViewById<ScrollView>(ViewIds.layoutSavingWelcome).setVisible(true)
        }
        else
            requireView().findViewById<ScrollView>(ViewIds.layoutSavingWelcome).setVisible(false)
        // Main content is visible exactly when the welcome panel is hidden.
        showMainContent(newHomeViewModel.isSavingWelcomeSeen())
        newHomeViewModel.refreshSavings()
        if (newHomeViewModel.shouldOpenSavingPlanFlow) {
            // The flag is cleared before navigating so that coming back to this tab does not
            // reopen the flow.
            newHomeViewModel.shouldOpenSavingPlanFlow = false
            navController().navigate(
                HomeFragmentDirections.actionToSavingPlanFlow(
                    isFromMainFlow = true,
                    isNewPlan = true,
                    shouldShowStepsCompletedPopup = newHomeViewModel.shouldShowStepsCompletedPopup(),
                ),
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Both casts assume the concrete application and tracker classes; any other type throws
        // ClassCastException.
        val eventTracker: EventTracker = (activity?.application as MeltabexNeobankApplication).tracker
        (eventTracker as AnalyticsTracker).trackEvent("Saving tab tapped")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the host activity, so the same instance is shared with other fragments that
        // request it from that activity.
        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
        if(!newHomeViewModel.isSavingWelcomeSeen())
        {
            adjustWelcomeImage()
            requireView().findViewById<ScrollView>(ViewIds.layoutSavingWelcome).setVisible(true)
        }
        else
        {
            requireView().findViewById<ScrollView>(ViewIds.layoutSavingWelcome).setVisible(false)
        }
        // The create-plan button on the welcome panel shows only while the welcome has not been
        // seen.
        requireView().findViewById<Button>(ViewIds.btnCreateNewSavingPlan).setVisible(!newHomeViewModel.isSavingWelcomeSeen())
        // The child fragment manager ties the plan pages to this fragment's lifecycle.
        requireView().findViewById<ViewPager>(ViewIds.savingPlanViewPager).adapter = SavingPlanPagerAdapter(childFragmentManager)
        requireView().findViewById<TabLayout>(ViewIds.savingPlanTabLayout)
                .setupWithViewPager(requireView().findViewById(ViewIds.savingPlanViewPager))
        requireView().findViewById<ViewPager>(ViewIds.savingPlanViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
        requireView().findViewById<AppCompatButton>(ViewIds.btnSubmit).setOnClickListener {
            val eventTracker: EventTracker = (activity?.application as MeltabexNeobankApplication).tracker
            (eventTracker as AnalyticsTracker).trackEvent("SP initiate", JSONObject().apply {
                put("navigation", "saving tab")
            })
            eventTracker.logBundleEvent("SP initiate", Bundle().apply {
                putString("navigation", "saving tab")
            })

            // While a plan is still being created, starting another is blocked and the user only
            // sees a message.
            if (newHomeViewModel.isPlanCreationInProgress()) {
                showMessage("Creation of your current plan is processing.You can create new plan once it is complete.")
            } else {
                showCategoryPicker()
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvSmartTips).adapter = smartTipsAdapter
        observeViewModel()
        requireView().findViewById<RelativeLayout>(ViewIds.vgReminder).setOnClickListener {
            navController().navigate(HomeFragmentDirections.actionToAutoSave())
            eventTracker().track("MF - auto save banner tapped (SP screen)")
        }
        requireView().findViewById<TextView>(ViewIds.tvSaveLater).setOnClickListener{
            analyticsTracker().logEvent("New_Save_later_click")
            // Marking the welcome as seen makes the next onResume keep it hidden and show the main
            // content.
            newHomeViewModel.setSavingWelcomeSeen(true)
            showMainContent(true)
            requireView().findViewById<ScrollView>(ViewIds.layoutSavingWelcome).setVisible(false)
        }
        // Same dismissal as save-later, followed by the same in-progress check as the submit
        // button.
        requireView().findViewById<Button>(ViewIds.btnCreateNewSavingPlan).setOnClickListener {
            requireView().findViewById<ScrollView>(ViewIds.layoutSavingWelcome).setVisible(false)
            showMainContent(true)
            analyticsTracker().logEvent("New_Saving_plan_click")
            newHomeViewModel.setSavingWelcomeSeen(true)
            if (newHomeViewModel.isPlanCreationInProgress()) {
                showMessage("Creation of your current plan is processing.You can create new plan once it is complete.")
            } else {
                showCategoryPicker()
            }
        }
        val text = newHomeViewModel.totalSavingText()
        // A null total leaves the TextView with whatever text it already has.
        if (text != null) {
            requireView().findViewById<TextView>(ViewIds.tvTotalSaving).text = text
        }
        // The empty-tips placeholder uses the same five-sixths width as the tip items, so both
        // line up.
        requireView().findViewById<ConstraintLayout>(ViewIds.noSmartTipContainer).layoutParams.width = getScreenWidth() * 5 / 6
    }

    /**
     * Picks the image by screen density: below 400 dpi it uses a 210 dp height with one drawable,
     * otherwise 235 dp with the other; e.g. 320 dpi takes the first branch and 480 dpi the second.
     */
    private fun adjustWelcomeImage() {
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        Log.d("cnrdd",metrics.densityDpi.toString())
        if(metrics.densityDpi < 400)
            setWelcomeImage(210,R.drawable.sp_intro_new_2)
        else
            setWelcomeImage(235, R.drawable.sp_intro_new)
    }

    /**
     * Converts using the system display metrics rather than the activity's; at density 2.0, 210 dp
     * gives 420.0 px.
     */
    private fun dpToPx(dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)
    }

    /**
     * The height is changed on the existing params and the params are assigned back so the view
     * lays out again; the cast assumes a LinearLayout parent.
     */
    private fun setWelcomeImage(imgSize: Int, drawable: Int) {
        requireView().findViewById<ImageView>(ViewIds.ivImage).apply {
            (layoutParams as LinearLayout.LayoutParams).apply {
                height = dpToPx(imgSize).toInt()
                layoutParams = this
            }
            setImageResource(drawable)
        }
    }

    private fun showMainContent(show: Boolean) = requireView().findViewById<View>(ViewIds.layoutSavingMain).setVisible(show)

    private fun runAction(action: () -> Unit) {
        action()
    }

    /**
     * The "Other" category is not stored in navStore, but navigation still passes item.category,
     * so the flow receives the choice either way.
     */
    private fun showCategoryPicker() {
        SavingCategoryDialog.show(childFragmentManager) { item ->
            if (item.category?.name != "Other") {
                navStore().setCategoryRes(item.category)
            }
            runAction {
                navController().navigate(HomeFragmentDirections.actionToSavingPlanFlow(isNewPlan = true, savingCategory = item.category))
            }
        }
    }

    private fun observeViewModel() {
        observe(newHomeViewModel.openPlansTab()) { shouldJump ->
            if (shouldJump != null) {
                // Jumps to the second pager page (index 1), then resets the value so one request
                // causes one jump.
                requireView().findViewById<ViewPager>(ViewIds.savingPlanViewPager).setCurrentItem(1)
                newHomeViewModel.openPlansTab().reset()
            }
        }
        observe(newHomeViewModel.messageEvent()) { event ->
            event?.handle { message -> showMessage(message) }
        }
        observe(newHomeViewModel.reminderVisible()) { isVisible ->
            if (isVisible != null) {
                requireView().findViewById<RelativeLayout>(ViewIds.vgReminder).setVisible(isVisible)
                // Reset after applying, so the banner follows only fresh values.
                newHomeViewModel.reminderVisible().reset()
            }
        }
        // Non-null info shows the steps banner with its message and a tap that opens the saving
        // plan flow with default arguments; null hides it.
        observe(newHomeViewModel.stepsInfo()) { info ->
            if(info != null){
                requireView().findViewById<RelativeLayout>(ViewIds.vgSteps).setVisible(true)
                requireView().findViewById<RelativeLayout>(ViewIds.vgSteps).setOnClickListener {
                    navController().navigate(HomeFragmentDirections.actionToSavingPlanFlow())
                }
                requireView().findViewById<TextView>(ViewIds.tvStepsMessage).text= info.message
            }
            else{
                requireView().findViewById<RelativeLayout>(ViewIds.vgSteps).setVisible(false)
            }
        }
        observe(newHomeViewModel.smartTipsEvent()) { event ->
            event?.handle { smartTips -> smartTipsAdapter.setItems(smartTips) }
        }
    }
}
