package one.upswing.sdk

/**
 * This function is responsible for checking remote configuration. If the configuration was already
 * fetched, the function emits a ready state. Otherwise, it fetches the remote configuration, saves it
 * to shared preferences on success and marks it as fetched, and then emits a ready state.
 *
 * @param viewModel The SdkRemoteConfigViewModel that will be used to fetch and store the remote configuration.
 */
internal suspend fun remoteConfigCheckCoroutine(viewModel: SdkRemoteConfigViewModel) {
  // Once the flag is set, nothing is fetched again until resetSession clears it.
  if (viewModel.settings.isSdkConfigFetched()) {
    viewModel.stateFlow.emit(UiState.ReadyState(true))
  } else {
    // Emits ReadyState itself, whether the fetch succeeds or fails.
    viewModel.fetchAndApplyConfig()
  }
}
