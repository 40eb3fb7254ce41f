/*
 * Models a help-slot schedule for Gson as nested lists: the response holds days, and each day
 * holds its time slots.
 */
package ai.meltabex.android.data.neo_saving_plan

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CustomScheduleResponse(@SerializedName("userHelpSlots") val userHelpSlots: List<UserHelpSlot>) {
    @Keep
    data class UserHelpSlot(
        @SerializedName("availableTimeSlot") val availableTimeSlot: List<AvailableTimeSlot>,
        @SerializedName("date") val date: String,
        @SerializedName("day") val day: String,
        @SerializedName("timeStamp") val timeStamp: Long
    ) {
        /**
         * from and to are plain Ints as sent; slotString is separate display text, not built from
         * them.
         */
        @Keep
        data class AvailableTimeSlot(
            @SerializedName("from") val from: Int,
            @SerializedName("isAvailable") val isAvailable: Boolean,
            @SerializedName("slotString") val slotString: String,
            @SerializedName("to") val to: Int
        ) {
            /**
             * isSelected is declared in the body, so it starts false and is left out of the
             * generated equals, hashCode, copy and toString.
             */
            var isSelected: Boolean = false
        }
    }
}
