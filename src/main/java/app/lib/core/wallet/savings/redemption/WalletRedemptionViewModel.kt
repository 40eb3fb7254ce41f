package app.lib.core.wallet.savings.redemption

import androidx.lifecycle.ViewModel

/** The redemption screens' state (they keep none yet). */
class WalletRedemptionViewModel : ViewModel()
