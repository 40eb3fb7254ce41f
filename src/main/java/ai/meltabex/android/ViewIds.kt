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
    // Issue 5 (home)
    @JvmField val toolbar = R.id.toolbar
    @JvmField val ivBack = R.id.ivBack
    @JvmField val tvTitle = R.id.tvTitle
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
}
