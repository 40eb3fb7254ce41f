/*
 * Shows a fixed three-step explanation of how the balance by month end figure is estimated, as a
 * list of text and image rows under a toolbar. The list adapter is created lazily on first use and
 * attached to the RecyclerView once the view exists. The system back button and the toolbar's
 * navigation icon both call navigateUp on the navigation controller.
 */
package ai.meltabex.android.upi

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

class BalanceByMonthEndInfoFragment : BaseFragment() {

    /**
     * Built once per fragment instance, so the same adapter and its three items are reused if the
     * view is destroyed and recreated; the rows appear in the order added.
     */
    private val informationAdapter: BBMEInfoAdapter by lazy {
        BBMEInfoAdapter().apply {
            add(
                InfoItem(
                    "Meltabex analyses your past SMSs to find out your average monthly spends",
                    R.drawable.ic_bbme_info_1
                )
            )
            add(
                InfoItem(
                    "Based on your past data, we estimate how much you will spend in the current month",
                    R.drawable.ic_bbme_info_2
                )
            )
            add(
                InfoItem(
                    "Your estimated spends are then subtracted from your current balance to figure out your Balance by Month End",
                    R.drawable.ic_bbme_info_3
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner and enabled from the start, so while
        // this fragment is active a back press navigates up instead of running the activity's
        // default back handling.
        requireActivity().onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navController().navigateUp()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_balance_by_month_end_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                navController().navigateUp()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvInformation).apply {
            // First access here runs the lazy block, which creates the adapter and fills its
            // items.
            adapter = informationAdapter
        }

    }

}
