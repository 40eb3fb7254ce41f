package one.upswing.sdk.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Device lock / biometric check, registered with the screen's lifecycle. */
internal abstract class AbsBiometricAuthUtil : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {}

    abstract fun isAuthAvailable(): Boolean

    abstract fun authenticate(
        onSuccess: () -> Unit,
        onError: (errorDescription: String) -> Unit,
        onFailure: (failureDescription: String) -> Unit
    )
}

/** Where the device has no lock or biometric support: nothing to check with. */
internal class NoOpsBiometricAuthUtil : AbsBiometricAuthUtil() {
    override fun isAuthAvailable() = false

    override fun authenticate(onSuccess: () -> Unit, onError: (String) -> Unit, onFailure: (String) -> Unit) =
        onError("Device lock or biometric not supported")
}
