package ai.meltabex.android.rewards.fragments

import ai.meltabex.android.ViewIds
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.setVisible
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.constraintlayout.widget.Group

/** A verified UPI id turns the button into the claim; a refused one is shown on the field. */
class ClaimVerifyHandler(private val fragment: RewardsClaimFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {
        fragment.setClaimMode(true)
        fragment.requireView().findViewById<Button>(ViewIds.btClaim).text = "Claim Reward"
    }

    override fun onError(message: String) {
        fragment.requireView().findViewById<EditText>(ViewIds.etUpi).error = message
    }
}

/** A claimed reward shows the success panel. */
class ClaimResultHandler(private val fragment: RewardsClaimFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) = fragment.showClaimSuccess()

    override fun onError(message: String) = Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
}

/** The rewards loaded: the UPI form shows; a failed load is told. */
class ClaimErrorHandler(private val fragment: RewardsClaimFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) = fragment.requireView().findViewById<Group>(ViewIds.group2).setVisible(true)

    override fun onError(message: String) = Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
}
