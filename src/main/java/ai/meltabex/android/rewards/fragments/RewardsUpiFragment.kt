/*
 * Lists the user's UPI IDs followed by an add entry and, on a tap, records the choice in
 * RewardsViewModel before moving to the claim screen. The view model is fetched from
 * requireActivity(), so it is the same instance RewardsHomeFragment uses, and the selection is
 * stored in that shared state. A local click handler is passed to the adapter as a function
 * reference and reaches the view model through the enclosing fragment.
 */
package ai.meltabex.android.rewards.fragments

import ai.meltabex.android.R

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import app.module.main.base.SimpleListAdapter
import app.module.main.rewards.adapter.ReferralUpiAdapter
import ai.meltabex.android.rewards.viewmodels.RewardsViewModel

import g0.k.g

import org.json.JSONObject

class RewardsUpiFragment : BaseFragment() {

    lateinit var rewardsViewModel: RewardsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModel = ViewModelProviders.of(this.requireActivity()).get(RewardsViewModel::class.java)
        rewardsViewModel = viewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rewards_upi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            // Back pops to the previous destination instead of finishing the activity, as the home
            // screen's back control does.
            navController().navigateUp()
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).isAllCaps = false
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = "Rewards"

        fun onItemClick(view: View, position: Int, item: String) {
            Log.d("cnrr", item)
            // The add entry is matched by its exact display text, which must stay identical to the
            // string appended to the list below.
            if (item == "+ Add UPI ID") {
                rewardsViewModel.setSelectedUpiId("")
                eventTracker().trackEvent("Rewards_Add_Upi_Click", JSONObject())
            } else
                rewardsViewModel.setSelectedUpiId(item)

            // Both branches navigate, so the claim screen opens for a new ID and for an existing
            // one alike.
            navController()
                .navigate(R.id.rewardsClaimFragment, null, null)
        }

        val adapter: SimpleListAdapter<String, View, *> =
            ReferralUpiAdapter()
                .also {
                    // The local function is passed by reference and keeps access to
                    // rewardsViewModel through the enclosing fragment.
                    it.itemClickListener = (::onItemClick)
                    it.setItems(g.c(rewardsViewModel.upiIds()))
                    // Added after the existing IDs are set, so the add entry follows them in the
                    // list.
                    it.addItem("+ Add UPI ID")
                }

        requireView().findViewById<RecyclerView>(ViewIds.rvUpi).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
