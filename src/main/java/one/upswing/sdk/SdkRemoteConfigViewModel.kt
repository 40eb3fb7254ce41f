package one.upswing.sdk

import androidx.lifecycle.ViewModel

import java.util.Objects

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A view model for managing remote configuration for the SDK.
 *
 * @property[logTag] A key used to identify log messages related to this view model.
 * @property[repository] A [DispatcherProvider] instance.
 * @property[fetcher] A [RemoteConfigFetcher] instance used to fetch remote configuration.
 * @property[settings] A [PermissionPreferences] instance used to store and retrieve settings.
 */
internal class SdkRemoteConfigViewModel(
    private val repository: DispatcherProvider,
    private val fetcher: RemoteConfigFetcher,
    val settings: PermissionPreferences
) : ViewModel() {
  private val logTag = "sdkRemoteConfigViewModel"

  /**
   * This public mutable flow is written by remoteConfigCheckCoroutine. Observers should collect
   * the read-only state below.
   */
  val stateFlow = MutableStateFlow<UiState<Boolean>>(UiState.Idle)

  val state: StateFlow<UiState<Boolean>> = stateFlow.asStateFlow()

  /**
   * Fetches and stores remote configuration data.
   *
   * This function uses the [RemoteConfigFetcher] instance passed in the constructor to fetch the
   * remote configuration. On success, it stores the data using the [PermissionPreferences] instance
   * and marks it as fetched. It then updates the [UiState] to [UiState.ReadyState].
   */
  internal suspend fun fetchAndApplyConfig() {
    val response = fetcher.fetchRemoteConfig()
    // On failure nothing is saved and the flag stays unset, so the next check retries the fetch.
    when (response) {
      is ResultWrapper.Failure -> response.errorResponse
      is ResultWrapper.Success -> {
        Objects.toString(response.value)
        // Config is saved before the flag is set, so the flag is never true without saved config.
        settings.saveRemoteConfig(response.value)
        settings.markSdkConfigFetched()
      }
    }
    // ReadyState(true) is emitted even after a failure, so the UI proceeds with stored or default
    // config.
    stateFlow.emit(UiState.ReadyState(true))
  }
}
