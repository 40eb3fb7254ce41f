/*
 * Lets the user enter a UPI ID, with the layout data-bound to an activity-scoped UpiViewModel.
 * Once the view model reports ready, the fragment observes three things: a toast message (it shows
 * a short toast, then finishes the host activity), submit results (passed to a LoadingObserver)
 * and home state (passed to an ErrorObserver). It then asks HomeViewModel to load. submitUpiId
 * writes the ID and name into the view model and triggers submission.
 */
package ai.meltabex.android.upi.create

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.upi.UpiViewModel
import ai.meltabex.android.upi.ui.ErrorObserver
import ai.meltabex.android.upi.ui.FragmentBinding
import ai.meltabex.android.upi.ui.LoadingObserver
import ai.meltabex.android.util.ViewUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels

class CreateUpiIdInputFragment : BaseFragment() {

    private val upiViewModel: UpiViewModel by activityViewModels()

    private val homeViewModel: HomeViewModel by activityViewModels()

    companion object {

        // Appends the fixed suffix "48", so prefix "abc" is stored as "abc48". The ID and name are
        // both set before submit(), so the submission reads both.
        fun submitUpiId(
            fragment: CreateUpiIdInputFragment,
            upiIdPrefix: String,
            name: String,
        ) {
            fragment.upiViewModel.setUpiId("${upiIdPrefix}48")
            fragment.upiViewModel.setName(name)
            fragment.upiViewModel.submit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_create_upi_id_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentBinding.bind(view).apply {
            // Without a lifecycle owner, LiveData-backed expressions in the layout would not
            // update.
            lifecycleOwner = this@CreateUpiIdInputFragment
            viewModel = upiViewModel
        }
        // If the view model is not ready, no observer is registered and load() is never called.
        if (upiViewModel.isReady()) {
            ViewUtils.observe(this, upiViewModel.getToastMessage()) { message ->
                context?.let {
                    val toast = Toast.makeText(it, message ?: "", Toast.LENGTH_SHORT)
                    toast.show()
                }
                // The activity finishes even when context was null and no toast appeared.
                requireActivity().supportFinishAfterTransition()
            }

            ViewUtils.observe(this, upiViewModel.getSubmitResult()) { result ->
                result?.handle(LoadingObserver(this))
            }
            ViewUtils.observe(this, homeViewModel.getHomeState()) { result ->
                result?.handle(ErrorObserver(this))
            }
            homeViewModel.load()
        }
    }
}
