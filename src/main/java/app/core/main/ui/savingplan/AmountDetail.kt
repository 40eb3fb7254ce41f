package app.core.main.ui.savingplan

/** A duration choice of the amount step; [months] is OTHER or OPEN_ENDED for those two choices. */
data class AmountDetail(val label: String, val months: Int) {

    object SavingPathFactory {
        const val A_BIT_LATER = -3

        fun openEnded() = AmountDetail("Open ended", OPEN_ENDED)
    }

    companion object {
        const val OTHER = -1
        const val OPEN_ENDED = -2
    }
}
