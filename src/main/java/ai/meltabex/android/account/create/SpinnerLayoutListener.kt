/*
 * Rechecks spouse-section visibility on every layout pass of the marital-status spinner. The
 * section then follows the spinner's current position even when no selection callback has run.
 */
package ai.meltabex.android.account.create

import android.view.View
import com.app.core.ui.account.AadhaarFormBinding
import ai.meltabex.android.util.visibleOrGone as setVisible

class SpinnerLayoutListener(
    private val binding: AadhaarFormBinding,
    private val fragment: AadhaarPersonalDetailsFragment
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        binding.maritalStatusLayout.setVisible(binding.spinnerMaritalStatus.selectedItemPosition == 2)
    }
}
