package ai.meltabex.android.util

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.AppPreferences
import ai.meltabex.android.onboarding.OnBoardingActivity
import android.app.Activity
import android.content.Intent

/** Signs the user out: the session and the app's stored values are cleared, and onboarding starts afresh. */
fun Activity.logout() {
    (application as MeltabexNeobankApplication).sharedPrefSource.clear()
    AppPreferences.preferences.edit().clear().apply()
    startActivity(Intent(this, OnBoardingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    finish()
}
