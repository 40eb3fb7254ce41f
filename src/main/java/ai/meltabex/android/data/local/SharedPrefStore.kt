package ai.meltabex.android.data.local

import ai.meltabex.android.CryptoHelper
import android.content.Context

/**
 * The local store the data sources share, over the session values.
 */
class SharedPrefStore(
    val context: Context,
    val sharedPrefSource: SharedPrefSource,
    private val cryptoHelper: CryptoHelper
)
