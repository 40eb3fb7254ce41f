/*
 * Getters for the submitted questionnaire's name and two title texts. Each is looked up through
 * requireView() whenever it is read, so it throws before the view exists.
 */
package kotlinx.android.synthetic.main.fragment_wellness_questionnaire_submitted

import ai.meltabex.android.R
import android.widget.TextView
import androidx.fragment.app.Fragment

val Fragment.tvName: TextView get() = requireView().findViewById(R.id.tvName)
val Fragment.text_view_set_budget_title: TextView get() = requireView().findViewById(R.id.text_view_set_budget_title)
val Fragment.text_view_emergency_plan_title: TextView get() = requireView().findViewById(R.id.text_view_emergency_plan_title)
