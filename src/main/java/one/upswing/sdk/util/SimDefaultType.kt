package one.upswing.sdk.util

/** Which default role (SMS, data, voice) a SIM holds. */
internal enum class SimDefaultType { SMS, DATA, VOICE, NONE }
