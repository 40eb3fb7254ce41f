package ai.meltabex.android.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)
