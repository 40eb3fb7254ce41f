/*
 * Hosts the wallet home screen: a toolbar with a notifications action, a navigation drawer whose
 * entries open information screens, and a list of saving plans backed by an activity-scoped
 * SavingPlanViewModel. onCreate installs a back handler that closes the drawer when it is open and
 * otherwise finishes the activity. onViewCreated wires up the views. A drawer tap is stored in
 * pendingMenuItem, the drawer is closed, and navigateFromMenu turns the stored item into a
 * navigation action and clears it. The plan list follows the view model's savingPlans stream, and
 * both the first load and pull-to-refresh call fetchSavingPlans.
 */
package ai.meltabex.android.wallet

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import com.app.core.savings.SavingPlansAdapter
import ai.meltabex.android.util.observe
import com.app.core.wallet.WalletDashboardFragmentDirections
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

class WalletDashboardFragment : BaseFragment() {

    /**
     * Drawer item the user picked, kept until navigateFromMenu reads it; null means there is
     * nowhere to go.
     */
    private var pendingMenuItem: MenuItem? = null
    private var pendingNavigation = false

    /**
     * Maps the stored item id to its navigation action. A null item, or an id not listed here,
     * navigates nowhere. The item is cleared in every case, so a second call cannot repeat the
     * navigation.
     */
    private fun navigateFromMenu() {
        val navController = findNavController()
        when (pendingMenuItem?.itemId) {
            R.id.menuItem_personal_details -> {
                navController.navigate(WalletDashboardFragmentDirections.actionToPersonalDetails())
            }
            R.id.menuItem_faqs -> {
                navController.navigate(WalletDashboardFragmentDirections.actionToFaqs())
            }
            R.id.menuItem_help -> {
                navController.navigate(WalletDashboardFragmentDirections.actionToHelp())
            }
            R.id.menuItem_termsOfUse -> {
                navController.navigate(WalletDashboardFragmentDirections.actionToTermsOfUse())
            }
            R.id.menuItem_privacyPolicy -> {
                navController.navigate(WalletDashboardFragmentDirections.actionToPrivacyPolicy())
            }
        }
        pendingMenuItem = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle, so it only intercepts back presses
        // while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The drawer is found through the nullable view, so with no view the comparison is
                // false and the back press finishes the activity, running any exit transition.
                when ((view?.findViewById<DrawerLayout?>(R.id.walletHomeDrawerLayout))?.isDrawerOpen(GravityCompat.START) == true) {
                    true -> view?.findViewById<DrawerLayout?>(R.id.walletHomeDrawerLayout)?.closeDrawer(GravityCompat.START)
                    false -> requireActivity().supportFinishAfterTransition()
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet_dashboard, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // Returning true marks the click as consumed; any other id falls through to the
            // default handling.
            R.id.menuItemNotifications -> true.also { navController.navigate(WalletDashboardFragmentDirections.actionToNotifications()) }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu is inflated straight into the toolbar, so its clicks are forwarded by hand to
        // the same onOptionsItemSelected.
        requireView().findViewById<Toolbar?>(R.id.toolbar)?.apply {
            inflateMenu(R.menu.menu_dashboard)
            setOnMenuItemClickListener { this@WalletDashboardFragment.onOptionsItemSelected(it) }
        }
        // Links the drawer to the toolbar's navigation icon; the two strings are the accessibility
        // descriptions for opening and closing.
        val drawerToggle = ActionBarDrawerToggle(
            requireActivity(),
            requireView().findViewById<DrawerLayout?>(R.id.walletHomeDrawerLayout),
            requireView().findViewById<Toolbar?>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        requireView().findViewById<DrawerLayout?>(R.id.walletHomeDrawerLayout)?.apply {
            // As a listener, the toggle can animate its icon while the drawer slides.
            addDrawerListener(drawerToggle)
            addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {}
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
                override fun onDrawerClosed(drawerView: View) {}
                override fun onDrawerOpened(drawerView: View) {
                    // Turns the drawer indicator back on every time the drawer finishes opening.
                    drawerToggle.isDrawerIndicatorEnabled = true
                }
            })
        }

        // Called after the listeners are attached, so the icon matches the drawer's current open
        // or closed state.
        drawerToggle.syncState()

        // Stores and checks the item, closes the drawer, then navigates at once; returning true
        // keeps the item shown as selected.
        requireView().findViewById<NavigationView?>(R.id.walletNavView)?.setNavigationItemSelectedListener {
            pendingMenuItem = it
            it.isChecked = true
            requireView().findViewById<DrawerLayout?>(R.id.walletHomeDrawerLayout)?.closeDrawer(GravityCompat.START)
            navigateFromMenu()

            return@setNavigationItemSelectedListener true
        }

        // Scoped to the activity, so other fragments of the same activity share this instance and
        // its selected plan.
        val savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        requireView().findViewById<RecyclerView?>(R.id.rvAllPlans)?.apply {
            val savingPlanAdapter = SavingPlansAdapter().apply {
                // selectPlan gets the tapped plan, and its return value becomes the argument of
                // the plan-details action.
                onPlanClick = {
                    navController.navigate(WalletDashboardFragmentDirections.actionToPlanDetails(savingPlanViewModel.selectPlan(it)))
                }
                onPlanOptionsClick = { }
            }
            // Observed with the fragment as owner; only the success branch updates the adapter,
            // and other resource states leave the list as it is.
            this@WalletDashboardFragment.observe(savingPlanViewModel.savingPlans()) { savingPlansResource ->
                savingPlansResource?.onSuccess {
                    savingPlanAdapter.updateDate(it)
                }
            }
            adapter = savingPlanAdapter
        }

        // A pull-to-refresh fetches again, and new data reaches the list through the observer
        // above.
        requireView().findViewById<SwipeRefreshLayout?>(R.id.planRefreshLayout)?.setOnRefreshListener{ savingPlanViewModel.fetchSavingPlans() }

        // Fetches once each time the view is created; the result is delivered through the observer
        // registered above.
        savingPlanViewModel.fetchSavingPlans()

        requireView().findViewById<FloatingActionButton?>(R.id.fabCreatePlan2)?.setOnClickListener {
            navController.navigate(WalletDashboardFragmentDirections.actionToCreatePlan())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
