/*
 * Fragment getters for the mutual fund add money views. Names like btnNext and ivBack also exist
 * in other layout packages, so a file that star-imports two of these packages must pick one name
 * explicitly.
 */
package kotlinx.android.synthetic.main.fragment_add_money_mf

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

val Fragment.ivBack: ImageView get() = requireView().findViewById(R.id.ivBack)
val Fragment.etInitialAmount: EditText get() = requireView().findViewById(R.id.etInitialAmount)
val Fragment.vgContainer: View get() = requireView().findViewById(R.id.vgContainer)
val Fragment.btnNext: Button get() = requireView().findViewById(R.id.btnNext)
val Fragment.tvAmountHint: TextView get() = requireView().findViewById(R.id.tvAmountHint)
