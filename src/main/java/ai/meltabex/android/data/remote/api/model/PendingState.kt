package ai.meltabex.android.data.remote.api.model

/** The onboarding step a user left unfinished. */
class PendingState(val step: String)
