/*
 * Shows the final screen after a long-term plan is created, using the plan name from the shared
 * view model's savingPlanResponse or "Saving Plan" when it is missing. The back-press callback is
 * registered in onCreate and is bound to this fragment's lifecycle. Both the Got it button and the
 * ViewUtils.onEvent hook close the hosting activity through supportFinishAfterTransition.
 */
package ai.meltabex.android.saving_plan.create.long_term

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.ViewUtils

class SavingPlanLongTermCreationSuccessFragment : BaseFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created enabled and registered with this fragment as lifecycle owner, so it intercepts
        // back presses only while the fragment is at least started and is removed when it is
        // destroyed.
        val onBackPressedCallback = BackPressedCallback(true)

        requireActivity().let {
            it.onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        }
    }

    class BackPressedCallback(
        enabled: Boolean
    ) : OnBackPressedCallback(enabled) {
        /**
         * Because the callback is enabled, the dispatcher treats the press as handled and does not
         * fall back to the activity's default back behaviour.
         */
        override fun handleOnBackPressed() {
            // Back navigation is disabled on this screen
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_saving_plan_long_term_creation_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProviders.of(requireActivity())[SavingPlanViewModel::class.java]

        view.findViewById<TextView>(ViewIds.tvStatusMessage).apply {
            text = StringBuilder()
                .append(viewModel.savingPlanResponse?.neoSavingPlanName ?: "Saving Plan").append("\n created successfully")
                .toString()
        }

        view.findViewById<Button>(ViewIds.btnGotIt).setOnClickListener {
            // Finishes the hosting activity, running its exit transition if it has one; nothing
            // happens once the fragment is detached and activity is null.
            activity?.supportFinishAfterTransition()
        }

        // Leads to the same activity exit as the Got it button, through ViewUtils.onEvent.
        ViewUtils.onEvent(this, 3) {
            activity?.supportFinishAfterTransition()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
