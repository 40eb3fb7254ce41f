/*
 * Result of a permission request: granted, denied but askable again, or denied for good.
 */
package one.upswing.sdk

enum class PermissionResult {
    GRANTED,
    DENIED,
    NEVER_ASK
}
