package shared.app.main.data.plan

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An instrument a plan can save in (the saving paths' schemes); ICICI's RD needs a linked bank account. */
@Parcelize
data class InvestmentDetail(val id: String, val investmentId: String, val name: String, val needsIciciLink: Boolean) : Parcelable
