/*
 * Helpers for the wellness screens: a boolean refresh flag stored through the application's
 * SharedPrefSource, an error toast with fallback text, whole-number grouping and title casing.
 */
package ai.meltabex.android.util

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.local.SharedPrefSource
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.text.DecimalFormat

// Helpers of the wellness screens.

const val KEY_WELLNESS_REFRESH_PENDING = "wellness_refresh_pending"

/** The wellness flags kept in the app's preferences. */
class WellnessPrefs(private val source: SharedPrefSource) {
    fun isWellnessRefreshPending() = source.getBoolean(KEY_WELLNESS_REFRESH_PENDING)
    fun setWellnessRefreshPending(pending: Boolean) = source.putBoolean(KEY_WELLNESS_REFRESH_PENDING, pending)
}

/**
 * Each call wraps the application's shared source in a new WellnessPrefs.
 */
fun Fragment.sharedPrefs() = WellnessPrefs((requireActivity().application as MeltabexNeobankApplication).sharedPrefSource)

fun Fragment.showError(message: String?) = Toast.makeText(requireContext(), message ?: "Something went wrong", Toast.LENGTH_SHORT).show()

/** 150000 → "150,000"; a text that is no number stays as it is. */
fun formatAmount(amount: Number): String = DecimalFormat("#,##0").format(amount.toLong())

/**
 * toLong cuts off fractions before formatting, so 1234.9 gives 1,234.
 */
@JvmName("formatNumber")
fun Number.formatAmount() = formatAmount(this)

/**
 * Only whole-number strings parse, so "12.5" or "abc" come back unchanged.
 */
fun String.formatAmount() = toLongOrNull()?.formatAmount() ?: this

fun Fragment.getScreenWidth() = resources.displayMetrics.widthPixels

/**
 * Each space-separated word is lowercased and then capitalised: "hELLO wORLD" gives "Hello World".
 */
fun String.toTitleCase() = split(" ").joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) }
