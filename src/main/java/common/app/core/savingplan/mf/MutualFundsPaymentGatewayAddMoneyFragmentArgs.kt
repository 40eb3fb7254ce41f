package common.app.core.savingplan.mf

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe Args of the add-money payment page: the gateway's page for the order. */
class MutualFundsPaymentGatewayAddMoneyFragmentArgs(val url: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = MutualFundsPaymentGatewayAddMoneyFragmentArgs(b.getString("url").orEmpty())
    }
}
