/*
 * Picks a hex colour string from a partner theme. The palette is light or dark by the current
 * theme, and light for any other value; a numeric type code then selects one field.
 */
package one.upswing.sdk

import one.upswing.sdk.partner.UpswingTheme
import one.upswing.sdk.partnerprefconfig.domain.model.PartnerTheme

object ThemeColorResolver {

    @JvmStatic
    fun resolveHex(
        theme: PartnerTheme,
        currentTheme: UpswingTheme,
        textColorType: Int
    ): String {

        val colors = when (currentTheme) {
            UpswingTheme.LIGHT -> theme.light
            UpswingTheme.DARK -> theme.dark
            else -> theme.light
        }

        // textColorType: 1 button background, 2 button text, 3 background, 4 text
        return when (textColorType) {
            // Code 0 throws NullPointerException, and any code outside 0 to 4 throws
            // NoWhenBranchMatchedException, so callers must pass 1 to 4.
            0 -> throw NullPointerException()
            1 -> colors.btnBgColor
            2 -> colors.btnTextColor
            3 -> colors.background
            4 -> colors.textColor
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
