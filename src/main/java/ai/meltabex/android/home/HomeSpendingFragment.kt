/*
 * Drives a home screen tab that charts spending and steers SMS-based analysis. The shared state is
 * an activity-scoped HomeViewModel fetched in onCreate. The fragment observes its summary, budget,
 * spending, SMS-state, SMS-watch and recommendation streams and hands each value to a handler or
 * observer object. Those objects call back into public methods such as updateChart,
 * updateSuccessState and setRecommendationVisible. READ_SMS permission is checked on create and on
 * every resume, and a missing permission redirects to a no-permission screen. onActivityCreated
 * then chooses between polling, a delayed retry or an immediate fetch of SMS updates, and the
 * chart itself is built with MPAndroidChart.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.SpendingSummary
import ai.meltabex.android.data.state.SummaryState
import ai.meltabex.android.util.hasPermission
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.onDelayed
import ai.meltabex.android.util.show
import ai.meltabex.android.util.showDialog
import ai.meltabex.android.util.visibleOrGone
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import kotlinx.android.synthetic.main.fragment_home_spending.*
import java.util.Timer

class HomeSpendingFragment : BaseFragment() {

    /**
     * Activity-scoped and lateinit, so it must be assigned in onCreate before onActivityCreated or
     * any callback touches it.
     */
    private lateinit var newHomeViewModel: HomeViewModel

    private var reloadPending = false


    /**
     * Created on first access in onActivityCreated and kept for the fragment instance's lifetime,
     * so it is reused when the view is recreated.
     */
    private val blogAdapter by lazy { BlogPostsAdapter() }


    /**
     * Last chart details, kept so updateSuccessState can overwrite the budget and redraw; while
     * this is null that redraw is skipped.
     */
    var chartDetails: SummarySealedData.ChartDetails? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_home_spending, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        layoutMain.visibleOrGone(true)
        imageView91.visibleOrGone(true)
        setHasOptionsMenu(true)

        ivChart.visibleOrGone(false)
        // Text the chart shows until updateChart assigns data.
        chart1.setNoDataText("Loading")
        (activity as AppCompatActivity?)?.setSupportActionBar(toolbar)

        observeViewModel()

        readingSmsAnimation.visibleOrGone(!newHomeViewModel.isSmsReady())
        // The animation shows only while the view model reports SMS as not ready. After 3000 ms it
        // is hidden and reading is marked finished either way. The safe call covers the view being
        // gone by the time the delayed block runs.
        Handler().postDelayed(
            {
                readingSmsAnimation?.visibleOrGone(false)
                newHomeViewModel.setSmsReadingFinished(true)
            },
            3000
        )


        viewPager.adapter = HomePagerAdapter(tabLayout.tabCount, childFragmentManager)
        // One-shot flag from the companion: page 1 is opened once and the flag is cleared, so
        // later recreations start on the default page.
        if (selectSpendingTab) {
            viewPager.currentItem = 1
            selectSpendingTab = false
        }

        tvCompare.setOnClickListener {
            navController().navigate(R.id.fragmentCompareMonthlyBudget)
        }

        setMenuVisibility(false)
        layoutBlogs.visibleOrGone(false)

        layoutReadingSmsSpending.visibleOrGone(true)
        // Three paths: poll every 5000 ms starting at once, with the Timer handed to the task;
        // retry once after 15000 ms; or fetch immediately and hide the reading panel because
        // nothing is pending.
        if (newHomeViewModel.shouldPollSms()) {

            Timer().also { timer ->
                timer.scheduleAtFixedRate(
                    SmsPollTask(this@HomeSpendingFragment, timer),
                    0,
                    5 * 1000L
                )
            }
        } else if (newHomeViewModel.shouldRetrySms()) {
            Handler().postDelayed(SmsRetryRunnable(this@HomeSpendingFragment), 15 * 1000L)
        } else {
            requestSmsUpdate()
            layoutReadingSmsSpending.visibleOrGone(false)
        }

        observe(newHomeViewModel.smsStateLiveData(), SmsStateObserver(this@HomeSpendingFragment))
        observe(
            newHomeViewModel.recommendationLiveData(),
            RecommendationObserver(newHomeViewModel, this@HomeSpendingFragment)
        )

        btnTakeMeToDashboard.setOnClickListener {
            newHomeViewModel.selectTabEvent().value = 0
            setSmsAnalysisFlag(true)
            layoutSmsAnalysisComplete.visibleOrGone(false)
        }

        btnCheckPersonalizedRecommendation.setOnClickListener { newHomeViewModel.selectTabEvent().value = 1 }
        btnCheckoutSavingPlan.setOnClickListener {
            newHomeViewModel.selectTabEvent().value = 3
        }
        btnGetPersonalizedRecommendations.setOnClickListener {
            newHomeViewModel.requestRecommendations(true)
            newHomeViewModel.selectTabEvent().value = 1
        }

        // Repeated in onResume, so returning to the screen reflects recommendations that arrived
        // meanwhile.
        setRecommendationVisible(!newHomeViewModel.hasRecommendations())

        rvBlogs.adapter = blogAdapter
        blogAdapter.itemClickListener = BlogClickListener(this@HomeSpendingFragment)

        newHomeViewModel.refresh()
        observe(newHomeViewModel.smsWatchLiveData(), SmsWatchObserver(this@HomeSpendingFragment))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so fragments of the same activity get the same instance.
        // checkSmsPermission runs here before any view exists.
        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
        checkSmsPermission()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_spending_tab, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result means the request was interrupted, so there is nothing to act on.
        if (grantResults.isEmpty()) {
            return
        }

        if (requestCode == smsPermissionRequestCode) {
            // Only the first result is read, matching the single READ_SMS request.
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> {
                    newHomeViewModel.trackEvent("SMS Read Permission - Yes")

                    noSmsPermissionPage.visibleOrGone(false)
                    // Fails when the hosting application is not a MeltabexNeobankApplication
                    (activity?.application as MeltabexNeobankApplication).tracker
                    newHomeViewModel.onSmsPermissionGranted()
                }
                else -> {
                    newHomeViewModel.trackEvent("SMS Read Permission - No")
                    // SMS is disabled in the session before the second-chance dialog opens. A true
                    // result asks for READ_SMS again with the same request code, which lands back
                    // in this method. A false result records the skip and navigates to the
                    // permission screen.
                    session().setSmsEnabled(false)
                    (activity?.application as MeltabexNeobankApplication).tracker

                    requireContext().showDialog(
                        R.layout.dialog_give_a_chance,
                        onCompleted = {
                            if (it) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.READ_SMS), smsPermissionRequestCode
                                )
                            } else {
                                newHomeViewModel.setSmsPermissionSkipped(true)
                                navController().navigate(R.id.smsPermissionFragment1)
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_edit_budget -> {
                // The first-action event is logged only until the view model reports Edit Budget
                // as tracked; the cast requires eventTracker() to return an AnalyticsTracker.
                if (!newHomeViewModel.hasTrackedEditBudget()) {
                    (eventTracker() as AnalyticsTracker).logEvent("FIRST_ACTION_INITIATED", "Edit Budget Tapped")
                }
                newHomeViewModel.onEditBudgetClicked()
                true
            }
            R.id.action_how_it_works -> {
                findNavController().navigate(R.id.fragmentHowItWorks)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        checkSmsPermission()
        setRecommendationVisible(!newHomeViewModel.hasRecommendations())

    }

    /**
     * Runs on create and on every resume, so a permission revoked while away redirects on return.
     * When granted, the main layout is hidden and syncing is flagged. The safe call on layoutMain
     * matters because during onCreate the view does not exist yet.
     */
    private fun checkSmsPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_SMS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            navController().navigate(R.id.fragmentNoSmsPermission)
        } else {
            newHomeViewModel.onSmsPermissionGranted()
            layoutMain?.visibleOrGone(false)
            newHomeViewModel.setSmsSyncing(true)
        }
    }


    fun resetSmsState() {
        newHomeViewModel.clearSmsData()
    }

    fun requestSmsUpdate() {
        val context = context
        // context is null while detached; the fetch also needs READ_SMS, and without both this
        // does nothing.
        if (context != null && context.hasPermission(Manifest.permission.READ_SMS)) {
            newHomeViewModel.fetchSmsUpdates()
        }
    }

    private fun observeViewModel() {
        // Each stream delivers a result that dispatches to its handler, which calls back into this
        // fragment; null values are ignored.
        observe(newHomeViewModel.summaryLiveData()) {
            it?.handle(SummaryResultHandler(this@HomeSpendingFragment))
        }

        observe(newHomeViewModel.budgetLiveData()) {
            it?.handle(BudgetResultHandler(this@HomeSpendingFragment))
        }

        observe(newHomeViewModel.spendingLiveData()) {
            it?.handle(SpendingResultHandler(this@HomeSpendingFragment))
        }

    }

    fun updateChart(data: SummarySealedData.ChartDetails?) {
        chart1.invalidate()
        // data must be non-null, or the cast throws.
        val savingsNudge = data as SummarySealedData.ChartDetails

        val x: MutableList<Entry> = mutableListOf()
        val y: MutableList<Entry> = mutableListOf()
        val budget: MutableList<Entry> = mutableListOf()
        val lastPoint: MutableList<Entry> = mutableListOf()
        // A budget of exactly 0.0 counts as none: no budget line is drawn and the chart ceiling is
        // not raised.
        val hasBudget = savingsNudge.budget != 0.0
        var total = 0f
        var maxChartValue = 0
        // Points sit at x = 1, 2, and so on. total and maxChartValue are overwritten on each pass,
        // so afterwards both hold the last point's amount, with maxChartValue truncated to Int.
        savingsNudge.points.forEachIndexed { index, nudgePoint ->
            val xValue = index + 1
            val nudgePointAmount = nudgePoint.amount().toFloat()
            x.add(Entry(xValue.toFloat(), nudgePointAmount, nudgePoint.label()))
            total = nudgePointAmount
            maxChartValue = nudgePointAmount.toInt()
        }

        if (hasBudget) {
            val nudgeBudget = savingsNudge.budget.toInt()
            // The budget raises the ceiling only when it is higher; for example, a last amount of
            // 3200 and a budget of 4000 give 4000.
            if (maxChartValue < nudgeBudget) {
                maxChartValue = nudgeBudget
            }
        }

        val nudgeBudget = savingsNudge.budget.toFloat()
        // A single entry at x equal to the point count, which is the last point's x because
        // indexes start at 1. With no points it sits at (0, 0), but it is then left out of the
        // chart.
        lastPoint.add(Entry(x.size.toFloat(), total))
        // The ceiling and budget lines span a fixed x range of 1 to 30.
        for (i in 1..30) {
            // The ceiling rounds maxChartValue up to the next multiple of 5000 and always adds a
            // step: 12300 gives 2700 + 12300 = 15000, 10000 gives 15000, and 0 gives 5000.
            y.add(
                Entry(
                    i.toFloat(),
                    ((5000 - (maxChartValue % 5000)) + maxChartValue).toFloat()
                )
            )
            if (hasBudget) {
                budget.add(Entry(i.toFloat(), nudgeBudget))
            }
        }

        val set1 = LineDataSet(x, "Sample Data")

        val set2 = LineDataSet(y, "Sample Data 2")
        // Budget line: flat at the budget value, dashed, with no circles or value labels.
        val set3 = LineDataSet(budget, "Sample Data 3").apply {
            setDrawCircles(false)
            mode = LineDataSet.Mode.CUBIC_BEZIER
            color = Color.parseColor("#ffffff")
            enableDashedLine(10f, 5f, 0f)
            enableDashedHighlightLine(10f, 5f, 0f)

            setDrawCircles(false)
            setDrawValues(false)

        }
        // Drawn as a circle with a hole, marking where the spending line ends.
        val setLastPoint = LineDataSet(lastPoint, "Sample Data 4")

        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        setLastPoint.mode = LineDataSet.Mode.CUBIC_BEZIER
        set2.mode = LineDataSet.Mode.CUBIC_BEZIER

        set1.color = Color.parseColor("#efc92b")
        setLastPoint.setCircleColor(Color.parseColor("#efc92b"))

        setLastPoint.lineWidth = 6f
        set1.setDrawCircles(false)
        set1.setDrawCircleHole(false)
        setLastPoint.setDrawCircles(true)
        setLastPoint.setDrawCircleHole(true)
        setLastPoint.setValueTextColor(Color.parseColor("#ffffff"))
        set1.formLineWidth = 2f
        // The fill is applied only while attached; without a context the line is drawn unfilled.
        context?.let {
            val drawable = ContextCompat.getDrawable(it, R.drawable.fade_blue)
            set1.setDrawFilled(true)
            set1.fillDrawable = drawable
        }
        set1.setDrawValues(false)

        with(chart1) {
            setTouchEnabled(true)
            setPinchZoom(true)
            axisLeft.setDrawGridLines(true)
            axisLeft.gridColor = Color.parseColor("#1Affffff")

            xAxis.setDrawGridLines(false)
            axisLeft.textColor = Color.parseColor("#32ffffff")
            xAxis.textColor = Color.parseColor("#32ffffff")

            axisRight.setDrawGridLines(false)
            xAxis.position = XAxis.XAxisPosition.BOTTOM

            legend.isEnabled = false

            axisLeft.axisMinimum = 0f
            axisRight.axisMinimum = 0f

            axisLeft.setDrawLabels(true)
            axisRight.setDrawLabels(false)
            axisLeft.setDrawAxisLine(false)
            axisRight.setDrawAxisLine(false)
            setBackgroundColor(Color.parseColor("#1D3E6E"))
            setTouchEnabled(true)
            isClickable = true
            xAxis.setCenterAxisLabels(true)
            setScaleEnabled(false)
            setScaleEnabled(false)
            description.text = ""

            // Forces six evenly spaced left-axis labels. Integer division shows thousands, so
            // 15000 reads 15K and 2700 reads 2K.
            axisLeft.valueFormatter = IAxisValueFormatter { value, axis ->
                axis?.setLabelCount(6, true)

                var y = value.toInt() / 1000
                y.toString() + "K"
            }
            // One label, always the chart title, whatever the index.
            xAxis.valueFormatter = IAxisValueFormatter { index, axis ->
                axis?.setLabelCount(1, true)

                savingsNudge.title
            }
            // Tapping entries of set1, the only set with highlighting enabled, shows this marker.
            var marker = CustomMarkerView(this@HomeSpendingFragment.context, R.layout.custom_marker_view)
            marker.chartView = this
            this.marker = marker

        }

        // Hidden, though its entries stay in the data handed to the chart.
        set2.isVisible = false

        // The budget line is added first when present, and the spending sets only when there are
        // points. With neither, the chart gets empty data.
        val dataSets: MutableList<ILineDataSet> = mutableListOf()
        if (hasBudget) {
            dataSets.add(set3)
        }

        if (savingsNudge.points.isNotEmpty()) {
            dataSets.add(set1)
            dataSets.add(set2)
            dataSets.add(setLastPoint)
        }
        val data = LineData(dataSets)

        set1.isHighlightEnabled = true

        set2.isHighlightEnabled = false

        set3.isHighlightEnabled = false

        setLastPoint.isHighlightEnabled = false

        chart1.data = data
        chart1.notifyDataSetChanged()


    }

    /**
     * true shows the assessment layout and the check-recommendation button and hides blogs; false
     * does the reverse.
     */
    fun setRecommendationVisible(visible: Boolean) {
        btnCheckPersonalizedRecommendation.visibleOrGone(visible)
        layout_assessment.visibleOrGone(visible)
        layoutBlogs.visibleOrGone(!visible)
    }

    fun updateSuccessState(
        forcePost: Boolean,
        tmpSummaryState: SummaryState?,
        tmpSpendingSummary: SpendingSummary?,
        didUpdateBudget: Boolean
    ) {
        // forcePost true does nothing. With a summary state, the menu is hidden unless the budget
        // was just updated; otherwise the spending summary must be non-null.
        if (!forcePost) {

            if (tmpSummaryState != null) {
                if (!didUpdateBudget) {
                    setMenuVisibility(false)
                }
            } else {
                // The menu shows for any nonzero whole total. The success banner and chart update
                // need a positive total and an updated budget. For example, 1250.7 shows both the
                // menu and the banner, while 0.4 truncates to 0 and hides the menu.
                setMenuVisibility(tmpSpendingSummary!!.totalAmount().toInt() != 0)
                if (tmpSpendingSummary.totalAmount().toInt() > 0 && didUpdateBudget) {

                    successLayout.show()
                    tvStatusSuccessMessage.text = getString(R.string.set_budget)
                    tvStatusSuccessDesc.text = getString(R.string.you_can_track)

                    tvStatusSuccessDesc.visibleOrGone(true)

                    onDelayed(3) { successLayout.hide() }
                    chartDetails?.let {
                        // The chart's budget becomes the spending total and the chart is redrawn,
                        // only when chart details were kept.
                        it.budget = tmpSpendingSummary.totalAmount()
                        updateChart(it)
                    }
                }
            }

        }
    }

    /**
     * Shows the tip as a dialog message with an empty title and a callback that does nothing.
     */
    fun showTip(tip: String) {
        TipDialogs.show({}, parentFragmentManager, title = "", message = tip)
    }

    companion object {
        /**
         * Static, so it can be set before the fragment exists; onActivityCreated reads it and then
         * clears it.
         */
        fun setSelectSpendingTab(selectSpendingTab: Boolean) {
            this.selectSpendingTab = selectSpendingTab
        }

        @JvmField
        var selectSpendingTab = false
    }

    /**
     * Used both for the request and for the result check, so onRequestPermissionsResult acts only
     * on this request.
     */
    private val smsPermissionRequestCode = 3437
}
