/*
 * Shows the spouse section only while spinner position 2 is selected and hides it for any other
 * position. SpinnerLayoutListener applies the same rule on layout passes.
 */
package ai.meltabex.android.account.create

import android.view.View
import com.app.core.ui.account.AadhaarFormBinding
import ai.meltabex.android.util.visibleOrGone as setVisible

class MaritalStatusListener(
    private val binding: AadhaarFormBinding,
    private val fragment: AadhaarPersonalDetailsFragment
) : android.widget.AdapterView.OnItemSelectedListener {
    /**
     * With nothing selected, visibility stays as the last selection left it.
     */
    override fun onNothingSelected(adapterView: android.widget.AdapterView<*>?) {
        // no op
    }

    override fun onItemSelected(
        adapterView: android.widget.AdapterView<*>?,
        view: View?,
        pos: Int,
        id: Long
    ) {
        binding.maritalStatusLayout.setVisible(pos == 2)
    }
}
