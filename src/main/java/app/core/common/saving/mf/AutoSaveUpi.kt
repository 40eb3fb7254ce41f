package app.core.common.saving.mf

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.mf.AutoSaveUpiListFragment
import ai.meltabex.android.util.setViewEnabled
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.navigation.NavArgs
import androidx.recyclerview.widget.RecyclerView
import app.core.common.saving.UpiListAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Safe Args of the auto-save UPI list (the plan details' auto-save actions). */
class UpiListNavArgs(val amount: String, val defaultUpi: String?, val planId: String?, val autoSaveType: String?,
                     val startDate: String, val planName: String?, val launchedStandalone: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = UpiListNavArgs(b.getString("amount") ?: "0", b.getString("defaultUpi"), b.getString("planId"),
            b.getString("autoSaveType"), b.getString("startDate").orEmpty(), b.getString("planName"), b.getBoolean("launchedStandalone"))
    }
}

/** Safe Args of the auto-save done page (it has none). */
class AutoSaveStateMfNavArgs : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = AutoSaveStateMfNavArgs()
    }
}

private val UPI = Regex("[\\w.\\-]+@\\w+")

/** Add on the add-UPI sheet: a well-formed id joins the list to be picked; else the field tells. */
class UpiClickWrapper(private val editText: EditText, private val dialog: BottomSheetDialog, private val fragment: AutoSaveUpiListFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val upi = editText.text.toString().trim()
        if (!UPI.matches(upi)) { editText.error = "Please add a valid UPI id"; return }
        (fragment.requireView().findViewById<RecyclerView>(R.id.rvUpi).adapter as? UpiListAdapter)?.addUpi(upi)
        dialog.dismiss()
    }
}

/** Enables Add once something is typed. */
class UpiTextWatcher(private val button: Button) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = button.setViewEnabled(!s.isNullOrBlank())
}
