/*
 * Sets a text view's text; a null value clears it.
 */
package ai.meltabex.android.util

import android.widget.TextView

fun setTextValue(view: TextView, value: String?) { view.text = value }
