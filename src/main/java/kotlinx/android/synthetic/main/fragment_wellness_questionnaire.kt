/*
 * Getters for the questionnaire's amount field and its nested scroll view, valid only while the
 * fragment has a view.
 */
package kotlinx.android.synthetic.main.fragment_wellness_questionnaire

import ai.meltabex.android.R
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

val Fragment.etTotalAmount: EditText get() = requireView().findViewById(R.id.etTotalAmount)
val Fragment.nested_scroll_view: NestedScrollView get() = requireView().findViewById(R.id.nested_scroll_view)
