/*
 * Presents the e-sign consent step of account creation. It binds the layout and observes
 * eSignState on the activity-scoped AccountCreateViewModel, passing every non-null value to a
 * StateHandler along with the binding and this fragment. Submission goes to the view model only
 * when the screen is not busy and the confirmation box is ticked. The system back button finishes
 * the whole activity, while the toolbar arrow only navigates up within the graph.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.databinding.ESignBinding
import ai.meltabex.android.databinding.ESignBindingImpl
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.showMessage
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider

class ESignFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object :
                OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Finishes the activity, running its exit transition if one is set.
                requireActivity().supportFinishAfterTransition()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_esign, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the lifecycle owner lets LiveData expressions in the layout update.
        val binding = ESignBinding.bind(view).also { it.lifecycleOwner = this }
        binding.toolbar.navigationIcon = binding.toolbar.getDrawableImage(R.drawable.ic_arrow_back_grey)
        binding.toolbar.setNavigationOnClickListener {
            navController().navigateUp()
        }
        // The activity scope gives the same view model that CreateAccountActivity created.
        val viewModel = ViewModelProvider(requireActivity()).get(AccountCreateViewModel::class.java)
        observe(viewModel.eSignState) {
            it?.handle(StateHandler(viewModel, binding, this))
        }
        binding.btnSubmit.setOnClickListener {
            // The busy check runs first, so while busy no "Please confirm" prompt is shown and
            // nothing is submitted.
            if (!isBusy() && binding.isConfirmChecked()) {
                viewModel.submitESign()
            }
        }
        binding as ESignBindingImpl
    }

    /**
     * Returns true when ticked; otherwise shows a prompt on the checkbox and returns false.
     */
    private fun ESignBinding.isConfirmChecked(): Boolean =
            if (cbConfirmESign.isChecked.not()) {
                cbConfirmESign.showMessage("Please confirm")
                false
            } else true

}
