/*
 * Shows the notifications held by a HomeViewModel in a RecyclerView. When the view is created, the
 * toolbar's navigation button is wired to the activity's back handling, and the notification list
 * is observed and fed into a NotificationAdapter. A refresh is requested once straight away and
 * again on every swipe-to-refresh gesture, so new data always arrives through the same observer.
 */
package ai.meltabex.android.notification

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.util.ViewUtils

class NotificationsFragment : BaseFragment() {

    private lateinit var toolbar: Toolbar
    private var rvNotifications: RecyclerView? = null

    /**
     * Obtained with viewModels(), so the instance is scoped to this fragment and not shared with
     * the activity or with other fragments.
     */
    private val _homeViewModel: HomeViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater
            .inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = requireView().findViewById(ViewIds.toolbar)

        toolbar.setNavigationOnClickListener { v ->
            requireActivity().onBackPressed()
        }
        rvNotifications = requireView().findViewById(ViewIds.rvNotifications)
        val adapter = NotificationAdapter(true)
        // Each emitted result goes through handle, and only what handle yields reaches submitList;
        // a null result is ignored and leaves the current list in place.
        ViewUtils.observe(this, _homeViewModel.notifications) { result ->
            result?.handle { adapter.submitList(it) }
        }
        rvNotifications!!.setAdapter(adapter)

        // Requests data as soon as the view exists; the observer above is already registered, so
        // the first result reaches the adapter.
        _homeViewModel.refresh()

        val refreshLayout: SwipeRefreshLayout = requireView().findViewById(ViewIds.notificationsRefreshLayout)
        // Every swipe-to-refresh gesture asks the same view model to refresh, and the result
        // arrives through the observer above.
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            _homeViewModel.refresh()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
