package ai.meltabex.android.saving_plan.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** A yes/no confirmation; with an amount it also lists the amount, the exit-load fee and what is paid out. */
object ConfirmationDialog {
    fun show(title: String, message: String, yesListener: () -> Unit, noListener: () -> Unit, context: Context?, yesText: String, noText: String,
             amount: String = "", exitLoadFee: String = "", total: String = "", isin: String = "") {
        val details = if (amount.isEmpty()) "" else "\n\nAmount: $amount\nExit load fee: $exitLoadFee\nYou get: $total"
        AlertDialog.Builder(context ?: return).setTitle(title).setMessage(message + details).setCancelable(false)
            .setPositiveButton(yesText) { _, _ -> yesListener() }.setNegativeButton(noText) { _, _ -> noListener() }.show()
    }

    fun show(title: String, message: String, yesListener: () -> Unit, noListener: () -> Unit, yesText: String, noText: String, context: Context?) =
        show(title, message, yesListener, noListener, context, yesText, noText, amount = "")
}

/** The confirmation of a withdrawal that costs an exit-load fee. */
object ExitLoadDialog {
    fun show(title: String, message: String, yes: () -> Unit, no: () -> Unit, yesText: String, noText: String, context: Context?,
             amount: String, fee: String, total: String, isin: String) = ConfirmationDialog.show(title, message, yes, no, context, yesText, noText, amount, fee, total, isin)
}
