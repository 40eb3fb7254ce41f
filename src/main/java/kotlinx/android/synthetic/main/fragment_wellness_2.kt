/*
 * Getter for the wellness list, found via requireView() on each read.
 */
package kotlinx.android.synthetic.main.fragment_wellness_2

import ai.meltabex.android.R
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

val Fragment.rvWellness: RecyclerView get() = requireView().findViewById(R.id.rvWellness)
