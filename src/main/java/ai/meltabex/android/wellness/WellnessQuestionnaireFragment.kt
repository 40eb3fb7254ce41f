/*
 * Runs a step-by-step questionnaire. The view model loads a question list, and showQuestion
 * renders the question at currentQuestion into the data-bound layout. The Next button either sends
 * the typed salary or stores the chosen radio option on the current question before moving
 * forward. currentQuestion is shared state moved by Next, by the salary observer once a salary
 * result arrives, and by the back action. lastQuestion is recomputed in every showQuestion call so
 * Next knows when to build and submit the whole assessment, and the recipe result then moves to
 * the submitted screen.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R
import ai.meltabex.android.data.onboarding.v2.EventRequest
import ai.meltabex.android.data.wellness.EditSalaryRequest
import ai.meltabex.android.home.HomeActivity
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.shared.core.base.BaseBindingFragment
import app.shared.core.data.wellness.Answer
import app.shared.core.data.wellness.RecipeItem
import app.shared.core.data.wellness.WellnessAssessment
import app.shared.core.data.wellness.WellnessResponse
import app.shared.core.databinding.WellnessQuestionnaireBinding
import ai.meltabex.android.home.HomeViewModel
import app.lib.core.wellness.CommaFormattedInputWatcher
import com.app.core.wellness.WellnessHomeViewModel
import ai.meltabex.android.util.hideKeyboard as hideSoftInput
import ai.meltabex.android.util.visibleOrGone as show
import ai.meltabex.android.util.visibleOrGone as toggleVisibility
import kotlinx.android.synthetic.main.fragment_wellness_questionnaire.*
import org.json.JSONObject

class WellnessQuestionnaireFragment :
    BaseBindingFragment<WellnessQuestionnaireBinding, WellnessHomeViewModel>() {

    override fun viewModelClass() = WellnessHomeViewModel::class.java

    override fun layoutId() = R.layout.fragment_wellness_questionnaire

    /**
     * Updated by the comma-formatting watcher as the user types, and sent through toInt on Next.
     */
    private var salary: Long = 0

    /**
     * Zero-based index into the question list; after Next on the final question it equals
     * questions.size, which showQuestion treats as "render nothing".
     */
    var currentQuestion = 0

    /**
     * Recomputed by showQuestion; read by Next to decide whether this click submits the
     * assessment.
     */
    private var lastQuestion: Boolean = false

    /**
     * Assigned only by the questionnaire observer, so the Next handler checks isInitialized before
     * touching it.
     */
    private lateinit var wellnessQuestionnaireResponse: WellnessResponse

    /**
     * Pending scroll callbacks posted here are cleared in onDestroyView.
     */
    private val scrollHandler = Handler()

    /**
     * Kept so that showing the salary question again removes the old watcher first; otherwise
     * several watchers would all write salary and format the same field.
     */
    private var amountWatcher: CommaFormattedInputWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resize mode lets the layout shrink above the keyboard, so the amount field can be
        // scrolled into view.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
        updateToolbar(true)
        // Starts the load; the observer below renders the current question once the response
        // arrives, and again on every later emission.
        viewModel?.getQuestionnaire()
        viewModel?.questionnaire()?.observe(
            viewLifecycleOwner,
            Observer { questionnaire ->
                questionnaire?.applyOn {
                        wellnessQuestionnaireResponse = it
                        showQuestion(currentQuestion)
                }
            }
        )

        // Fires when a salary result arrives: switches the toolbar to the recipes look and
        // advances past the salary question, since Next does not advance on that question itself.
        viewModel?.getSalary()?.observe(
            viewLifecycleOwner,
            Observer { salary ->
                salary?.applyOn {
                        updateToolbar(false)
                        currentQuestion++
                        showQuestion(currentQuestion)
                }
            }
        )

        // A recipe result means the submission finished, so the screen moves on to the submitted
        // page.
        viewModel?.recipeLiveData()?.observe(
            viewLifecycleOwner,
            Observer {
                it?.applyOn {
                        navController().navigate(
                            R.id.fragmentWellnessQuestionnaireSubmitted,
                            null
                        )
                }

            }
        )
        binding.btnNext.setOnClickListener {
            if (::wellnessQuestionnaireResponse.isInitialized) {
                // For a salary question, only the salary is sent; the index moves later in the
                // salary observer.
                if (currentQuestion < wellnessQuestionnaireResponse.questions.size && wellnessQuestionnaireResponse.questions[currentQuestion].isSalary()
                ) {
                    viewModel?.editSalary(
                        EditSalaryRequest(
                            income = salary.toInt()
                        )
                    )
                    analytics.trackEvent("Salary Inputed", JSONObject())
                } else if (currentQuestion < wellnessQuestionnaireResponse.questions.size) {
                    // -1 means no option is selected, in which case the click does nothing.
                    val checkedId = binding.rgOptions.checkedRadioButtonId
                    if (checkedId != -1) {
                        // The three radio buttons map to options 0, 1 and 2 by position, so only
                        // the first three options can be recorded.
                        when (checkedId) {
                            R.id.option1 -> {
                                wellnessQuestionnaireResponse.questions[currentQuestion].setChecked(
                                    wellnessQuestionnaireResponse.questions[currentQuestion].options[0]
                                )
                            }
                            R.id.option2 -> {
                                wellnessQuestionnaireResponse.questions[currentQuestion].setChecked(
                                    wellnessQuestionnaireResponse.questions[currentQuestion].options[1]
                                )
                            }
                            R.id.option3 -> {
                                wellnessQuestionnaireResponse.questions[currentQuestion].setChecked(
                                    wellnessQuestionnaireResponse.questions[currentQuestion].options[2]
                                )
                            }
                        }
                        // lastQuestion was set by the showQuestion call that displayed this
                        // question.
                        if (lastQuestion) {
                            viewModel?.setLoading(true)
                            viewModel?.setSaving(true)

                            val items = arrayListOf<RecipeItem>()

                            // Builds one RecipeItem per question with a single Answer taken from
                            // its checked option; an unanswered question yields null fields.
                            wellnessQuestionnaireResponse.questions.forEach {
                                val answers = arrayListOf<Answer>()
                                answers.add(
                                    Answer(
                                        questionNumber = it.getChecked()?.questionNumber,
                                        answer = it.getChecked()?.option
                                    )
                                )
                                items.add(
                                    RecipeItem(
                                        answers = answers,
                                        question = it.question
                                    )
                                )
                            }
                            // Drops the item built for the first question, so six questions
                            // produce five submitted items.
                            items.removeAt(0)

                            val wellnessAssessment = WellnessAssessment(
                                items
                            )
                            viewModel?.submitAssessment(
                                wellnessAssessment
                            )
                            analytics.trackEvent("Recipe Assessment completed")
                            analytics.trackEvent(
                                "Recipe Assessment completed ",
                                JSONObject()
                            )
                            // The user property is set only while the view model reports the
                            // assessment as not yet completed.
                            if (viewModel?.isAssessmentCompleted() == false) {
                                analytics.setUserProperty("FIRST_ACTION_INITIATED", "Assessment Completed")
                            }
                        }
                        // Event names are one-based: currentQuestion 2 logs
                        // RECIPE_QUESTION_3_NEXT_CLICKED.
                        analytics.logEvent("RECIPE_QUESTION_${currentQuestion + 1}_NEXT_CLICKED")
                        viewModel?.trackEvent(EventRequest("", "RECIPE_QUESTION_${currentQuestion + 1}_NEXT_CLICKED"))

                        // After the last question this reaches questions.size; showQuestion then
                        // leaves the view unchanged while the submission completes.
                        currentQuestion++
                        showQuestion(currentQuestion)
                    }
                }
            }
        }

        // Next is shown only while an option is checked; clearCheck and the restoring of a saved
        // answer in showQuestion both pass through here.
        binding.rgOptions.setOnCheckedChangeListener { _, id: Int ->
            binding.btnNext.show(id != -1)
        }

        // On the first question, back relaunches HomeActivity; the action icon is shown only
        // there, judged before any step back.
        setBackAction {
            if (currentQuestion == 0) {
                HomeActivity.Launcher.launch(
                    requireActivity()
                )
            }
            (requireActivity() as HomeActivity).setActionIconVisible(currentQuestion == 0)

            if (currentQuestion > 0) {
                currentQuestion--
                showQuestion(currentQuestion)
            }
        }

        (requireActivity() as HomeActivity).setBackHandler {
            Log.d("cnrb", "back pressed q")
            // Routes the activity's back press into the same backAction the toolbar uses.
            backAction?.invoke()
        }

        // Tapping or focusing the amount field scrolls it into view.
        etTotalAmount.setOnClickListener {
            scrollToAmount()
        }
        etTotalAmount.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                scrollToAmount()
            }
        }
    }

    private fun scrollToAmount() {
        // Runs 700 ms later, then on the scroll view's queue: it stops any nested scroll, scrolls
        // down by 1200 pixels and gives focus back to the amount field.
        scrollHandler.postDelayed(
            {
                nested_scroll_view.post {
                    nested_scroll_view.stopNestedScroll()
                    nested_scroll_view.smoothScrollBy(0, 1200)
                    etTotalAmount.requestFocus()
                }
            },
            700
        )
    }

    override fun onResume() {
        super.onResume()
        setWellnessMode(true)
    }

    override fun onDestroyView() {
        // Drops any pending scroll callback so it cannot run against a destroyed view.
        scrollHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }


    /**
     * Renders questions[position] and restores its saved answer. Checks are cleared unless
     * position equals questions.size; at that point nothing else is drawn and only lastQuestion is
     * updated. A salary question swaps in a fresh amount watcher. The counter shows, for example,
     * "1/6" for position 0 of six questions.
     */
    @SuppressLint("SetTextI18n")
    fun showQuestion(position: Int) {
        val questions = wellnessQuestionnaireResponse.questions
        if (position != questions.size) binding.rgOptions.clearCheck()
        if (position < questions.size) {
            if (questions[position].isSalary()) {
                updateToolbar(true)
                val amountInput = binding.etTotalAmount
                amountWatcher?.let { amountInput.removeTextChangedListener(it) }
                amountWatcher = CommaFormattedInputWatcher(amountInput) {
                    salary = it
                }
                amountInput.addTextChangedListener(amountWatcher)
            }
            binding.question = questions[position]
            binding.textViewCount.text = "${(position + 1)}/${questions.size}"
            val checked = questions[position].getChecked()
            if (checked != null) {
                // The saved option's index selects the matching radio button; the check fires the
                // listener that shows Next.
                when (questions[position].options.indexOf(checked)) {
                    0 -> binding.option1.isChecked = true
                    1 -> binding.option2.isChecked = true
                    2 -> binding.option3.isChecked = true
                }
            }
            // Applies the new question binding immediately rather than on the next frame.
            binding.executePendingBindings()
        }
        // Uses currentQuestion, which every caller passes as position; with six questions, index 5
        // sets it true.
        lastQuestion = (currentQuestion + 1 == questions.size)
    }

    /**
     * true gives the WELLNESS title with the done icon; false gives RECIPES with the back icon and
     * hides the keyboard.
     */
    private fun updateToolbar(fromSalary: Boolean) {
        if (fromSalary) {
            binding.toolbarTitle.text = "WELLNESS"
        } else {
            binding.toolbarTitle.text = "RECIPES"
            etTotalAmount.hideSoftInput()
        }
        binding.backIcon.toggleVisibility(!fromSalary)
        binding.doneIcon.toggleVisibility(fromSalary)
    }
}
