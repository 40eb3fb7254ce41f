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
    // Bank account validation (issue 8)
    @JvmField val ivBack = R.id.ivBack
    @JvmField val tvTitle = R.id.tvTitle
    @JvmField val etMobileOTP = R.id.etMobileOTP
    @JvmField val etOTP1 = R.id.etOTP1
    @JvmField val etOTP2 = R.id.etOTP2
    @JvmField val etOTP3 = R.id.etOTP3
    @JvmField val etOTP4 = R.id.etOTP4
    @JvmField val etOTP5 = R.id.etOTP5
    @JvmField val etOTP6 = R.id.etOTP6
    @JvmField val tvMobileNumber = R.id.tvMobileNumber
    @JvmField val tvDob = R.id.tvDob
    @JvmField val btnEditDetails2 = R.id.btnEditDetails2
    @JvmField val etDOB = R.id.etDOB
    @JvmField val etMobileNumber = R.id.etMobileNumber
    @JvmField val btnSubmit = R.id.btnSubmit
    @JvmField val toolbar3 = R.id.toolbar3
    @JvmField val progressBar = R.id.progressBar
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
    @JvmField val btnProceedSendCollectRequest = R.id.btnProceedSendCollectRequest
    @JvmField val etSourceUpiId = R.id.etSourceUpiId
    @JvmField val btnEnterUpiId = R.id.btnEnterUpiId
    @JvmField val btnChooseUpiApp = R.id.btnChooseUpiApp
    @JvmField val btnAmountEnteredFab = R.id.btnAmountEnteredFab
    @JvmField val etAmountToTransfer = R.id.etAmountToTransfer
    @JvmField val btnSubmitDebitCardDetails = R.id.btnSubmitDebitCardDetails
    @JvmField val etLast6DigitsOfDebitCard = R.id.etLast6DigitsOfDebitCard
    @JvmField val etDebitCardExpiry = R.id.etDebitCardExpiry
    // Issue 11.
    @JvmField val etReason = R.id.etReason
    @JvmField val btnWithdrawNext = R.id.btnWithdrawNext
    @JvmField val ivArrow = R.id.ivArrow
    @JvmField val tvExitLoadFee = R.id.tvExitLoadFee
    @JvmField val tvExitLoadInfo = R.id.tvExitLoadInfo
}
