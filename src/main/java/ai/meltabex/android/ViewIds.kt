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
    @JvmField val btnProceedSendCollectRequest = R.id.btnProceedSendCollectRequest
    @JvmField val etSourceUpiId = R.id.etSourceUpiId
    @JvmField val btnEnterUpiId = R.id.btnEnterUpiId
    @JvmField val btnChooseUpiApp = R.id.btnChooseUpiApp
    @JvmField val btnAmountEnteredFab = R.id.btnAmountEnteredFab
    @JvmField val etAmountToTransfer = R.id.etAmountToTransfer
    @JvmField val toolbar = R.id.toolbar
    @JvmField val btnSubmitDebitCardDetails = R.id.btnSubmitDebitCardDetails
    @JvmField val etLast6DigitsOfDebitCard = R.id.etLast6DigitsOfDebitCard
    @JvmField val etDebitCardExpiry = R.id.etDebitCardExpiry
}
