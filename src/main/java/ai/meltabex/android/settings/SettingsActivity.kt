/*
 * Settings menu that shows eight fixed labels in a RecyclerView and a footer with the app version.
 * A tap's position is routed by handleSettingsItem to another activity, a Freshchat screen, or a
 * logout confirmation dialog. Most routes also send an analytics event through the application's
 * tracker. The label order in getMenuItems must match the position numbers in handleSettingsItem,
 * because reordering or inserting one label without the other sends taps to the wrong action.
 */
package ai.meltabex.android.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.ViewIds
import app.core.main.settings.SettingsAdapter
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.util.logout
import com.freshchat.consumer.sdk.Freshchat
import org.json.JSONObject

class SettingsActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(ViewIds.toolbar6))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "SETTINGS"
        val adapter = SettingsAdapter()
        // Only the position decides the action; the clicked view and the item are ignored.
        adapter.onItemClick = { view, position, _ ->
            handleSettingsItem(position)
        }
        val rvSettings = findViewById<RecyclerView>(ViewIds.rvSettings)
        rvSettings.adapter = adapter
        // Items are supplied after the adapter is attached to the list.
        adapter.setItems(getMenuItems())

        // Reads this app's own package info; if NameNotFoundException is thrown, it is only
        // printed and the version text stays as the layout set it.
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            findViewById<TextView>(ViewIds.textView45).text = "App Version: $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Example: tapping "Ignored accounts" gives position 2, which opens IgnoredAccountsActivity
     * without an analytics event, and positions outside 0 to 7 match no branch and do nothing.
     */
    private fun handleSettingsItem(position: Int) {
        when (position) {
            0 -> {
                startActivity(Intent(this, PersonalDetailActivity::class.java))
                // Both casts require the application to be MeltabexNeobankApplication and its
                // tracker to be an AnalyticsTracker; otherwise a ClassCastException is thrown
                // after the screen has been started.
                val tracker = (application as MeltabexNeobankApplication).tracker
                (tracker as AnalyticsTracker).trackEvent("Edit personal details tapped")
            }
            1 -> {
                startActivity(Intent(this, SecurityPinSettingActivity::class.java))
                val tracker = (application as MeltabexNeobankApplication).tracker
                // Event properties travel as a JSONObject holding a single boolean entry.
                val props = JSONObject()
                props.put("Finger print enabled (Y/N)", true)
                (tracker as AnalyticsTracker).trackEvent("App security", props)
            }
            2 -> {
                val intent = Intent(this, IgnoredAccountsActivity::class.java)
                startActivity(intent)
            }
            3 -> {
                // Opens the Freshchat SDK's FAQ screen with this activity as its context.
                Freshchat.showFAQs(this)
                val tracker = (application as MeltabexNeobankApplication).tracker
                (tracker as AnalyticsTracker).trackEvent("FAQs")
            }
            4 -> {
                Freshchat.showConversations(this)
                val tracker = (application as MeltabexNeobankApplication).tracker
                (tracker as AnalyticsTracker).trackEvent("Help")
            }
            5 -> {
                val intent = Intent(this, TermsOfUseActivity::class.java)
                startActivity(intent)
                val tracker = (application as MeltabexNeobankApplication).tracker
                (tracker as AnalyticsTracker).trackEvent("Terms of use")
            }
            6 -> {
                val intent = Intent(this, PrivacyPolicyActivity::class.java)
                startActivity(intent)
                val tracker = (application as MeltabexNeobankApplication).tracker
                (tracker as AnalyticsTracker).trackEvent("Privacy policy")
            }
            // Logout runs only after the user confirms in the dialog.
            7 -> showLogoutDialog()
        }
    }

    /**
     * Each label's index is the position that handleSettingsItem matches.
     */
    private fun getMenuItems(): List<String> {
        return arrayListOf(
            "Edit personal details",
            "App security",
            "Ignored accounts",
            "FAQs",
            "Help",
            "Terms of use",
            "Privacy policy",
            "Logout"
        )
    }

    /**
     * Every lookup uses a safe call, so if the confirmation layout lacks an id, that label or
     * listener is skipped without a crash.
     */
    private fun showLogoutDialog() {
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_confirmation, null)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()
        dialogView.findViewById<TextView>(R.id.tvErrorTitle)?.text = "Are you sure you want to logout?"
        dialogView.findViewById<TextView>(R.id.btnNo)?.text = "No"
        dialogView.findViewById<TextView>(R.id.btnYes)?.text = "Yes"
        // Logs out first, then closes the dialog.
        dialogView.findViewById<View>(R.id.btnYes)?.setOnClickListener {
            logout()
            dialog.dismiss()
        }
        dialogView.findViewById<View>(R.id.btnNo)?.setOnClickListener {
            dialog.dismiss()
        }
        // A transparent window background lets only the inflated layout's own background show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * Up arrow behaves as a back press, and other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
