/*
 * Reacts to checked-state changes with a behaviour chosen by an integer id. Id 0 forwards any
 * change to a ConsentChangeHandler so it can re-evaluate the inputs; id 1 treats the target as
 * AutoSaveDateFragment and locks or unlocks the auto save controls to match the checkbox. Other
 * ids are ignored.
 */
package ai.meltabex.android.saving_plan.create

import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner

import ai.meltabex.android.R
import ai.meltabex.android.util.ViewUtils

// id 0: consent changed on a ConsentChangeHandler, id 1: auto save toggled on the fragment
class AutoSaveToggleListener(private val id: Int, private val target: Any):
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(id) {
            0 -> (target as ConsentChangeHandler).onInputChanged()
            1 -> (target as AutoSaveDateFragment).run {
                // The cover is shown exactly when auto save is off, while the amount field, the
                // three spinners and their dropdown icons are enabled only when it is on, so all
                // of them must change together.
                ViewUtils.setVisible(
                    requireView().findViewById<View>(R.id.viewAutoSaveDisabledStateCover),
                    !isChecked
                )
                ViewUtils.setEnabled(requireView().findViewById<AppCompatEditText>(R.id.etMonthlyAmount), isChecked)
                ViewUtils.setEnabled(requireView().findViewById<AppCompatSpinner>(R.id.autoSaveDateSpinner), isChecked)
                ViewUtils.setEnabled(requireView().findViewById<AppCompatSpinner>(R.id.dayOfWeekSpinner), isChecked)
                ViewUtils.setEnabled(requireView().findViewById<AppCompatImageView>(R.id.ivDayOfWeekDropDown), isChecked)
                ViewUtils.setEnabled(requireView().findViewById<AppCompatImageView>(R.id.ivDropDown), isChecked)
                ViewUtils.setEnabled(requireView().findViewById<AppCompatSpinner>(R.id.frequencySpinner), isChecked)
                ViewUtils.setEnabled(requireView().findViewById<AppCompatImageView>(R.id.ivFrequencyDropDown), isChecked)

            }
        }
    }
}
