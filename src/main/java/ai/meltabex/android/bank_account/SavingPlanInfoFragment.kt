/*
 * Loads and shows a saving plan through the BankAccountValidationViewModel shared by the activity.
 * onViewCreated first subscribes to the view model's saving plan result and then asks it to load.
 * Each non-null result is passed to a SavingPlanResultHandler built around this fragment, and the
 * back arrow closes the activity.
 */
package ai.meltabex.android.bank_account

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.ViewIds
import com.app.core.bankaccount.BankAccountValidationViewModel
import com.app.core.bankaccount.SavingPlanResultHandler
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.ViewUtils

class SavingPlanInfoFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saving_plan_info, container, false)
    }

    /**
     * Set in onViewCreated; reading it before that throws.
     */
    private lateinit var _bankAccountValidationViewModel: BankAccountValidationViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _bankAccountValidationViewModel = ViewModelProviders.of(requireActivity())[BankAccountValidationViewModel::class.java]
        // Subscribed before loadSavingPlan is called below, so the result of that load reaches the
        // handler; null values are skipped.
        ViewUtils.observe(this, _bankAccountValidationViewModel.savingPlanResult()) {
            it?.handle(SavingPlanResultHandler(this))
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).text =
            "Nimbo saving plan"
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            requireActivity().finish()
        }
        _bankAccountValidationViewModel.loadSavingPlan()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
