/*
 * Shows a static how-it-works screen whose toolbar serves as the action bar and is wired to the
 * navigation controller, and records an analytics event once the activity is created.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import ai.meltabex.android.ViewIds
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.findStartDestination

class HowItWorksFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_how_it_works, container, false)
    }

    /**
     * The view exists by this point, so the toolbar can be found; a null activity skips the action
     * bar, while a host that is not an AppCompatActivity throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as AppCompatActivity?)
                ?.setSupportActionBar(requireView().findViewById<Toolbar>(ViewIds.toolbar))

        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)
        val navController = findNavController()
        // Only the graph's start destination counts as top level, so any other destination shows
        // an Up button that navigates back through navController.
        val appBarConfiguration = AppBarConfiguration.Builder(navController.graph.findStartDestination().id).build()

        toolbar.setupWithNavController(navController, appBarConfiguration)
        ((activity?.application as MeltabexNeobankApplication).tracker as AnalyticsTracker).trackEvent("howItWorksOpened")
    }
}
