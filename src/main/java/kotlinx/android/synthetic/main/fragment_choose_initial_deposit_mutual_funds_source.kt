/*
 * Getters for the deposit source picker's back arrow and source list, found through requireView()
 * on every read.
 */
package kotlinx.android.synthetic.main.fragment_choose_initial_deposit_mutual_funds_source

import ai.meltabex.android.R
import android.widget.ImageView
import androidx.fragment.app.Fragment

val Fragment.ivBack: ImageView get() = requireView().findViewById(R.id.ivBack)
val Fragment.rvSources: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.rvSources)
