package ai.meltabex.android

/** The view ids the screens look up by name (R.id under other names). */
object ViewIds {
    @JvmField val includedNumberKeyPad = R.id.includedNumberKeyPad
    @JvmField val pinLayout = R.id.pinLayout
    @JvmField val ivPin1 = R.id.ivPin1
    @JvmField val ivPin2 = R.id.ivPin2
    @JvmField val ivPin3 = R.id.ivPin3
    @JvmField val ivPin4 = R.id.ivPin4
    @JvmField val tvErrorMessage = R.id.tvErrorMessage
    @JvmField val tvTitle = R.id.tvTitle
    @JvmField val toolbar = R.id.toolbar
}
