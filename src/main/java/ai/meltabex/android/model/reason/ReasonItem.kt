package ai.meltabex.android.model.reason

/** A reason for closing a plan, as the list shows it. */
data class ReasonItem(val reason: String, var isSelected: Boolean = false)
