/*
 * Shows the auto-save state screen and leaves it when the Got It button is tapped, by navigating
 * up. onViewCreated stores the NavHostFragment's controller in the inherited navController field
 * before the click listener can use it.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.common.saving.mf.AutoSaveStateMfNavArgs

class AutoSaveStateMfFragment : BaseFragment() {
    private val navArgs: AutoSaveStateMfNavArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is keyed to the activity, so the view model lives as long as the activity
        // rather than this fragment.
        val savingPlanViewModel =
            ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_autosave_state_mf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned only once the view exists, so the controller is in place before any tap reaches
        // the listener below.
        navController = NavHostFragment.findNavController(this)
        requireView().findViewById<Button>(R.id.btnGotIt).setOnClickListener {
            navController.navigateUp()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
