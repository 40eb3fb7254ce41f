/*
 * Shows the KYC status screen: it inflates the status layout, sets the title, wires the back arrow
 * to navigate up and observes KYC status from the activity-scoped SavingPlanViewModel. The view
 * model is set in onCreate, before onViewCreated calls observeStatus, so the lateinit field is
 * initialized by then.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.observe as observeLiveData

class KycErrorFragment : BaseFragment() {

    lateinit var savingPlanViewModel: SavingPlanViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_kyc_status, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()
        observeStatus()
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            navController.navigateUp()
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = "KYC STATUS"

        navController = findNavController()
    }


    /**
     * observeLiveData is the util observe imported under another name, which keeps it apart from
     * the observe member called on each non-null emitted value. That call passes a StatusCallback
     * holding this fragment.
     */
    fun observeStatus(){
        observeLiveData(savingPlanViewModel.getKycStatus()) {
            it?.observe(StatusCallback(this))
        }
    }

}
