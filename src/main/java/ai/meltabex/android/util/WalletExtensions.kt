package ai.meltabex.android.util

import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Fragment.showError(@StringRes message: Int) = showError(getString(message))

fun setTextValue(view: TextView, value: String?) { view.text = value }
