package one.upswing.sdk.partnerprefconfig.domain.model

/** The partner preference config: one entry per partner code (null where an entry can't be read). */
data class SDKRemoteConfigData(val configMap: Map<String, PartnerPrefConfig?>)

data class PartnerPrefConfig(val partnerTheme: PartnerTheme?, val featurePref: FeaturePref?)

data class PartnerTheme(val light: Theme, val dark: Theme)

data class Theme(val btnBgColor: String, val btnTextColor: String, val background: String, val textColor: String)

data class FeaturePref(
    val deviceLock: FeaturePrefEnum,
    val screenCapture: FeaturePrefEnum,
    val sms: FeaturePrefEnum,
    val upiIntent: FeaturePrefEnum
)

enum class FeaturePrefEnum { MANDATORY, OPTIONAL, DISABLED }
