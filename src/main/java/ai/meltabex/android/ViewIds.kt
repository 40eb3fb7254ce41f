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
    // Settings (issue 7)
    @JvmField val toolbar = R.id.toolbar
    @JvmField val toolbar6 = R.id.toolbar6
    @JvmField val toolbar8 = R.id.toolbar8
    @JvmField val rvSettings = R.id.rvSettings
    @JvmField val textView45 = R.id.textView45
    @JvmField val privacyPolicyWebView = R.id.privacyPolicyWebView
    @JvmField val meltabexWebView = R.id.meltabexWebView
    @JvmField val rvIgnoredAccounts = R.id.rvIgnoredAccounts
    @JvmField val btnChangePin = R.id.btnChangePin
    @JvmField val switchFingerPrint = R.id.switchFingerPrint
}
