package ai.meltabex.android.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

/** Re-formats a date string from the pattern [from] to [to]; the string as it is when it does not parse. */
fun String.formatDate(from: String, to: String): String =
    runCatching { SimpleDateFormat(from, Locale.getDefault()).parse(this)!!.formatDate(to) }.getOrDefault(this)
