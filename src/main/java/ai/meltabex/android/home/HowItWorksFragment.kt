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
import app.common.core.ViewIds
import app.common.core.analytics.AnalyticsTracker
import app.common.core.base.BaseFragment
import app.common.core.util.findStartDestination
import b0.m.a.b

/**
 * Informational screen whose toolbar is driven by the navigation graph.
 */
class HowItWorksFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_how_it_works, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as AppCompatActivity?)
                ?.setSupportActionBar(requireView().findViewById<Toolbar>(ViewIds.toolbar))

        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)
        val navController = findNavController()
        // Only the graph's start destination counts as top-level, so this screen shows an Up
        // arrow.
        val appBarConfiguration = AppBarConfiguration.Builder(navController.graph.findStartDestination().id).build()

        toolbar.setupWithNavController(navController, appBarConfiguration)
        ((activity?.application as MeltabexNeobankApplication).tracker as AnalyticsTracker).analytics().a("howItWorksOpened", b())
    }
}
