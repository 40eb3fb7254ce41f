/*
 * Routes taps on the auto save screen by a fixed integer id: 0 navigates up, 1 reverts a checkbox
 * tick with a toast, and 2 to 4 open one of three spinners. Each handled id casts target to
 * AutoSaveDateFragment, so it must be that fragment; any other id does nothing.
 */
package ai.meltabex.android.saving_plan.create

import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner

import ai.meltabex.android.R
import ai.meltabex.android.util.ViewUtils

// id 0: back, 1: auto save checkbox on a one month plan, 2-4: open the matching spinner
class AutoSaveClickListener(private val id: Int, private val target: Any):
    View.OnClickListener {
    override fun onClick(v: View?) {
        when(id) {
            0 -> (target as AutoSaveDateFragment).fragmentNavController().navigateUp()
            1 -> {
                (target as AutoSaveDateFragment).run {
                    (v as AppCompatCheckBox).isChecked = false
                    ViewUtils.showToast(this, "Cannot enable auto save option for a plan duration of 1 month.")
                }
            }
            2 -> (target as AutoSaveDateFragment).run {
                requireView().findViewById<AppCompatSpinner>(R.id.autoSaveDateSpinner).performClick()
            }
            3 -> (target as AutoSaveDateFragment).run {
                requireView().findViewById<AppCompatSpinner>(R.id.frequencySpinner).performClick()
            }
            4 -> (target as AutoSaveDateFragment).run {
                requireView().findViewById<AppCompatSpinner>(R.id.dayOfWeekSpinner).performClick()
            }
            else -> {}
        }
    }
}
