package ai.meltabex.android.util

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.Locale

/** Rupees, e.g. ₹1,250.50. */
fun formatAmount(amount: Double) = "₹" + String.format(Locale.US, "%,.2f", amount)

fun Fragment.getDrawableImage(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(requireContext(), id)

fun View?.setVisible(visible: Boolean) = visibleOrGone(visible)

/** A passing notice that more is loading; the list shows what arrives. */
fun Fragment.showLoading(message: String) = showToast(message)
