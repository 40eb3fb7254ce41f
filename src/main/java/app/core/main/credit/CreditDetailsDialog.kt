/*
 * Shows one credit option in a dialog, and its button opens the option's link in WebviewActivity.
 * The Credit travels as a Gson JSON string in the fragment arguments and is parsed on first use.
 */
package app.core.main.credit

import ai.meltabex.android.R
import ai.meltabex.android.data.creditoption.Credit
import ai.meltabex.android.home.WebviewActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson

/** A credit option; its button opens the option's page. */
class CreditDetailsDialog() : DialogFragment() {
    /**
     * Serialized into the arguments, which survive the fragment's recreation through the empty
     * constructor.
     */
    constructor(credit: Credit) : this() { arguments = bundleOf("credit" to Gson().toJson(credit)) }

    /**
     * Parsed once, on first access during onCreateView. requireArguments throws if only the empty
     * constructor was used.
     */
    private val credit by lazy { Gson().fromJson(requireArguments().getString("credit"), Credit::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_credit_details, container, false).apply {
            findViewById<TextView>(R.id.tvRowTitle).text = credit.title
            // Joins name, subtitle and "header: content" on separate lines. A null field prints as
            // the word null.
            findViewById<TextView>(R.id.tvRowDesc).text = "${credit.creditName}\n${credit.subTitle}\n${credit.creditListHeader}: ${credit.creditListContent}"
            findViewById<Button>(R.id.btnDialogPositive).apply {
                text = credit.buttonText
                setOnClickListener {
                    // The link goes under the extra key "link", and the dialog closes after the
                    // activity is started.
                    startActivity(Intent(requireContext(), WebviewActivity::class.java).putExtra("link", credit.buttonHref))
                    dismiss()
                }
            }
        }
}
