/*
 * Binding holders for the wellness layouts, each of which looks up its views once from the view
 * passed to bind or inflate. Most holders only expose views. The questionnaire, recipe-details,
 * learn-and-grow and score holders also take values and write them straight into their views from
 * setters or setRecipe, which is why their executePendingBindings methods do nothing. The
 * questionnaire holder switches between radio options and an amount field depending on whether the
 * question is the salary one.
 */
package app.shared.core.databinding

import ai.meltabex.android.R
import ai.meltabex.android.data.wellness.LearnAndGrowItem
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.data.wellness.WellnessRecipe
import app.shared.core.data.wellness.WellnessResponse
import app.shared.core.wellness.score.GradientProgressView

// The data bindings of the wellness layouts: the views the screens use, and what the layouts'
// expressions would show for each variable.

class WellnessQuestionnaireBinding private constructor(val root: View) {
    val btnNext: View = root.findViewById(R.id.btnNext)
    val rgOptions: RadioGroup = root.findViewById(R.id.rgOptions)
    val option1: RadioButton = root.findViewById(R.id.option1)
    val option2: RadioButton = root.findViewById(R.id.option2)
    val option3: RadioButton = root.findViewById(R.id.option3)
    val etTotalAmount: EditText = root.findViewById(R.id.etTotalAmount)
    val textViewCount: TextView = root.findViewById(R.id.textViewCount)
    val toolbarTitle: TextView = root.findViewById(R.id.toolbarTitle)
    val backIcon: View = root.findViewById(R.id.backIcon)
    val doneIcon: View = root.findViewById(R.id.doneIcon)
    private val tvQuestion: TextView = root.findViewById(R.id.tvQuestion)

    /** The question shown: its text, its options (salary: the amount field instead) and Next for the amount. */
    var question: WellnessResponse.Question? = null
        set(value) {
            // A null question returns before assignment, so both the field and the views keep the
            // previous question.
            field = value ?: return
            tvQuestion.text = value.question
            // There are only three option buttons. Buttons past the option count are hidden with
            // null text, so two options hide option3, and options past the third are never shown.
            listOf(option1, option2, option3).forEachIndexed { i, button ->
                button.text = value.options.getOrNull(i)?.option
                button.visibility = if (i < value.options.size) View.VISIBLE else View.GONE
            }
            // The salary question swaps the radio group for the amount field, and every other
            // question does the reverse.
            rgOptions.visibility = if (value.isSalary()) View.GONE else View.VISIBLE
            etTotalAmount.visibility = if (value.isSalary()) View.VISIBLE else View.GONE
            // Only the salary case changes btnNext; other questions leave it as it was.
            if (value.isSalary()) btnNext.visibility = View.VISIBLE
        }

    /**
     * The setters write immediately, so nothing is pending.
     */
    fun executePendingBindings() {}

    companion object {
        @JvmStatic
        fun bind(view: View) = WellnessQuestionnaireBinding(view)
    }
}

class WellnessQuestionnaireSubmittedBinding private constructor(val root: View) {
    /**
     * Only the Done view is exposed.
     */
    val btnDone: View = root.findViewById(R.id.btnDone)

    companion object {
        @JvmStatic
        fun bind(view: View) = WellnessQuestionnaireSubmittedBinding(view)
    }
}

/**
 * The set-budget screen's amount field, hint, close and set buttons, and its content, loading and
 * calculated boxes.
 */
class FragmentSetBudgetBinding private constructor(val root: View) {
    val etTotalAmount: EditText = root.findViewById(R.id.etTotalAmount)
    val calculatedVspBox: View = root.findViewById(R.id.calculatedVspBox)
    val contentBox: View = root.findViewById(R.id.contentBox)
    val loadingBox: View = root.findViewById(R.id.loadingBox)
    val buttonSetBudget: View = root.findViewById(R.id.buttonSetBudget)
    val btnClose: View = root.findViewById(R.id.btnClose)
    val textViewHint: TextView = root.findViewById(R.id.textViewHint)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSetBudgetBinding(view)
    }
}

class FragmentWhatIsMyWellnessScoreBinding private constructor(val root: View) {
    /**
     * The intro screen's only exposed view is the Check Score button.
     */
    val btnCheckScore: View = root.findViewById(R.id.btnCheckScore)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentWhatIsMyWellnessScoreBinding(view)
    }
}

class FragmentWellnessRecipeDetailsBinding private constructor(val root: View) {
    val btnRecipeAction: TextView = root.findViewById(R.id.btnRecipeAction)
    val rvLearnMoreBlogs: RecyclerView = root.findViewById(R.id.rvLearnMoreBlogs)
    val llWhatsNext: ViewGroup = root.findViewById(R.id.llWhatsNext)

    /** The recipe's name, and its action (the secondary one where it has one) on the button. */
    fun setRecipe(recipe: WellnessRecipe) {
        // The name view is looked up on every call instead of being kept as a field.
        root.findViewById<TextView>(R.id.tvRecipeName).text = recipe.name
        // The secondary action's title is used whenever hasSecondaryAction is true; otherwise the
        // primary action's title is used.
        btnRecipeAction.text = (if (recipe.hasSecondaryAction) recipe.secondaryAction else recipe.primaryAction).title
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentWellnessRecipeDetailsBinding(view)
    }
}

class ItemWhatsNextBinding private constructor(val root: View) {
    val tvNumber: TextView = root.findViewById(R.id.tvNumber)
    val tvWhatsNext: TextView = root.findViewById(R.id.tvWhatsNext)

    /**
     * Inflating with no parent means the row's root layout_* attributes are not applied until the
     * row is added to a container.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ItemWhatsNextBinding(inflater.inflate(R.layout.item_whats_next, null, false))
    }
}

class FragmentLearnAndGrowBinding private constructor(val root: View) {
    val rvLearnAndGrow: RecyclerView = root.findViewById(R.id.rvLearnAndGrow)

    var item: LearnAndGrowItem? = null
        set(value) {
            // A null item clears both the title and the subtitle.
            field = value
            root.findViewById<TextView>(R.id.tvTitle).text = value?.sectionTitle
            root.findViewById<TextView>(R.id.tvSubtitle).text = value?.sectionSubtitle
        }

    fun executePendingBindings() {}

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentLearnAndGrowBinding(view)
    }
}

class FragmentRewardsViewBinding private constructor(val root: View) {
    /**
     * The only exposed view is the WebView.
     */
    val webView: WebView = root.findViewById(R.id.webView)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentRewardsViewBinding(view)
    }
}

class FragmentWellnessScoreBinding private constructor(val root: View) {
    val progressBar: GradientProgressView = root.findViewById(R.id.progressBar)
    val rvLearnAndGrow: RecyclerView = root.findViewById(R.id.rvLearnAndGrow)
    val rvSmartTips: RecyclerView = root.findViewById(R.id.rvSmartTips)
    val tabWellnessScore: View = root.findViewById(R.id.tabWellnessScore)
    val tabLearnAndGrow: View = root.findViewById(R.id.tabLearnAndGrow)
    val claimTab: View = root.findViewById(R.id.claimTab)
    val tvOutOf: TextView = root.findViewById(R.id.tvOutOf)
    val tvAmongTopUser: TextView = root.findViewById(R.id.tvAmongTopUser)
    val ivArrow: ImageView = root.findViewById(R.id.ivArrow)
    val tvWellnessScore: TextView = root.findViewById(R.id.tvWellnessScore)

    var salary: String? = null
        set(value) {
            field = value
            // The salary gets a "₹ " prefix, so "50,000" shows as "₹ 50,000"; null clears the
            // text.
            root.findViewById<TextView>(R.id.tvSalary).text = value?.let { "₹ $it" }
        }

    var scoreResponse: WellnessScoreResponse? = null
        set(value) {
            field = value
            // Only the top-user message is written from the response; the score text, arrow and
            // progress bar are not touched by this setter.
            tvAmongTopUser.text = value?.topUserPercentageMessage
        }

    /**
     * The setters write immediately, so there is nothing to flush.
     */
    fun executePendingBindings() {}

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentWellnessScoreBinding(view)
    }
}
