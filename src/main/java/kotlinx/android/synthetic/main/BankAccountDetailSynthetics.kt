/*
 * Gives an Activity typed access to the bank account detail views. Each property is a getter that
 * runs findViewById on every read, so nothing is cached and the views must already be in the
 * activity's content. The requested type must match the view, or the cast fails.
 */
@file:JvmName("AccountBankAccountDetailSynthetics")
package kotlinx.android.synthetic.main.account_bank_account_detail

import ai.meltabex.android.R
import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

val Activity.toolbar2: Toolbar get() = findViewById(R.id.toolbar2)
val Activity.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val Activity.rvTransactions: RecyclerView get() = findViewById(R.id.rvTransactions)
val Activity.rvFilter: RecyclerView get() = findViewById(R.id.rvFilter)
val Activity.tvOutstandingBalanceLabel: TextView get() = findViewById(R.id.tvOutstandingBalanceLabel)
val Activity.tvAccountBalance: TextView get() = findViewById(R.id.tvAccountBalance)
val Activity.tvUpdateBalance: View get() = findViewById(R.id.tvUpdateBalance)
val Activity.tvBankName: TextView get() = findViewById(R.id.tvBankName)
val Activity.ivBankLogo: ImageView get() = findViewById(R.id.ivBankLogo)
val Activity.ivFil: View get() = findViewById(R.id.ivFil)
/**
 * Typed as CompoundButton, so isChecked and checked-change listeners are available without a
 * further cast.
 */
val Activity.switchIgnoreAccount: CompoundButton get() = findViewById(R.id.switchIgnoreAccount)
val Activity.ivIgnoreAccountInfo: View get() = findViewById(R.id.ivIgnoreAccountInfo)
