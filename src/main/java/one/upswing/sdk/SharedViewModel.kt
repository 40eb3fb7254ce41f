package one.upswing.sdk

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** State the SDK screen shares with its activity: the last card-copy outcome the page reported. */
internal class SharedViewModel : ViewModel() {
    private val copiedCard = MutableStateFlow<CopiedCardStatus?>(null)
    val copiedCardStatus: StateFlow<CopiedCardStatus?> = copiedCard

    suspend fun handleCopiedCardDetail(status: CopiedCardStatus) = copiedCard.emit(status)
}
