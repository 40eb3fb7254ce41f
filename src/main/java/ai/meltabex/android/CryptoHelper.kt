package ai.meltabex.android

/**
 * The app's encryption helper, shared by the local stores.
 */
class CryptoHelper
