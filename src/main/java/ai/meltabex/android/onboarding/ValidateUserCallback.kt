/*
 * Callback a host implements to learn whether user validation succeeded; serializable, and kept
 * through shrinking by @Keep.
 */
package ai.meltabex.android.onboarding

import androidx.annotation.Keep

import java.io.Serializable

@Keep
interface ValidateUserCallback : Serializable {
    fun onUserValidateSuccess()
    fun onUserValidateFailed()
}
