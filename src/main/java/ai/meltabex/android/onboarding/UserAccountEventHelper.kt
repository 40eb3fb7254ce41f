package ai.meltabex.android.onboarding

import ai.meltabex.android.analytics.EventTracker

/** Sends the user's account events to the tracker. */
class UserAccountEventHelper(val eventTracker: EventTracker)
