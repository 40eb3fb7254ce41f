/*
 * Shows the breakdown of pending referral rewards: when the view is created it asks
 * WellnessHomeViewModel for the pending reward, observes the result and, only on success, fills in
 * the balance, plan counts, title and description.
 */
package ai.meltabex.android.referral

import ai.meltabex.android.R
import ai.meltabex.android.data.referral.PendingRewardResponse
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import ai.meltabex.android.base.BaseDataBindingFragment as BaseBindingFragment
import ai.meltabex.android.data.network.Resource
import com.app.core.databinding.FragmentPendingRewardBinding
import ai.meltabex.android.util.textView
import ai.meltabex.android.util.toRupee
import com.app.core.wellness.WellnessHomeViewModel

class PendingRewardFragment : BaseBindingFragment<FragmentPendingRewardBinding, WellnessHomeViewModel>() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_pending_reward
    }

    override fun getViewModelClass(): Class<WellnessHomeViewModel> {
        return WellnessHomeViewModel::class.java
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel?.fetchPendingReward()
        viewModel?.pendingRewardData?.observe(viewLifecycleOwner, Observer {
            // The observed value is cast without a check to Resource<PendingRewardResponse>.
            // Loading and error states change nothing on screen, and a SUCCESS state must carry
            // data, because it is forced non-null.
            val state = it as Resource<PendingRewardResponse>

            when {
                state.status == Resource.Status.SUCCESS -> state.data!!.also {
                    showPendingReward(it)
                }
            }
        })

    }

    private fun showPendingReward(response: PendingRewardResponse) {
        binding.textViewPendingRewardAvailable.text = response.pendingBalance.toRupee()
        binding.textViewSavingPlanCount.text = response.savingPlanCount.toString()
        binding.textViewPendingPlanCount.text = response.pendingPlanCount.toString()
        // The failed count goes into the _15_failed format resource as a string, not as a number.
        binding.textViewFailedCount.text = getString(R.string._15_failed, response.failedPlanCount.toString())
        binding.textViewTitle.text = response.title
        binding.textViewDesc.textView(response.descriptions)
    }

}
