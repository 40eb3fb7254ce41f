package one.upswing.sdk

import android.content.Context
import android.graphics.Color

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters

import one.upswing.sdk.partner.UpswingTheme
import one.upswing.sdk.partnerprefconfig.domain.model.FeaturePref
import one.upswing.sdk.partnerprefconfig.domain.model.FeaturePrefEnum
import one.upswing.sdk.partnerprefconfig.domain.model.PartnerTheme
import one.upswing.sdk.partnerprefconfig.domain.model.SDKRemoteConfigData
import one.upswing.sdk.partnerprefconfig.domain.model.Theme

/**
 * The [SdkSettings] class provides an implementation of the [PermissionPreferences] interface for
 * the Upswing SDK. It is used to store and retrieve various settings, such as the user's private
 * key and partner code, as well as the theme, primary color, and secondary color for the SDK's user
 * interface. The class also includes methods to clear the settings and to save and retrieve a map
 * of permissions that the user has denied.
 *
 * @property[context] the application context used to access shared preferences
 */
class SdkSettings(private val context: Context) : PermissionPreferences {

  private val secureStore: SecureStorage by lazy { SecureStorageImpl(context.applicationContext) }
  private val plainStore: SdkController by lazy { PlainTextStorage(context.applicationContext) }
  /**
   * Keys listed here are blocked from the generic get, set and remove secure accessors. The
   * private key can be reached only through the dedicated methods.
   */
  private val reservedKeys = arrayOf(
    "pvtKey"
  )
  private val gson: Gson by lazy { Gson() }

  companion object {
    val holder = SdkSettingsHolder()
  }

  /**
   * One shared SdkSettings, built from a Context by LazyValue.
   */
  class SdkSettingsHolder : LazyValue<SdkSettings, Context>(::SdkSettings)

  /**
   * Retrieves the private key from secure storage.
   *
   * @return The private key as an Ed25519PrivateKeyParameters object.
   */
  override fun getPrivateKey(): Ed25519PrivateKeyParameters {
    /**
     * Needs at least 32 decoded bytes read from offset 0. Check hasPrivateKey first, because a
     * cleared key is read back as "".
     */
    return Ed25519PrivateKeyParameters(
      Base64Util.decode(getSecureStorage().getValue("pvtKey")), 0
    )
  }

  override fun hasPrivateKey(): Boolean {
    // Blank means the key was never set, was removed, or could not be decrypted.
    return getSecureStorage().getValue("pvtKey").isNotBlank()
  }

  /**
   * Stores the private key in secure storage.
   *
   * @param[privateKey] The private key to store as an Ed25519PrivateKeyParameters object.
   */
  override fun setPrivateKey(privateKey: Ed25519PrivateKeyParameters) {
    getSecureStorage().putValue("pvtKey", Base64Util.encode(privateKey.encoded))
  }

  override fun clearPrivateKey() {
    getSecureStorage().removeValue("pvtKey")
  }

  /**
   * Clears all data stored in the SDK's settings, including the user's private key, keeping only the partner code.
   */
  override fun resetSession() {
    // The isEmpty call below discards its result and has no effect on the reset.
    SessionCache.cache.clear()
    SessionCache.cache.isEmpty()
    // The partner code is read before both stores are cleared, then written back, so it is the
    // only value that survives a reset.
    val partnerCode = getPartnerCode()
    getSecureStorage().clearAll()
    // This also clears the config-fetched flag and the saved theme, so the next config check
    // fetches again.
    getPlainStorage().reset()
    getPlainStorage().save("partner_code", partnerCode)
  }

  /**
   * Retrieves the partner code from the SDK's settings.
   *
   * @return the partner code, or an empty string if none is stored
   */
  override fun getPartnerCode(): String {
    return getPlainStorage().load("partner_code", "")
  }

  /**
   * Saves the partner code, partner status bar color, and theme to the SDK's settings.
   *
   * @param[partnerCode] the partner code to save
   * @param[partnerStatusBarColor] the partner status bar color to save
   * @param[theme] the theme to save
   */
  override fun saveSession(partnerCode: String, partnerStatusBarColor: Int, theme: UpswingTheme) {
    // saveRemoteConfig looks up its entry by this code, so the code must be saved before the
    // config arrives.
    getPlainStorage().save("partner_code", partnerCode)
    getPlainStorage().setMode(partnerStatusBarColor)
    getPlainStorage().save("upswing_web_ui_theme_mode", theme.name)
  }

  override fun getSecureValue(key: String): String? {
    // Reserved keys read as null, never as the stored value.
    return if (key in reservedKeys) null else getSecureStorage().getValue(key)
  }

  override fun setSecureValue(key: String, value: String) {
    if (key in reservedKeys) return
    getSecureStorage().putValue(key, value)
  }

  override fun removeSecureValue(key: String) {
    if (key in reservedKeys) return
    getSecureStorage().removeValue(key)
  }

  /**
   * Retrieves the current [FeaturePref] from the SDK's settings.
   *
   * @return the current [FeaturePref]
   */
  override fun getFeaturePref(): FeaturePref {
    // If nothing is saved, the defaults are optional, disabled, optional, optional, in constructor
    // order.
    return gson.fromJson(
      getPlainStorage().load(
        "feature_pref_upswing",
        gson.toJson(
          FeaturePref(
            FeaturePrefEnum.OPTIONAL,
            FeaturePrefEnum.DISABLED,
            FeaturePrefEnum.OPTIONAL,
            FeaturePrefEnum.OPTIONAL
          )
        )
      ), object : TypeToken<FeaturePref>() {}.type
    )
  }

  /**
   * Retrieves the current [UpswingTheme] from the SDK's settings.
   *
   * @return the current [UpswingTheme]
   */
  override fun getThemeMode(): UpswingTheme {
    // valueOf throws IllegalArgumentException if the stored name matches no UpswingTheme constant.
    return UpswingTheme.valueOf(
      getPlainStorage().load("upswing_web_ui_theme_mode", UpswingTheme.LIGHT.name)
    )
  }

  override fun getPartnerStatusBarColor(): Int {
    return getPlainStorage().getVersion()
  }

  override fun getInternalCustomerId(): String {
    return getSecureStorage().getValue("internalCustomerId")
  }

  override fun isCustomerInitialized(): Boolean = getInternalCustomerId().isNotBlank()

  override fun markSdkConfigFetched() {
    getPlainStorage().close()
  }

  /**
   * The fallback must itself be a valid color, or parseColor throws here uncaught.
   */
  private fun parseColorOrDefault(hex: String, default: String): Int {
    return try {
      Color.parseColor(hex)
    } catch (_: IllegalArgumentException) {
      Color.parseColor(default)
    }
  }

  override fun getThemePrimaryColor(theme: UpswingTheme): Int {
    // Slot 1 is primary; 2, 3 and 4 map to accent, text and background. Each has its own fallback
    // color.
    return parseColorOrDefault(
      ThemeColorResolver.resolveHex(getPartnerTheme(), theme, 1),
      "#373084"
    )
  }

  override fun getThemeAccentColor(theme: UpswingTheme): Int {
    return parseColorOrDefault(
      ThemeColorResolver.resolveHex(getPartnerTheme(), theme, 2),
      "#FFFFFF"
    )
  }

  override fun getThemeTextColor(theme: UpswingTheme): Int {
    return parseColorOrDefault(
      ThemeColorResolver.resolveHex(getPartnerTheme(), theme, 3),
      "#FFFFFF"
    )
  }

  override fun getThemeBackgroundColor(theme: UpswingTheme): Int {
    return parseColorOrDefault(
      ThemeColorResolver.resolveHex(getPartnerTheme(), theme, 4),
      "#000000"
    )
  }

  /**
   * Saves the remote configuration data to the SDK's settings.
   *
   * @param[sdkRemoteConfigData] the remote configuration data to save
   */
  override fun saveRemoteConfig(sdkRemoteConfigData: SDKRemoteConfigData) {
    // Only the entry for the current partner code is used. If it is missing, nothing is saved.
    val partnerConfig = sdkRemoteConfigData.configMap[getPartnerCode()]
    partnerConfig?.partnerTheme?.let {
      // A null theme or feature pref keeps the previously stored value instead of clearing it.
      getPlainStorage().save("partner_theme_upswing", gson.toJson(it))
    }

    partnerConfig?.featurePref?.let {
      getPlainStorage().save("feature_pref_upswing", gson.toJson(it))
    }
  }

  /**
   * Retrieves the current partner theme from the SDK's settings.
   *
   * @return the current partner theme
   */
  fun getPartnerTheme(): PartnerTheme {
    // The default uses identical colors for both Theme entries, matching the fallbacks in the
    // color getters.
    return gson.fromJson(
      getPlainStorage().load(
        "partner_theme_upswing", gson.toJson(
          PartnerTheme(
            Theme("#373084", "#FFFFFF", "#FFFFFF", "#000000"),
            Theme("#373084", "#FFFFFF", "#FFFFFF", "#000000")
          )
        )
      ), object : TypeToken<PartnerTheme>() {}.type
    )
  }

  override fun isSdkConfigFetched(): Boolean {
    return getPlainStorage().isEnabled()
  }

  /**
   * Retrieves the current permission denied map from the SDK's settings.
   *
   * @return the current permission denied map
   */
  override fun getPermissionMap(): Map<String, Boolean> {
    // A missing key gives "{}", which parses to an empty map.
    return gson.fromJson(
      getPlainStorage().load(
        "temp_permission_denied_list_upswing", "{}"
      ), object : TypeToken<Map<String, Boolean>>() {}.type
    )
  }

  /**
   * Saves the current permission denied map to the SDK's settings.
   *
   * @param[permissionMap] the permission denied map to save
   */
  override fun savePermissionMap(permissionMap: Map<String, Boolean>) {
    getPlainStorage().save("temp_permission_denied_list_upswing", gson.toJson(permissionMap))
  }

  private fun getSecureStorage() = secureStore
  private fun getPlainStorage() = plainStore
}
