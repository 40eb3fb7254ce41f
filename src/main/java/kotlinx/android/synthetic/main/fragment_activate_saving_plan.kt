/*
 * Fragment getters for the saving plan activation views, read through requireView(). Here ivBack
 * is a plain View, while other packages type it as an ImageView.
 */
package kotlinx.android.synthetic.main.fragment_activate_saving_plan

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment

val Fragment.ivBack: View get() = requireView().findViewById(R.id.ivBack)
val Fragment.etInitialAmount: EditText get() = requireView().findViewById(R.id.etInitialAmount)
val Fragment.btnNext: Button get() = requireView().findViewById(R.id.btnNext)
