/*
 * Calls the React Native modules through JsHost as JS would: each call picks a @ReactMethod by
 * name and argument count, appends a promise when the method takes one, runs the main looper and
 * returns how the promise settled. A fresh host, with fresh modules and activity, is built before
 * each test.
 */
package ai.meltabex.android

import android.hardware.biometrics.BiometricManager
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.WritableMap
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import unnamed.SimpleAuthCallback

@RunWith(RobolectricTestRunner::class)
class ReactModulesTest {
    private lateinit var host: JsHost

    @Before
    fun setUp() {
        // Installed before JsHost is built, because the modules are created in its constructor.
        AndroidKeyStoreProvider.install()
        host = JsHost()
    }

    @Test
    fun versionInfoGivesManifestVersionAndNewUuids() {
        val version = host.call("VersionInfo", "getAppVersion").value as WritableMap
        // The build number comes back as an Int, so the map compares equal only with 1, not 1.0 or
        // "1".
        assertEquals(mapOf("versionName" to "1.0.0", "currentBuildNumber" to 1), version.toHashMap())
        // Two calls return different values, as each call generates a new UUID.
        assertNotEquals(host.call("VersionInfo", "getUUId").value, host.call("VersionInfo", "getUUId").value)
    }

    @Test
    fun mileNixKeepsTypedValuesEncrypted() {
        host.call("MileNix", "setString", listOf("name", "Asha"))
        host.call("MileNix", "setInt", listOf("count", 3))
        host.call("MileNix", "setBoolean", listOf("on", true))
        // JsHost converts 1.5 to the method's Float parameter, which is why the read below returns
        // 1.5f.
        host.call("MileNix", "setFloat", listOf("rate", 1.5))
        assertEquals("Asha", host.call("MileNix", "getString", listOf("name")).value)
        assertEquals(3, host.call("MileNix", "getInt", listOf("count")).value)
        assertEquals(true, host.call("MileNix", "getBoolean", listOf("on")).value)
        assertEquals(1.5f, host.call("MileNix", "getFloat", listOf("rate")).value)
        // Missing key: null, not the type's default.
        assertNull(host.call("MileNix", "getInt", listOf("nothing")).value)
        val stored = host.activity.getSharedPreferences("ai.meltabex.android_prefs", 0).all
        // Neither the key nor the plain value appears anywhere in the raw prefs file, so entries
        // are stored encoded.
        assertEquals(false, stored.keys.any { it == "name" } || stored.values.any { it == "Asha" })
        host.call("MileNix", "remove", listOf("name"))
        assertEquals(false, host.call("MileNix", "exists", listOf("name")).value)
        assertEquals(true, host.call("MileNix", "exists", listOf("count")).value)
        // clear resolves with a fixed message, and afterwards no earlier key exists.
        assertEquals("MileNix cleared successfully", host.call("MileNix", "clear").value)
        assertEquals(false, host.call("MileNix", "exists", listOf("count")).value)
    }

    @Test
    fun elleBexFollowsTheDeviceBiometricState() {
        val biometrics: ShadowBiometricManager = Shadow.extract(host.activity.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(false)
        val state = host.call("ElleBex", "canAuthenticate").value as WritableMap
        assertEquals(false, state.getBoolean("canAuthenticate"))
        // Arguments are title, subtitle, description, negative-button text and a flag; when the
        // device can't authenticate, the rejection message is the same reason canAuthenticate
        // reports.
        val refused = host.call("ElleBex", "authenticate", listOf("Unlock", null, null, "Cancel", null))
        assertEquals(state.getString("reason"), refused.error!!.message)

        biometrics.setCanAuthenticate(true)
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // With a strong authenticator available, the reason is null.
        assertEquals(mapOf("canAuthenticate" to true, "reason" to null), (host.call("ElleBex", "canAuthenticate").value as WritableMap).toHashMap())
        // With biometrics available the prompt fragment is added and the promise stays pending
        // until the prompt reports back.
        val pending = host.call("ElleBex", "authenticate", listOf("Unlock", "Account", null, "Cancel", true))
        assertEquals("pending", pending.toString())
        assertNotNull((host.activity as FragmentActivity).supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment"))
        // The prompt's outcome settles the promise.
        SimpleAuthCallback(pending).onAuthenticationError(10, "Cancelled by user")
        assertEquals("Cancelled by user", pending.error!!.message)
    }

    @Test
    fun elleBexRejectsAPromptWithoutATitle() {
        val biometrics: ShadowBiometricManager = Shadow.extract(host.activity.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(true)
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // An empty title is refused with IllegalArgumentException even though the device can
        // authenticate; toString gives the outcome in the failure message.
        val refused = host.call("ElleBex", "authenticate", listOf("", null, null, "Cancel", null))
        assertTrue(refused.toString(), refused.error is IllegalArgumentException)
    }
}
