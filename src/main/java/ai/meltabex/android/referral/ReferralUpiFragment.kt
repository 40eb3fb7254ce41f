/*
 * Lists the user's saved UPI IDs and sends the chosen one to the claim screen together with the
 * reward amount. The fragment-scoped ReferralUpiViewModel loads the IDs, and each non-null result
 * is handed to a UpiResultCallback wrapping this fragment. The adapter is reachable through
 * getAdapter. Tapping a row navigates to referralClaimFragment with "key_amount" and "key_upi"
 * arguments, and the add-new row passes an empty ID.
 */
package ai.meltabex.android.referral

import ai.meltabex.android.R
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import ai.meltabex.android.base.BaseFragment
import app.core.common.referral.ReferralUpiViewModel
import app.core.common.referral.UpiResultCallback
import app.module.main.rewards.adapter.ReferralUpiAdapter
import androidx.core.os.bundleOf
import ai.meltabex.android.util.observe
import org.json.JSONObject

class ReferralUpiFragment : BaseFragment() {

    private lateinit var referralUpiViewMModel: ReferralUpiViewModel
    private lateinit var adapter: ReferralUpiAdapter
    /**
     * Amount read from "key_amount" and forwarded unchanged to the claim screen.
     */
    private var amount: Double? = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate, so the page view is tracked once per fragment creation, not each
        // time the view is recreated.
        eventTracker().trackEvent("Referral_reward_vpa_entry_page_view",JSONObject())
        referralUpiViewMModel = ViewModelProvider(this).get(ReferralUpiViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rewards_upi, container, false)
    }

    override fun onResume() {
        super.onResume()
        setAppBarVisible(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navController = findNavController()

        // back button navigates up
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                getNavController(this@ReferralUpiFragment).navigateUp()
            }
        })

        // setup appbar
        requireView().findViewById<TextView>(R.id.tvTitle).isAllCaps = false
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Rewards"

        // setup recycler view adapter
        adapter = ReferralUpiAdapter()
        val action1: (view: View, position: Int, item: String) -> Unit =
            { view: View, position: Int, item: String ->
                Log.d("cnrr",item)

                // onclick navigate to claim fragment
                if(item== "+ Add UPI ID"){
                    navController().navigate(R.id.referralClaimFragment,
bundleOf("key_amount" to getAmount(),"key_upi" to ""), null)
                }
                else{
                    navController().navigate(R.id.referralClaimFragment,
                        bundleOf("key_amount" to getAmount(),"key_upi" to item), null)
                }

            }

        adapter.itemClickListener = action1
        adapter.reset()
        requireView().findViewById<RecyclerView>(R.id.rvUpi).adapter = adapter

        // The click handler reads getAmount() only when a row is tapped, so it sees this value
        // even though it was built earlier.
        amount = arguments?.getDouble("key_amount")

        referralUpiViewMModel.loadUpiIds()

        // observe fields from view model
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    /**
     * Throws UninitializedPropertyAccessException if called before onViewCreated has created the
     * adapter.
     */
    fun getAdapter() :ReferralUpiAdapter{
        return adapter
    }

    fun getAmount(): Double? {
        return amount
    }

    private fun observeViewModel() {
        observe(referralUpiViewMModel.upiResult()) {
            result ->
            result?.run {
                handle(UpiResultCallback(this@ReferralUpiFragment))
            }
        }
    }

    // get nav controller
    companion object{
        fun getNavController(fragment: ReferralUpiFragment):NavController
        {
            return fragment.navController()
        }

        /**
         * Gives outside callers access to the private view model.
         */
        fun getViewModel(fragment: ReferralUpiFragment): ReferralUpiViewModel {
            return fragment.referralUpiViewMModel
        }
    }
}
