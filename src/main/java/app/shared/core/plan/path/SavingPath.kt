/*
 * Carries the saving-path flow: the handlers pass loaded results to the path or instrument
 * fragment, or navigate on. SavingPathAdapter reads the paths from the activity-scoped
 * SavingPlanViewModel, makes each one a page of radio buttons, and reports the picked scheme and
 * show-more taps through its two callbacks. The transformer lets neighbouring pages peek in, and
 * the Directions objects build the argument bundles for the next screens.
 */
package app.shared.core.plan.path

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.data.savingpath.SavingPath
import ai.meltabex.android.data.savingpath.SchemeInfo
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.savingpath.SelectSavingPathFragment
import ai.meltabex.android.saving_plan.savingpath.SelectSavingPathFragment2
import ai.meltabex.android.util.showToast
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ai.meltabex.android.data.model.InvestmentResponse
import shared.app.main.data.plan.InvestmentDetail

/** The chosen category reaches the path screen. */
class ResultHandler(private val fragment: SelectSavingPathFragment) : Resource.Handler<SavingCategory> {
    override fun onSuccess(data: SavingCategory) { fragment.savingCategory = data }
}

/** The user's investment accounts reach the instrument screen. */
class PlansHandler(private val fragment: SelectSavingPathFragment2) : Resource.Handler<List<InvestmentResponse>> {
    override fun onSuccess(data: List<InvestmentResponse>) { fragment.plans = data }
    override fun onError(message: String) = fragment.showToast(message)
}

/** The plan got its instrument: on to the plan summary and projection. */
class ScheduleHandler(private val fragment: SelectSavingPathFragment2) : Resource.Handler<NeoSavingPlanResponse> {
    /**
     * The response itself is not read; the plan review gets whatever fragment.investmentDetail()
     * returns at that moment.
     */
    override fun onSuccess(data: NeoSavingPlanResponse) =
        fragment.navController().navigate(SelectSavingPathFragment2Directions.actionSelectSavingPathToProductDetails(fragment.investmentDetail()))
    override fun onError(message: String) = fragment.showToast(message)
}

/** The two paths as pages, each with its instruments to pick from; "show more" proceeds with the pick. */
class SavingPathAdapter(fragment: SelectSavingPathFragment2, private val onCheckedChanged: (SchemeInfo?) -> Unit,
                        private val onShowMoreClicked: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var paths: List<SavingPath> = emptyList()

    init {
        // Scoped to the activity, so other screens of that activity share the loaded paths.
        val vm = ViewModelProvider(fragment.requireActivity()).get(SavingPlanViewModel::class.java)
        // Tied to the fragment's view lifecycle, so the adapter must be built after the view
        // exists; each success replaces the whole list and redraws every page.
        vm.savingPathsResult().observe(fragment.viewLifecycleOwner) { rs -> rs?.onSuccess { paths = it.savingPath; notifyDataSetChanged() } }
        // A load starts only when no paths are held yet, so returning to the screen reuses the
        // earlier result.
        if (vm.savingPathsResult().value?.data == null) vm.loadSavingPaths()
    }

    override fun getItemCount() = paths.size

    /**
     * Each page is a vertical LinearLayout filling the pager; ViewPager2 requires pages to match
     * their parent in both directions.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val page = holder.itemView as LinearLayout
        val path = paths[position]
        // A recycled page still holds the views of the path it showed before, so they are removed
        // before the new ones are added.
        page.removeAllViews()
        page.addView(TextView(page.context).apply { text = "${path.pathName}\n${path.description}" })
        val group = RadioGroup(page.context)
        path.schemeInfo.forEachIndexed { i, scheme ->
            group.addView(RadioButton(page.context).apply { id = View.generateViewId(); text = scheme.schemeName; tag = i })
        }
        // Each button's tag holds its scheme's index, so checking the second button gives tag 1
        // and schemeInfo[1]. If no button has the checked id, as after a cleared check with id -1,
        // the index falls to -1 and the callback gets null.
        group.setOnCheckedChangeListener { g, checkedId -> onCheckedChanged(path.schemeInfo.getOrNull(g.findViewById<View>(checkedId)?.tag as? Int ?: -1)) }
        page.addView(group)
        page.addView(TextView(page.context).apply { setText(R.string.show_more); setOnClickListener { onShowMoreClicked() } })
    }
}

/** Shows the neighbouring pages at the sides. */
class SavingPathPageTransformer(private val offset: Int, private val margin: Int) : ViewPager2.PageTransformer {
    /**
     * Each page moves against its position by two offsets plus a margin: with offset 20 and margin
     * 10, the next page (position 1) moves 50 px left and the previous one (position -1) 50 px
     * right, pulling their edges into view.
     */
    override fun transformPage(page: View, position: Float) { page.translationX = -(2 * offset + margin) * position }
}

/** Safe Args of the path screen; the path travels as key_path_id, the key the instrument screen reads. */
object SelectSavingPathFragmentDirections {
    fun actionSelectSavingPathFragment2(isStartDateAuto: Boolean, isEndDateAuto: Boolean, savingCategory: SavingCategory, pathId: Int) =
        Directions(R.id.fragmentSelectSavingPath2, bundleOf("isStartDateAuto" to isStartDateAuto, "isEndDateAuto" to isEndDateAuto,
            "savingCategory" to savingCategory, "key_path_id" to pathId))
}

/** The plan review, with the instrument picked as its key_investment_detail. */
object SelectSavingPathFragment2Directions {
    fun actionSelectSavingPathToProductDetails(investmentDetail: InvestmentDetail? = null) =
        Directions(R.id.planCreatedAndCalculatorFragment, bundleOf("key_investment_detail" to investmentDetail))
}
