/*
 * Handles the response to the plan request made by EditAutoSaveDetailsFragment. Codes 200 and 412
 * call popupResponse on the view model and then bind the screen's controls. Code 0 shows the error
 * message and leaves the screen.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.databinding.FragmentEditAutoSaveDetailsBinding

class ResponseObserver(private val viewModel: SavingPlanViewModel, private val binder: AutoSaveBinder, private val binding: FragmentEditAutoSaveDetailsBinding, private val fragment: EditAutoSaveDetailsFragment): (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(fragment) {
            val onLoaded = handler<NeoSavingPlanResponse> {
                viewModel.popupResponse()
                binder.bindControls()
            }

            hashMapOf(
                200 to  onLoaded,
                412 to onLoaded,
                0 to handler { dialogs.errorDialog(message); fragment.activity?.onBackPressed() }
            )
        }
    }
}
