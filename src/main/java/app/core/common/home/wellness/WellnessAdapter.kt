/*
 * Feeds the wellness list. Position 0 is a score card, and the rest are text rows rebuilt from the
 * activity's HomeViewModel each time they are counted or bound. The view model is fetched only
 * when the adapter attaches to a RecyclerView, so before that the list is empty. reload() just
 * asks the RecyclerView to re-read, since rows() keeps no copy of the data. A separate helper
 * object shows the dialog that explains the score.
 */
package app.core.common.home.wellness

import ai.meltabex.android.R
import ai.meltabex.android.home.HomeViewModel
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

/**
 * The wellness tab's rows, read from the activity's HomeViewModel on each bind: the score card
 * (its menu button calls [onMenuClick]), then the tips and the recommended recipes.
 */
class WellnessAdapter(private val onMenuClick: (View) -> Unit) : RecyclerView.Adapter<WellnessAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    var onItemClick: (Int) -> Unit = {}

    private var viewModel: HomeViewModel? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The RecyclerView's context must be a FragmentActivity, or the cast throws.
        viewModel = ViewModelProvider(recyclerView.context as FragmentActivity).get(HomeViewModel::class.java)
    }

    /**
     * Tips come first, then the recommended recipes. A missing value at any level gives no rows
     * for that part.
     */
    private fun rows(): List<String> {
        val vm = viewModel ?: return emptyList()
        // Each tip reads "card title: title", with a check mark in front when it is achieved.
        val tips = vm.seasonalRecipes().value?.data?.tips.orEmpty().map { (if (it.isAchieved) "✓ " else "") + it.cardTitle + ": " + it.title }
        // Underscores become spaces, so oat_bowl shows as oat bowl.
        val recipes = vm.recipePills().value?.data?.recommended.orEmpty().map { it.replace('_', ' ') }
        return tips + recipes
    }

    /** Rows again from the view model's current data. */
    fun reload() = notifyDataSetChanged()

    /**
     * One extra row is counted for the score card. With 2 tips and 3 recipes the count is 6, and
     * positions 1 to 5 map to rows()[0] to rows()[4].
     */
    override fun getItemCount() = if (viewModel == null) 0 else 1 + rows().size

    /**
     * View type 0 is the score card and 1 is a plain text row. onCreateViewHolder inflates by the
     * same codes.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(if (viewType == 0) R.layout.item_wellness_score else R.layout.item_wellness_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        if (position == 0) {
            val score = viewModel?.reports()?.value?.data
            // With no report loaded the text is set to empty, so a reused card shows no old score.
            view.findViewById<TextView>(R.id.tvWellnessScore).text = score?.let { "${it.wellnessScore}${it.maxScore}" } ?: ""
            view.findViewById<View>(R.id.ivMenu).setOnClickListener { onMenuClick(it) }
        } else {
            (view as TextView).text = rows()[position - 1]
        }
        // The position is the one captured at bind time, counting the score card as 0.
        view.setOnClickListener { onItemClick(position) }
    }
}

/** How the wellness score is worked out. */
object WellnessAlgoDescriptionDialog {
    fun show(activity: FragmentActivity?) {
        // Nothing is shown without an activity.
        activity ?: return
        AlertDialog.Builder(activity).setTitle(R.string.wellness_how_it_works).setMessage(R.string.wellness_algo_description)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}
