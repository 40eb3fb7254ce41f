/*
 * Fragment getters for the KYC status screen: the title, PAN row, pending layout, buttons and
 * rejection reasons. All of them go through one private helper.
 */
package kotlinx.android.synthetic.main.fragment_kyc_status

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * T is inferred from each property's declared type. A view of another type throws
 * ClassCastException when the property is read, and requireView() throws when there is no view.
 */
private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
val Fragment.ivBack: ImageView get() = v(R.id.ivBack)
val Fragment.tvTitle: TextView get() = v(R.id.tvTitle)
val Fragment.tvTiitle: TextView get() = v(R.id.tvTiitle)
val Fragment.ivKycStatus: ImageView get() = v(R.id.ivKycStatus)
val Fragment.tvSubTitle: TextView get() = v(R.id.tvSubTitle)
val Fragment.tvPan: TextView get() = v(R.id.tvPan)
val Fragment.btnNext: Button get() = v(R.id.btnNext)
val Fragment.groupPan: View get() = v(R.id.groupPan)
val Fragment.group: View get() = v(R.id.group)
val Fragment.pendingLayout: View get() = v(R.id.pendingLayout)
val Fragment.tvStatusMessage: TextView get() = v(R.id.tvStatusMessage)
val Fragment.tvStatusMessageDescription: TextView get() = v(R.id.tvStatusMessageDescription)
val Fragment.btnGotItPennding: Button get() = v(R.id.btnGotItPennding)
val Fragment.bt1: Button get() = v(R.id.bt1)
val Fragment.bt2: Button get() = v(R.id.bt2)
val Fragment.rejectLayout: View get() = v(R.id.rejectLayout)
val Fragment.rvReasons: RecyclerView get() = v(R.id.rvReasons)
val Fragment.tvReason: TextView get() = v(R.id.tvReason)
