package ai.meltabex.android.analytics

/**
 * Where the screens send their analytics events.
 */
interface EventTracker
