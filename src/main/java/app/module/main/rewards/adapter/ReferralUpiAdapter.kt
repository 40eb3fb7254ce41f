package app.module.main.rewards.adapter

import ai.meltabex.android.R
import android.view.View
import android.widget.TextView
import app.module.main.base.SimpleListAdapter

/** The user's UPI ids, one row each, and the add row the screens append. */
class ReferralUpiAdapter : SimpleListAdapter<String, View, Unit>(R.layout.item_upi) {

    override fun bind(view: View, item: String) {
        (view as TextView).text = item
    }

    /** Empties the list until the ids load. */
    fun reset() = setItems(emptyList())
}
