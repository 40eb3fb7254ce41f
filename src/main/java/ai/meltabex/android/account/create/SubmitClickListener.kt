/*
 * Submits personal details only when the fragment is not busy and PersonalDetailsValidator passes.
 * Validation shows field errors as a side effect, and no submission happens while busy.
 */
package ai.meltabex.android.account.create

import android.view.View

class SubmitClickListener(
    private val vm: AccountCreateViewModel,
    private val validateForm: PersonalDetailsValidator,
    private val fragment: AadhaarPersonalDetailsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (!fragment.isBusy) {
            if (validateForm()) {
                vm.submitPersonalDetails()
            }
        }
    }
}
