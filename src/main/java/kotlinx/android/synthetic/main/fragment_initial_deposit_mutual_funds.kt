/*
 * Fragment getters for the initial mutual fund deposit screen, smart tip card included. Each
 * repeats requireView().findViewById, so none may be read when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_initial_deposit_mutual_funds

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

val Fragment.ivBack: ImageView get() = requireView().findViewById(R.id.ivBack)
/**
 * Typed as a plain View, so only View members are reachable without a cast.
 */
val Fragment.smartTipCard: View get() = requireView().findViewById(R.id.smartTipCard)
val Fragment.etInitialAmount: EditText get() = requireView().findViewById(R.id.etInitialAmount)
val Fragment.btnNext: Button get() = requireView().findViewById(R.id.btnNext)
val Fragment.tvLabel: TextView get() = requireView().findViewById(R.id.tvLabel)
val Fragment.vgContainer: View get() = requireView().findViewById(R.id.vgContainer)
