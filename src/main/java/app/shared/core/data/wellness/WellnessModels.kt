package app.shared.core.data.wellness

import java.io.Serializable

/** The wellness questionnaire: one question a screen; the salary question takes an amount. */
class WellnessResponse(val questions: List<Question>) {

    class Question(val question: String, private val salary: Boolean, val options: List<Option>) {
        @Transient
        private var checked: Option? = null

        fun isSalary() = salary

        fun setChecked(option: Option) {
            checked = option
        }

        fun getChecked() = checked
    }

    class Option(val questionNumber: Int, val option: String)
}

class Answer(val questionNumber: Int?, val answer: String?)

class RecipeItem(val answers: List<Answer>, val question: String)

class WellnessAssessment(val items: List<RecipeItem>)

/** A wellness recipe: what to do next, blogs to read and the action it offers. */
class WellnessRecipe(
    val name: String,
    val hasSecondaryAction: Boolean,
    val primaryAction: Action,
    val secondaryAction: Action,
    val whatsNext: List<String>,
    val blogs: List<Blog>
) : Serializable {
    class Action(val title: String, val deepLink: String) : Serializable
    class Blog(val title: String, val url: String) : Serializable
}

/** The recipe the user acted on last. */
object WellnessSelection {
    var selectedRecipeName: String = ""
}
