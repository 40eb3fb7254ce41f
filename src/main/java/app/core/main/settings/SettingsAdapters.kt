package app.core.main.settings

import ai.meltabex.android.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.main.data.model.AccountsResponse

/** The settings rows, one label each; a tap reports the row's view, position and label. */
class SettingsAdapter : RecyclerView.Adapter<SettingsAdapter.Holder>() {
    var onItemClick: (View, Int, String) -> Unit = { _, _, _ -> }
    private val items = mutableListOf<String>()

    fun setItems(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_settings, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.label.text = items[position]
        holder.label.setOnClickListener { if (holder.adapterPosition != RecyclerView.NO_POSITION) onItemClick(it, holder.adapterPosition, items[holder.adapterPosition]) }
    }

    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)
}

/** The ignored accounts; a tap on a row's tvStopIgnoring reports that view, the position and the account. */
class IgnoredAccountsAdapter : RecyclerView.Adapter<IgnoredAccountsAdapter.Holder>() {
    var onItemClick: (View, Int, AccountsResponse.Account) -> Unit = { _, _, _ -> }
    private val items = mutableListOf<AccountsResponse.Account>()

    fun setItems(list: List<AccountsResponse.Account>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_ignored_account, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val account = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvAccountName).text = "${account.accountName} (${account.accountType})"
        holder.itemView.findViewById<View>(R.id.tvStopIgnoring).setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) onItemClick(it, holder.adapterPosition, items[holder.adapterPosition])
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
