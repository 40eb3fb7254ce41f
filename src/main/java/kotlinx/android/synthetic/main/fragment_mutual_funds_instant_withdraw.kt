/*
 * Fragment getters for the mutual fund withdraw screen: the instant and regular radio buttons,
 * amount field, exit load texts, available totals, error text and success layout. All are read
 * through a file-private helper.
 */
package kotlinx.android.synthetic.main.fragment_mutual_funds_instant_withdraw

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * This helper matches the one in the KYC status file, but each is private to its own file, so the
 * two do not clash. T comes from the declared property type, and a wrong type fails with
 * ClassCastException when the property is read.
 */
private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
val Fragment.rbInstant: RadioButton get() = v(R.id.rbInstant)
val Fragment.rbRegular: RadioButton get() = v(R.id.rbRegular)
val Fragment.etAmount: EditText get() = v(R.id.etAmount)
val Fragment.group2: View get() = v(R.id.group2)
val Fragment.group3: View get() = v(R.id.group3)
val Fragment.group4: View get() = v(R.id.group4)
val Fragment.ivBack: ImageView get() = v(R.id.ivBack)
val Fragment.tvTitle: TextView get() = v(R.id.tvTitle)
val Fragment.ivArrow: ImageView get() = v(R.id.ivArrow)
val Fragment.tvExitLoadFee: TextView get() = v(R.id.tvExitLoadFee)
val Fragment.tvExitLoadInfo: TextView get() = v(R.id.tvExitLoadInfo)
val Fragment.tvCheckFundDetail: TextView get() = v(R.id.tvCheckFundDetail)
val Fragment.tvNormal: TextView get() = v(R.id.tvNormal)
val Fragment.tvInstant: TextView get() = v(R.id.tvInstant)
val Fragment.btnWithdrawNext: Button get() = v(R.id.btnWithdrawNext)
val Fragment.tvError: TextView get() = v(R.id.tvError)
val Fragment.tvTotalAvailable: TextView get() = v(R.id.tvTotalAvailable)
val Fragment.tvInstantAvailable: TextView get() = v(R.id.tvInstantAvailable)
val Fragment.successLayout: View get() = v(R.id.successLayout)
