package ai.meltabex.android.data

import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.local.SharedPrefStore

/**
 * The local data the services and repositories read.
 */
class DataSources(val store: SharedPrefStore, val source: SharedPrefSource)
