/*
 * Declares the SDK's stored-settings contract: a signing private key, partner session values,
 * per-theme colours, remote feature config, a customer id and a permission map, mostly as paired
 * reads and writes.
 */
package one.upswing.sdk

import one.upswing.sdk.partner.UpswingTheme
import one.upswing.sdk.partnerprefconfig.domain.model.FeaturePref
import one.upswing.sdk.partnerprefconfig.domain.model.SDKRemoteConfigData
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters

/** The SDK's stored settings, as [SdkSettings] keeps them. */
interface PermissionPreferences {
    /**
     * Pairs with hasPrivateKey, setPrivateKey and clearPrivateKey to manage one stored key.
     */
    fun getPrivateKey(): Ed25519PrivateKeyParameters
    fun hasPrivateKey(): Boolean
    fun setPrivateKey(privateKey: Ed25519PrivateKeyParameters)
    fun clearPrivateKey()
    fun resetSession()
    fun getPartnerCode(): String
    /**
     * Stores partner code, status bar colour and theme together in one call.
     */
    fun saveSession(partnerCode: String, partnerStatusBarColor: Int, theme: UpswingTheme)
    fun getSecureValue(key: String): String?
    fun setSecureValue(key: String, value: String)
    fun removeSecureValue(key: String)
    fun getFeaturePref(): FeaturePref
    fun getThemeMode(): UpswingTheme
    fun getPartnerStatusBarColor(): Int
    fun getInternalCustomerId(): String
    fun isCustomerInitialized(): Boolean
    /**
     * Sets the flag that isSdkConfigFetched reports.
     */
    fun markSdkConfigFetched()
    /**
     * Each colour getter takes the mode, so light and dark colours are kept apart.
     */
    fun getThemePrimaryColor(theme: UpswingTheme): Int
    fun getThemeAccentColor(theme: UpswingTheme): Int
    fun getThemeTextColor(theme: UpswingTheme): Int
    fun getThemeBackgroundColor(theme: UpswingTheme): Int
    fun saveRemoteConfig(sdkRemoteConfigData: SDKRemoteConfigData)
    fun isSdkConfigFetched(): Boolean
    /**
     * Keys are strings mapped to a granted flag.
     */
    fun getPermissionMap(): Map<String, Boolean>
    fun savePermissionMap(permissionMap: Map<String, Boolean>)
}
