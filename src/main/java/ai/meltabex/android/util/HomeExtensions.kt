package ai.meltabex.android.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.ui.NavigationUI
import androidx.navigation.fragment.NavHostFragment

/** The NavController of the NavHostFragment in the container [id]. */
fun FragmentActivity.navHostFragment(id: Int): NavController =
    (supportFragmentManager.findFragmentById(id) as NavHostFragment).navController

fun Context.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun <T> Fragment.observe(data: LiveData<T>, observer: Observer<in T>) = ViewUtils.observe(this, data, observer)

/** Clears a one-shot event once it is handled. */
fun <T> MutableLiveData<T>.reset() { value = null }

/** An amount in rupees, e.g. ₹1,234.50, or ₹1,500 for whole rupees. */
fun Double.formatCurrency(): String = "₹" + java.text.DecimalFormat(if (this % 1 == 0.0) "#,##0" else "#,##0.00").format(this)
fun Int.formatCurrency() = toDouble().formatCurrency()

fun AppCompatActivity.setupActionBar(navController: NavController) = NavigationUI.setupActionBarWithNavController(this, navController)

/** The destination a graph starts at, through its nested graphs. */
fun NavGraph.findStartDestination(): NavDestination {
    var destination: NavDestination = this
    while (destination is NavGraph) destination = destination.findNode(destination.startDestination)!!
    return destination
}
