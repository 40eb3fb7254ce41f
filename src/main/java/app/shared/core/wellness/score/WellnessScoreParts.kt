/*
 * Supplies the wellness-score screen's pieces. RowsAdapter shows any item list as tappable text
 * rows, for the tips and the learn-and-grow lists, and the handlers move each loaded result into
 * WellnessScoreFragment's binding, its view model or a navigation. The score handler fixes the
 * bar's maximum before handing the score on, ScoreUpdateListener copies animated values to the bar
 * and its text, and GradientProgressView recolours as progress crosses thirds of its range. Salary
 * edits go through the activity-scoped WellnessHomeViewModel.
 */
package app.shared.core.wellness.score

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.wellness.EditSalaryRequest
import ai.meltabex.android.data.wellness.LearnAndGrowContent
import ai.meltabex.android.data.wellness.LearnAndGrowItem
import ai.meltabex.android.data.wellness.UserRewardToken
import ai.meltabex.android.data.wellness.WellnessLearnAndGrowResponse
import ai.meltabex.android.data.wellness.WellnessScoreConfigResponse
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.visibleOrGone
import ai.meltabex.android.wellness.score.WellnessScoreFragment
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.home.SmartTip
import app.shared.core.home.SmartTipsAdapter
import com.app.core.wellness.WellnessHomeViewModel

/** A list of one-line rows, [text] of each item; a tap goes to [itemClickListener]. */
open class RowsAdapter<T>(private val text: (T) -> CharSequence) : RecyclerView.Adapter<RowsAdapter.Holder>() {

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * The adapter owns its list: setItems copies the given one, so later changes to the caller's
     * list show only after another setItems.
     */
    private val items = mutableListOf<T>()

    /**
     * Defaults to doing nothing, so rows can be tapped before a listener is set.
     */
    var itemClickListener: (View, T, Int) -> Unit = { _, _, _ -> }

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = text(items[position])
        holder.textView.setOnClickListener { itemClickListener(it, items[position], position) }
    }
}

class LearnAndGrowAdapter : RowsAdapter<LearnAndGrowItem>({ it.sectionTitle })

/**
 * Each row shows the emoji, then two spaces, then the title.
 */
class LearnAndGrowContentAdapter : RowsAdapter<LearnAndGrowContent>({ "${it.emojiIcon}  ${it.title}" })

/** The score bar: its colours run from [low] through [mid] to [high] as the score rises. */
class GradientProgressView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {
    private var colors: IntArray? = null

    fun setProgressGradient(low: Int, mid: Int, high: Int) {
        colors = intArrayOf(low, mid, high)
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // The bar takes one of three colours by thirds of its range. With max 1000 the divisor is
        // 1001, so progress 333 gives index 0 (low), 500 gives 1 (mid) and 1000 gives 2 (high).
        // The +1 keeps the divisor above zero when max is 0, and a new gradient only shows at the
        // next setProgress.
        colors?.let { progressTintList = ColorStateList.valueOf(it[(progress * 3 / (max + 1)).coerceIn(0, 2)]) }
    }
}

/** Counts the score up on the bar and in its text. */
class ScoreUpdateListener(private val fragment: WellnessScoreFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int values, as from ValueAnimator.ofInt; any other type throws
        // ClassCastException here.
        val value = animation.animatedValue as Int
        fragment.binding.progressBar.progress = value
        fragment.binding.tvWellnessScore.text = value.toString()
    }
}

class WellnessScoreHandler(private val fragment: WellnessScoreFragment) : Resource.Handler<WellnessScoreResponse> {
    override fun onSuccess(data: WellnessScoreResponse) {
        // Only the digits of maxScore count: "1,000" becomes 1000, and a value with no digits, or
        // too long for an Int, falls back to 1000. The maximum is set before the score so the bar
        // measures the score against the new range.
        fragment.binding.progressBar.max = data.maxScore.filter { it.isDigit() }.toIntOrNull() ?: 1000
        fragment.updateScore(data)
    }
    override fun onError(message: String) = fragment.showError(message)
}

class LearnAndGrowHandler(private val fragment: WellnessScoreFragment) : Resource.Handler<WellnessLearnAndGrowResponse> {
    override fun onSuccess(data: WellnessLearnAndGrowResponse) = fragment.updateLearnAndGrowItems(data.wellnessaScore.sectionsList)
}

class SmartTipsHandler(private val fragment: WellnessScoreFragment) : Resource.Handler<List<SmartTip>> {
    /**
     * The smart-tips list must already hold a SmartTipsAdapter; any other adapter, or none, makes
     * the cast throw.
     */
    override fun onSuccess(data: List<SmartTip>) {
        (fragment.binding.rvSmartTips.adapter as SmartTipsAdapter).setItems(data)
    }
}

/** The rewards token: the rewards page opens for the user. */
class RewardsHandler(private val fragment: WellnessScoreFragment) : Resource.Handler<UserRewardToken> {
    /**
     * The rewards page receives its address under key_url, built by the fragment from the user id
     * and the token.
     */
    override fun onSuccess(data: UserRewardToken) = fragment.navController().navigate(
        R.id.fragmentRewardsView, bundleOf("key_url" to fragment.buildRewardsUrl(data.neoUserId, data.token)), null)
    override fun onError(message: String) = fragment.showError(message)
}

class SalaryHandler(private val fragment: WellnessScoreFragment) : Resource.Handler<String> {
    override fun onSuccess(data: String) {
        // The view model keeps the raw salary and the binding the formatted one; when
        // getViewModel() returns null, only the display changes.
        fragment.getViewModel()?.salary = data
        fragment.binding.salary = data.formatAmount()
    }
}

/** The claim tab shows while the score's rewards are enabled for the user. */
class StatusHandler(private val fragment: WellnessScoreFragment) : Resource.Handler<WellnessScoreConfigResponse> {
    override fun onSuccess(data: WellnessScoreConfigResponse) = fragment.binding.claimTab.visibleOrGone(data.isEnabled)
}

/** A tip leads where its route says, through the summary like the recipes' actions. */
class SmartTipClickListener(private val adapter: SmartTipsAdapter, private val fragment: WellnessScoreFragment) : (SmartTip) -> Unit {
    override fun invoke(tip: SmartTip) {
        fragment.eventTracker.logTapEvent("Smart tip tapped")
        val navController = NavHostFragment.findNavController(fragment)
        // The current screen is popped first, then the summary is opened. The tip's route is not a
        // navigation argument but an extra on the activity's intent under deepLinking, so it has
        // to be read from there.
        navController.popBackStack()
        navController.navigate(R.id.navSummary, null, null)
        (fragment.requireActivity() as AppCompatActivity).intent.putExtra("deepLinking", tip.deepLink)
    }
}

/** The score's pages: the score and what helps it grow. */
class WellnessPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val titles = listOf("Score", "Learn & grow")
    override fun getCount() = titles.size
    override fun getItem(position: Int) = Fragment()
    override fun getPageTitle(position: Int) = titles[position]
}

/** Edits the salary the score's advice is measured against. */
class SalaryEditDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            id = R.id.etSalary
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        // Scoped to the activity, so the edit reaches the same view model that the other screens
        // of that activity use.
        val viewModel = ViewModelProvider(requireActivity()).get(WellnessHomeViewModel::class.java)
        // Text that is empty or too large for an Int gives null, and the dialog closes without
        // saving.
        return AlertDialog.Builder(requireContext()).setTitle(R.string.wellness_edit_salary).setView(input)
            .setPositiveButton(R.string.wellness_save) { _, _ ->
                input.text.toString().toIntOrNull()?.let { viewModel.editSalary(EditSalaryRequest(income = it)) }
            }.create()
    }
}
