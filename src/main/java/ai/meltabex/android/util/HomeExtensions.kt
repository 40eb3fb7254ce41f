package ai.meltabex.android.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/** The NavController of the NavHostFragment in the container [id]. */
fun FragmentActivity.navHostFragment(id: Int): NavController =
    (supportFragmentManager.findFragmentById(id) as NavHostFragment).navController

fun Context.hasPermission(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** Clears a one-shot event once it is handled. */
fun <T> MutableLiveData<T>.reset() { value = null }
