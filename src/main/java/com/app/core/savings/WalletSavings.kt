/*
 * Provides a hand-made binding for the add-funds screen and an adapter for the wallet's saving
 * plans. The binding looks up its amount field and button once, when bind is called. The adapter
 * draws each plan as a single padded TextView holding its summary and status. A tap hands the plan
 * to onPlanClick, and a long press hands it to onPlanOptionsClick.
 */
package com.app.core.savings

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.summary
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** The data binding of fragment_add_funds. */
class FragmentAddFundsBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Both lookups run in the constructor, so a layout lacking either id makes bind throw instead
     * of yielding a null field.
     */
    val etTotalAmount: EditText = root.findViewById(R.id.etTotalAmount)
    val btnAddFunds: View = root.findViewById(R.id.btnAddFunds)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentAddFundsBinding(view)
    }
}

/** The wallet's plans: name, balance / target and status; a tap opens one. */
class SavingPlansAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var plans = listOf<NeoSavingPlanResponse>()
    var onPlanClick: (NeoSavingPlanResponse) -> Unit = {}
    var onPlanOptionsClick: (NeoSavingPlanResponse) -> Unit = {}

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row.
     */
    fun updateDate(list: List<NeoSavingPlanResponse>) { plans = list; notifyDataSetChanged() }

    override fun getItemCount() = plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val plan = plans[position]
        (holder.itemView as TextView).text = "${plan.summary()}\n${plan.status}"
        holder.itemView.setOnClickListener { onPlanClick(plan) }
        // Returning true consumes the long press, so no ordinary click (and no onPlanClick)
        // follows it.
        holder.itemView.setOnLongClickListener { onPlanOptionsClick(plan); true }
    }
}
