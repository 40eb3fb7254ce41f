/*
 * Models a help-status reply whose JSON keys Gson maps through SerializedName onto nested data
 * classes: an availability flag, message blocks for the available and unavailable cases, and a
 * user's help record.
 */
package ai.meltabex.android.data.neo_saving_plan

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these fields by reflection and skips Kotlin's null checks, so a key absent from the
 * JSON leaves a field null despite its non-null type.
 */
@Keep
data class HelpStatusResponse(
  @SerializedName("availableContent") val availableContent: AvailableContent,
  @SerializedName("isAvailable") val isAvailable: Boolean,
  @SerializedName("unavailableContent") val unavailableContent: UnavailableContent,
  @SerializedName("userHelp") val userHelp: UserHelp,
) {
  /**
   * Has the same three keys as UnavailableContent, but the two are separate types, so neither can
   * be passed where the other is expected.
   */
  @Keep
  data class AvailableContent(
    @SerializedName("expectedTime") val expectedTime: String,
    @SerializedName("message") val message: String,
    @SerializedName("title") val title: String,
  )

  @Keep
  data class UnavailableContent(
    @SerializedName("expectedTime") val expectedTime: String,
    @SerializedName("message") val message: String,
    @SerializedName("title") val title: String,
  )

  @Keep
  data class UserHelp(
    @SerializedName("callBackNumber") val callBackNumber: String,
    @SerializedName("callBackTime") val callBackTime: String,
    @SerializedName("createdOn") val createdOn: Long,
    @SerializedName("emailId") val emailId: String,
    @SerializedName("encryptedMobileNumber") val encryptedMobileNumber: String,
    @SerializedName("freshDeskId") val freshDeskId: String,
    @SerializedName("fullName") val fullName: String,
    @SerializedName("id") val id: String,
    @SerializedName("lastModifiedOn") val lastModifiedOn: Long,
    @SerializedName("mobileNumber") val mobileNumber: String,
    @SerializedName("neoUserId") val neoUserId: String,
    @SerializedName("screen") val screen: String,
    @SerializedName("slot") val slot: String,
    @SerializedName("status") val status: String,
  )
}
