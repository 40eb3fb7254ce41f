/*
 * Result handlers for the KYC status and error screens, plus their args and directions. The list
 * of investment accounts and a retried single application both end in showMutualFundStatus, the
 * single one wrapped in a one-item list, and every failure here becomes a toast.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import ai.meltabex.android.R
import ai.meltabex.android.data.model.InvestmentResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.util.showToast
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/**
 * Lets a Resource be handed a handler under the name observe, forwarding to handle.
 */
fun <T> Resource<T>.observe(handler: Resource.Handler<T>) = handle(handler)

/** The user's investment accounts: the MF one's KYC state shows. */
class MutualFundsResultHandler(private val fragment: KycStatusFragment) : Resource.Handler<List<InvestmentResponse>> {
    override fun onSuccess(data: List<InvestmentResponse>) = fragment.showMutualFundStatus(data)
    override fun onError(message: String) = fragment.showToast(message)
}

/** A KYC application sent again: its new state shows. */
class KycStatusResultHandler(private val fragment: KycStatusFragment) : Resource.Handler<InvestmentResponse> {
    /**
     * Wrapping the one response in listOf lets the list handler's display path serve a retry too.
     */
    override fun onSuccess(data: InvestmentResponse) = fragment.showMutualFundStatus(listOf(data))
    override fun onError(message: String) = fragment.showToast(message)
}

/** KYC done: on to the folio. */
class FolioClickHandler(private val fragment: KycStatusFragment) : View.OnClickListener {
    /**
     * Navigates by destination id to the first folio screen, the personal details.
     */
    override fun onClick(v: View) = fragment.navController.navigate(R.id.folioScreenPersonalDetailsFragment)
}

/** The KYC error page: the application's state and why it failed. */
class StatusCallback(private val fragment: KycErrorFragment) : Resource.Handler<InvestmentResponse> {
    override fun onSuccess(data: InvestmentResponse) {
        // The application's own kycInfo status is preferred, and the account's kycStatus is used
        // when kycInfo or its status is null.
        fragment.requireView().findViewById<TextView>(R.id.tvTiitle).text = data.kycInfo?.status ?: data.kycStatus
        // Reasons show one per line, and the subtitle is empty when there are none.
        fragment.requireView().findViewById<TextView>(R.id.tvSubTitle).text = data.kycInfo?.reasons?.joinToString("\n").orEmpty()
    }
    override fun onError(message: String) = fragment.showToast(message)
}

/**
 * A missing "fromHome" key reads as false.
 */
class KycStatusFragmentArgs(val fromHome: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: android.os.Bundle) = KycStatusFragmentArgs(b.getBoolean("fromHome"))
    }
}

object KycDirections {
    /**
     * The destination is reached with no arguments.
     */
    fun toVideoKyc() = Directions(R.id.videoKyc)
}
