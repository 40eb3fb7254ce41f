package ai.meltabex.android.data.model

import androidx.annotation.Keep

/** The filters of an account's transactions, as the server lists them. */
object TransactionData {
    @Keep
    data class Item(val id: String, val label: String)

    @Keep
    data class FilterData(val items: List<Item>, val categories: List<Item>)
}
