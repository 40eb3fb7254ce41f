/*
 * Shows notifications in RowHolder rows and diffs submitted lists by id and by content.
 */
package ai.meltabex.android.notification

import ai.meltabex.android.data.model.Notification
import ai.meltabex.android.home.RowHolder
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

/** The notifications, each with its date when [showDate]. */
class NotificationAdapter(private val showDate: Boolean) : ListAdapter<Notification, RowHolder>(object : DiffUtil.ItemCallback<Notification>() {
    override fun areItemsTheSame(a: Notification, b: Notification) = a.id == b.id
    override fun areContentsTheSame(a: Notification, b: Notification) = a == b
}) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val n = getItem(position)
        // With showDate the detail line is the message, a line break, then createdAt; otherwise it
        // is the message alone.
        holder.bind(n.title, if (showDate) "${n.message}\n${n.createdAt}" else n.message)
    }
}
