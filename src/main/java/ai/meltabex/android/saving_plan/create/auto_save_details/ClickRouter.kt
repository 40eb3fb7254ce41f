/*
 * Click listener that maps a route number to an action on the AutoSaveBinder passed as owner: 0
 * goes back, and 1 to 3 open the date, frequency or weekday spinner.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import android.view.View

class ClickRouter(private val route: Int, private val owner: Any) : View.OnClickListener {
    /**
     * The cast runs on every access, so an owner that is not an AutoSaveBinder fails here.
     */
    val autoSaveBinder get() = owner as AutoSaveBinder
    override fun onClick(view: View?) {
        when (route) {
            0 -> autoSaveBinder.fragment.activity?.onBackPressed()
            1 -> autoSaveBinder.binding.autoSaveDateSpinner.performClick()
            2 -> autoSaveBinder.binding.frequencySpinner.performClick()
            3 -> autoSaveBinder.binding.dayOfWeekSpinner.performClick()
            else -> throw NullPointerException()
        }
    }
}
