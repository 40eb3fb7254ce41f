package app.core.main.settings

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.settings.IgnoredAccountsActivity
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.core.main.data.model.AccountsResponse

/** Shows a list of ignored accounts in the activity's list; an error is told in a toast. */
open class IgnoredAccountsObserver(val activity: IgnoredAccountsActivity) : (Resource<List<AccountsResponse.Account>>?) -> Unit {
    override fun invoke(resource: Resource<List<AccountsResponse.Account>>?) {
        resource?.handle(object : Resource.Handler<List<AccountsResponse.Account>> {
            override fun onSuccess(data: List<AccountsResponse.Account>) = show(data)

            override fun onError(message: String) = Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        })
    }

    open fun show(accounts: List<AccountsResponse.Account>) =
        (activity.findViewById<RecyclerView>(ViewIds.rvIgnoredAccounts).adapter as IgnoredAccountsAdapter).setItems(accounts)
}

/** The list after "stop ignoring": the account is gone from it, and the user is told which one. */
class AccountsListObserver(activity: IgnoredAccountsActivity) : IgnoredAccountsObserver(activity) {
    override fun show(accounts: List<AccountsResponse.Account>) {
        super.show(accounts)
        Toast.makeText(activity, activity.getString(R.string.account_not_ignored, activity.selectedAccount.accountName), Toast.LENGTH_SHORT).show()
    }
}
