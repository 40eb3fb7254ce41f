/*
 * Shows the mobile number and date of birth the user entered when no bank account matched them,
 * read from the activity-scoped BankAccountValidationViewModel. The edit button moves to the
 * edit-details screen through the navigation graph. The system back key and the on-screen back
 * arrow both close the whole activity rather than returning to an earlier step.
 */
package ai.meltabex.android.bank_account

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.ViewIds
import com.app.core.bankaccount.BankAccountValidationViewModel
import com.app.core.bankaccount.NoAccountWithBankFragmentDirections
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.ViewUtils

class NoAccountWithBankFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner and enabled from the start, so it is
        // active only while the fragment is started and goes away with it; back finishes the
        // activity instead of popping the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_no_account_found_with_bank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this is the same instance earlier steps filled with the
        // mobile number and date of birth.
        val viewModel =
            ViewModelProviders.of(requireActivity())[BankAccountValidationViewModel::class.java]
        requireView().findViewById<TextView>(ViewIds.tvMobileNumber).text =
            "Mobile number:  +91 ${viewModel.mobileNumber()}"
        requireView().findViewById<TextView>(ViewIds.tvDob).text =
            "Date of birth:     ${viewModel.dateOfBirth()}"
        requireView().findViewById<Button>(ViewIds.btnEditDetails2).setOnClickListener {
            // Navigates only while this fragment is still the current destination, so a second tap
            // after navigation has begun does not fire the action from another destination.
            if (ViewUtils.isCurrentDestination(
                    this,
                    R.id.noAccountWithBankFragment
                )
            ) navController().navigate(NoAccountWithBankFragmentDirections.actionToEditDetails())
        }
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            requireActivity().finish()
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).text =
            getString(R.string.icici_account_verification)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
