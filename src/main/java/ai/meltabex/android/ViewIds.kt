package ai.meltabex.android

/** The view ids the screens look up by name (R.id under other names). */
object ViewIds {
    // Wellness (issue 13)
    @JvmField val etTotalAmount = R.id.etTotalAmount
    @JvmField val parentContainer = R.id.parentContainer
    @JvmField val nested_scroll_view = R.id.nested_scroll_view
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
    @JvmField val tvAccountCreatedLinkedMessage = R.id.tvAccountCreatedLinkedMessage
    @JvmField val pbESignWebView = R.id.pbESignWebView
    @JvmField val tvCountDown = R.id.tvCountDown
    @JvmField val tvChecking = R.id.tvChecking
    @JvmField val fabRetry = R.id.fabRetry
    @JvmField val eSignProgressLayout = R.id.eSignProgressLayout
    // Issue 5 (home)
    @JvmField val rvReminders = R.id.rvReminders
    @JvmField val webView = R.id.webView
    @JvmField val toolbar7 = R.id.toolbar7
    @JvmField val termsOfUseWebView = R.id.termsOfUseWebView
    @JvmField val rvCategories = R.id.rvCategories
    @JvmField val ivIcon = R.id.ivIcon
    @JvmField val tvTransaction = R.id.tvTransaction
    @JvmField val tvAmount = R.id.tvAmount
    @JvmField val tvTransactionDate = R.id.tvTransactionDate
    @JvmField val tvSms = R.id.tvSms
    @JvmField val tvError = R.id.tvError
    @JvmField val layoutDisabled = R.id.layoutDisabled
    @JvmField val layoutCategory = R.id.layoutCategory
    @JvmField val switch1 = R.id.switch1
    @JvmField val viewPager = R.id.viewPager
    @JvmField val tabLayout = R.id.tabLayout
    @JvmField val rvNotifications = R.id.rvNotifications
    @JvmField val notificationsRefreshLayout = R.id.notificationsRefreshLayout
    // Rewards (issue 14)
    @JvmField val spendingCard = R.id.spendingCard
    @JvmField val savingsCard = R.id.savingsCard
    @JvmField val wellnessCard = R.id.wellnessCard
    @JvmField val tvHowToEarn = R.id.tvHowToEarn
    @JvmField val tvScore = R.id.tvScore
    @JvmField val tvMaxScore = R.id.tvMaxScore
    @JvmField val tvHeader1 = R.id.tvHeader1
    @JvmField val tvHeader2 = R.id.tvHeader2
    @JvmField val tvTitle2 = R.id.tvTitle2
    @JvmField val viewWellness = R.id.viewWellness
    @JvmField val viewSpending = R.id.viewSpending
    @JvmField val viewSavings = R.id.viewSavings
    @JvmField val ivRewards = R.id.ivRewards
    @JvmField val ivSpending = R.id.ivSpending
    @JvmField val ivSavings = R.id.ivSavings
    @JvmField val rvUpi = R.id.rvUpi
    @JvmField val btnGotIt = R.id.btnGotIt
    @JvmField val btClaim = R.id.btClaim
    @JvmField val etUpi = R.id.etUpi
    @JvmField val group2 = R.id.group2
    @JvmField val successLayout = R.id.successLayout
    @JvmField val tvStatusSuccessMessage = R.id.tvStatusSuccessMessage
    @JvmField val tvStatusSuccessDesc = R.id.tvStatusSuccessDesc
    // Saving-plan money screens (issue 10)
    @JvmField val btnResendOTP = R.id.btnResendOTP
    @JvmField val transactionProgressLayout = R.id.transactionProgressLayout
    @JvmField val pbWebView = R.id.pbWebView
    @JvmField val failureLayout = R.id.failureLayout
    @JvmField val btnRetry = R.id.btnRetry
    // Issue 11.
    @JvmField val etReason = R.id.etReason
    @JvmField val btnWithdrawNext = R.id.btnWithdrawNext
    @JvmField val ivArrow = R.id.ivArrow
    @JvmField val tvExitLoadFee = R.id.tvExitLoadFee
    @JvmField val tvExitLoadInfo = R.id.tvExitLoadInfo
    // s2c: the long-term plan created.
    @JvmField val tvStatusMessage = R.id.tvStatusMessage
    // s2e: MF add money
    @JvmField val textView36 = R.id.textView36
    @JvmField val pbLoading = R.id.pbLoading
    @JvmField val ivCloseFailedMessagePage = R.id.ivCloseFailedMessagePage
    @JvmField val ivCloseSuccessMessagePage = R.id.ivCloseSuccessMessagePage
    @JvmField val tvDone = R.id.tvDone
    // s2d: the folio screens
    @JvmField val btnNext = R.id.btnNext
    @JvmField val spOccupation = R.id.spOccupation
    @JvmField val spSourceOfOncome = R.id.spSourceOfOncome
    @JvmField val spIncome = R.id.spIncome
    @JvmField val spCob = R.id.spCob
    @JvmField val spPep = R.id.spPep
    @JvmField val spBank = R.id.spBank
    @JvmField val etAccountNumber = R.id.etAccountNumber
    @JvmField val etConfirmAccountNumber = R.id.etConfirmAccountNumber
    @JvmField val etIfsc = R.id.etIfsc
    @JvmField val cbPolitic = R.id.cbPolitic
    @JvmField val cbFatka = R.id.cbFatka
    @JvmField val vgContainer = R.id.vgContainer
}
