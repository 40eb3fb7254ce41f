/*
 * Shows mutual-fund information from SavingPlanViewModel and routes the user onward based on the
 * type navigation argument. The view model is the activity-scoped instance, read in onViewCreated.
 * Its getMfInfo data is handed to InfoMfObserver together with this fragment. The back arrow
 * navigates up, and Next picks a destination from the type value.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.databinding.InfoMfFragmentBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.observe

class InfoMfFragment: BaseFragment() {
    lateinit var savingPlanViewModel: SavingPlanViewModel
    lateinit var binding: InfoMfFragmentBinding
    private val _args: InfoMfFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is kept in a field, and its root becomes the fragment's view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_info_mf, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(ClickListener())
        // Obtained here rather than in onCreate, so the field is first set once the view exists;
        // the observe call below depends on it.
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        observe(savingPlanViewModel.getMfInfo(), InfoMfObserver(this))
        requireView().findViewById<Button>(ViewIds.btnNext).setOnClickListener {
           Log.d("cnrc","click ${_args.type}")
            // kyc and folio both take the Kyc action, and pan takes the Pan action with false as
            // its first argument. Any other value takes the Pan action with null as its first
            // argument.
            when(_args.type){
                "kyc"->navController.navigate(InfoMfDirections.actionToKyc(false,false))
                "pan"-> navController.navigate(InfoMfDirections.actionToPan(false,false))
                "folio"-> navController.navigate(InfoMfDirections.actionToKyc(false,false))
                else-> navController.navigate(InfoMfDirections.actionToPan(null,false))
            }
        }
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            navController.navigateUp()
        }
    }
}
