package app.main.common.savingplan.callbacks

import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.create.EditMutualFundDetailsFragment
import ai.meltabex.android.util.showToast
import android.widget.Toast

/** The upload of a plan's image: a failure is told; on success the plan already holds the new image. */
class ImageUploadStateHandler(private val callback: EditMutualFundDetailsFragment.UploadImageClickListener.ImageSourceCallback) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {}
    override fun onError(message: String) {
        callback.listener.fragment.context?.let { Toast.makeText(it, "Error uploading image", Toast.LENGTH_SHORT).show() }
    }
}

/** The plan update: saved → back to the plan; a failure shows the server's message. */
class PlanUpdateObserver(private val fragment: EditMutualFundDetailsFragment) : (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(object : Resource.Handler<Any?> {
            override fun onSuccess(data: Any?) { fragment.showToast("Plan updated"); fragment.navController().navigateUp() }
            override fun onError(message: String) = fragment.showToast(message)
        })
    }
}
