/*
 * Getters for the year and month spinners of the plan duration screen, looked up anew on each
 * read.
 */
package kotlinx.android.synthetic.main.fragment_duration_wallet_saving_plan

import ai.meltabex.android.R
import android.widget.Spinner
import androidx.fragment.app.Fragment

val Fragment.yearsSpinner: Spinner get() = requireView().findViewById(R.id.yearsSpinner)
val Fragment.monthsSpinner: Spinner get() = requireView().findViewById(R.id.monthsSpinner)
