/*
 * Lists the ignored accounts in a RecyclerView and lets the user stop ignoring one from its row.
 * onCreate attaches the adapter, routes taps on the stop-ignoring view to the activity-scoped
 * HomeViewModel, starts the load, and then observes both the ignored-accounts and accounts-list
 * streams with observer objects that receive this activity.
 */
package ai.meltabex.android.settings

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.home.HomeViewModel
import app.core.main.settings.IgnoredAccountsAdapter
import app.core.main.settings.IgnoredAccountsObserver
import app.core.main.settings.AccountsListObserver
import app.core.main.data.model.AccountsResponse
import ai.meltabex.android.util.observe

class IgnoredAccountsActivity: AppCompatActivity() {

    /**
     * viewModels() creates the instance lazily on first access, scoped to this activity, so it
     * survives configuration changes.
     */
    private val newHomeViewModel: HomeViewModel by viewModels()

    /**
     * Assigned only in the stop-ignoring click branch; reading it before the first such tap throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedAccount: AccountsResponse.Account

    private val ignoredAccountsAdapter: IgnoredAccountsAdapter by lazy {
        IgnoredAccountsAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ignored_accounts)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "IGNORED ACCOUNTS"
        val rvIgnoredAccounts = findViewById<RecyclerView>(ViewIds.rvIgnoredAccounts)
        rvIgnoredAccounts.adapter = ignoredAccountsAdapter
        // The position argument is ignored, and clicks on any view other than tvStopIgnoring do
        // nothing.
        ignoredAccountsAdapter.onItemClick = { view, _, item ->
            when (view.id) {
                R.id.tvStopIgnoring -> {
                    selectedAccount = item
                    // Passing false clears the ignored flag for this account, identified by id,
                    // name and type.
                    newHomeViewModel.setAccountIgnored(
                        item.accountId,
                        false,
                        item.accountName,
                        item.accountType
                    )
                }
            }
        }
        newHomeViewModel.loadIgnoredAccounts()
        observe(newHomeViewModel.ignoredAccounts(), IgnoredAccountsObserver(this))
        observe(newHomeViewModel.accountsList(), AccountsListObserver(this))
    }

    /**
     * The toolbar up arrow acts as a back press and consumes the event, and other menu items go to
     * the superclass.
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
