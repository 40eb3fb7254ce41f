/*
 * Shows the user's referral history in a RecyclerView backed by a fragment-scoped
 * ReferralHistoryViewModel. onViewCreated builds the adapter and its click handler, registers the
 * result observer and only then requests the history, so the observer is in place before the load
 * starts. Each non-null result is passed to a HistoryResultCallback wrapping this fragment. The
 * adapter and the detail field are exposed through public getters and setDetail.
 */
package ai.meltabex.android.referral

import ai.meltabex.android.R
import ai.meltabex.android.data.referral.ReferralItemResponse
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import ai.meltabex.android.base.BaseFragment
import app.core.common.referral.HistoryResultCallback
import app.core.common.referral.ReferralDetail
import com.app.core.referral.ReferralPopup
import com.app.core.referral.ReferralHistoryAdapter
import app.core.common.referral.ReferralHistoryViewModel
import app.core.common.ui.shared.SharedViewModel
import ai.meltabex.android.util.observe

class ReferralHistoryFragment : BaseFragment() {

    private lateinit var referralHistoryViewModel: ReferralHistoryViewModel
    /**
     * Created in onViewCreated; getAdapter throws UninitializedPropertyAccessException if it is
     * called before then.
     */
    private lateinit var adapter: ReferralHistoryAdapter
    private var detail: ReferralDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Obtains the activity-scoped SharedViewModel, creating it if it does not exist yet; the
        // instance is not stored here.
        ViewModelProviders.of(requireActivity()).get(SharedViewModel::class.java)
        referralHistoryViewModel = ViewModelProvider(this).get(ReferralHistoryViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_referral_history, container, false)
    }

    override fun onResume() {
        super.onResume()
        setAppBarVisible(true)
    }

    fun getAdapter(): ReferralHistoryAdapter {
        return  adapter
    }

    fun getDetail(): ReferralDetail? {
        return detail
    }

    fun setDetail(detailx: ReferralDetail?) {
        this.detail = detailx
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navController = findNavController()

        // back button navigates up
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                getNavController(this@ReferralHistoryFragment).navigateUp()
                Log.d("cnrr","click")
            }
        })

        // setup appbar
        requireView().findViewById<TextView>(R.id.tvTitle).isAllCaps = true
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Invite friends History"

        // setup recycler view adapter
        adapter = ReferralHistoryAdapter()
        val action1: (view: View, position: Int,item:Any) -> Unit =
            { view: View, position: Int,item:Any ->


                if (item is ReferralItemResponse.Referrals.History) {

                    ReferralPopup.showPopUp(item, context)
                }
                else {

                    getViewModel(this).loadHistory()
                }
            }

        adapter.onItemClick = action1
        requireView().findViewById<RecyclerView>(R.id.rvReferralHistory).adapter = adapter

        // observe fields from view model
        observeViewModel()
        // Called after observeViewModel, so the result of this load already has an observer.
        referralHistoryViewModel.loadHistory()


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Null results are skipped; anything else is dispatched through handle with a callback bound
     * to this fragment.
     */
    private fun observeViewModel() {
        observe(referralHistoryViewModel.historyResult()) { result ->
            result?.run {
                                handle(HistoryResultCallback(this@ReferralHistoryFragment))
            }
        }
    }

    // get nav controller
    companion object{
        fun getNavController(fragment: ReferralHistoryFragment): NavController {
            return fragment.navController()
        }

        /**
         * Gives the click lambda and other callers access to the private view model.
         */
        fun getViewModel(fragment: ReferralHistoryFragment): ReferralHistoryViewModel {
            return fragment.referralHistoryViewModel
        }
    }
}
