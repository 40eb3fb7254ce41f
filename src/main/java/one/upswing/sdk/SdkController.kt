package one.upswing.sdk

/**
 * Declares operations to reset, save and load keyed strings (load takes a fallback value), set an
 * integer mode, report enabled state and version, and close.
 */
internal interface SdkController {

    public fun reset()

    public fun save(key: String, value: String)

    public fun setMode(mode: Int)

    public fun load(key: String, defaultValue: String): String

    public fun isEnabled(): Boolean

    public fun getVersion(): Int

    public fun close()
}
