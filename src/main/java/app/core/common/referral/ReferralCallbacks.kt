/*
 * Turns the results of the referral requests into screen updates. Each handler is given one
 * fragment and reacts to one request type. Verify and claim both act on ReferralClaimFragment,
 * history adds to the history list, and the UPI list handler fills the UPI adapter. Errors show as
 * a long toast, except a refused UPI id, which sets the input field's error instead.
 */
package app.core.common.referral

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.referral.ReferralClaimResponse
import ai.meltabex.android.data.referral.ReferralItemResponse
import ai.meltabex.android.data.referral.ReferralValidVpaResponse
import ai.meltabex.android.data.referral.VpaListResponse
import ai.meltabex.android.referral.ReferralClaimFragment
import ai.meltabex.android.referral.ReferralHistoryFragment
import ai.meltabex.android.referral.ReferralUpiFragment
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * requireContext throws if the fragment is no longer attached when the result arrives.
 */
private fun Fragment.toast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

/** A verified UPI id turns the button into the claim; a refused one is shown on the field. */
class VerifyResultCallback(private val fragment: ReferralClaimFragment) : Resource.Handler<ReferralValidVpaResponse> {
    override fun onSuccess(data: ReferralValidVpaResponse) {
        fragment.setVerified(true)
        // The same btClaim button is relabelled rather than swapped. requireView throws if the
        // fragment's view is gone.
        fragment.requireView().findViewById<Button>(R.id.btClaim).text = "Claim Reward"
    }

    override fun onError(message: String) {
        // The message goes on the field, and the verified state is left unchanged.
        fragment.requireView().findViewById<EditText>(R.id.etUpi).error = message
    }
}

class ClaimResultCallback(private val fragment: ReferralClaimFragment) : Resource.Handler<ReferralClaimResponse> {
    override fun onSuccess(data: ReferralClaimResponse) = fragment.showSuccess()

    override fun onError(message: String) = fragment.toast(message)
}

class HistoryResultCallback(private val fragment: ReferralHistoryFragment) : Resource.Handler<ReferralItemResponse> {
    override fun onSuccess(data: ReferralItemResponse) {
        fragment.setDetail(data.referrals)
        // History is appended to what the adapter already holds, while the totals are replaced by
        // setDetail.
        fragment.getAdapter().append(data.referrals.history)
    }

    override fun onError(message: String) = fragment.toast(message)
}

/** The user's UPI ids, then the add row (also when they could not be loaded). */
class UpiResultCallback(private val fragment: ReferralUpiFragment) : Resource.Handler<VpaListResponse> {
    override fun onSuccess(data: VpaListResponse) = fragment.getAdapter().setItems(data.vpaIds)

    override fun onError(message: String) = fragment.toast(message)

    override fun onLoading(loading: Boolean) {
        // The add row is keyed only on loading ending, not on the outcome. That is how it also
        // appears after a failed load.
        if (!loading) fragment.getAdapter().addItem("+ Add UPI ID")
    }
}
