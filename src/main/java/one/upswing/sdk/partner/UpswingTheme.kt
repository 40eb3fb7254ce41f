package one.upswing.sdk.partner

/** The SDK screen's colour mode; SYSTEM follows the device's night mode. */
enum class UpswingTheme { LIGHT, DARK, SYSTEM }
