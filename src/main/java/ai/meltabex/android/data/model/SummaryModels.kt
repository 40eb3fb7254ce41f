package ai.meltabex.android.data.model

import app.core.main.data.model.NudgeResponse
import app.core.main.data.model.SmartTip
import androidx.annotation.Keep

/** The home summary of the signed-in user. A balance below zero is one not yet read from SMS. */
@Keep
data class HomeSummary(
    val name: String,
    val balances: List<Account>,
    val creditCards: List<Account>,
    val credit: Int,
    val debit: Int,
    val smartTips: List<SmartTip>,
    val tips: List<Tip>,
    val nudges: List<NudgeResponse>,
    val hasRecommendations: Boolean
)

@Keep
data class Account(
    val id: Long,
    val accountNumber: String,
    val bankName: String,
    val bankImage: String,
    val accountType: String,
    val balance: Double,
    val isVerified: Boolean
)

@Keep
data class Tip(val id: String, val message: String)

@Keep
data class Blog(val title: String, val url: String, val imageUrl: String?)

@Keep
data class UpdateInfo(val updateAvailable: Boolean)
