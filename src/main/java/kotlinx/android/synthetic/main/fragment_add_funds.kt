/*
 * Fragment getters for the add funds views. Each read does a fresh requireView().findViewById, so
 * once the view is recreated, a new read returns the new view.
 */
package kotlinx.android.synthetic.main.fragment_add_funds

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment

val Fragment.ivBack: View get() = requireView().findViewById(R.id.ivBack)
val Fragment.vgContainer: View get() = requireView().findViewById(R.id.vgContainer)
val Fragment.btnNext: Button get() = requireView().findViewById(R.id.btnNext)
val Fragment.etTotalAmount: EditText get() = requireView().findViewById(R.id.etTotalAmount)
val Fragment.tvAmountHint: TextView get() = requireView().findViewById(R.id.tvAmountHint)
