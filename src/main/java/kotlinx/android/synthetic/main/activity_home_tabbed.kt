/*
 * Activity getter for the home screen's bottom navigation, found anew on every read.
 */
package kotlinx.android.synthetic.main.activity_home_tabbed

import ai.meltabex.android.R
import android.app.Activity
import com.google.android.material.bottomnavigation.BottomNavigationView

val Activity.bottomNavigation: BottomNavigationView get() = findViewById(R.id.bottomNavigation)
