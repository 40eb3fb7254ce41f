/*
 * Shared helpers for observing data, showing errors and toasts, formatting rupees, loading images,
 * dialogs, text watching and spinners. Error display picks its target by view type: a
 * TextInputLayout or TextView gets the error, and any other view gets a short toast. Web images
 * are fetched on one background thread and then set on the main thread, while local URIs are set
 * directly.
 */
package ai.meltabex.android.util

import android.app.Activity
import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.google.android.material.textfield.TextInputLayout
import java.net.URL
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.Executors

fun <T> ComponentActivity.observe(data: LiveData<T>, onChanged: (T) -> Unit) = ViewUtils.observe(this, data, onChanged)

fun View.getDrawableImage(@DrawableRes id: Int) = ContextCompat.getDrawable(context, id)

fun View?.invisible() { this?.visibility = View.INVISIBLE }

/** A field's error: on a TextInputLayout or a text field; other views get a toast. */
fun View.showError(@StringRes id: Int) = showMessage(context.getString(id))

/**
 * A TextInputLayout shows the message under its field; a TextView shows its error icon and popup.
 */
fun View.showMessage(message: String) {
    when (this) {
        is TextInputLayout -> error = message
        is TextView -> error = message
        else -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

fun Fragment.showToast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

fun Fragment.showToast(@StringRes id: Int) = showToast(getString(id))

fun Fragment.showError(@StringRes id: Int) = showToast(id)

fun Fragment.showError(message: String) = showToast(message)

/**
 * The symbol, grouping and decimals come from the en-IN locale, not from the device's locale.
 */
fun Float.formatAmount(): String = NumberFormat.getCurrencyInstance(Locale("en", "IN")).format(this)

/**
 * A single thread serves all image loads, so downloads run one after another and never on the main
 * thread.
 */
private val imageLoader = Executors.newSingleThreadExecutor()

/** Loads the image at [url] into this view (a web URL off the main thread, else a local file or content URI), greyed out when [grey]. */
fun ImageView.loadImage(url: String?, grey: Boolean = false) {
    // Alpha is set before the URL check, so a blank entry still shows the grey state.
    alpha = if (grey) 0.5f else 1f
    if (url.isNullOrBlank()) return
    // Anything that does not start with http is parsed as a URI and set directly on the calling
    // thread.
    if (!url.startsWith("http")) return setImageURI(android.net.Uri.parse(url))
    imageLoader.execute {
        // A failed download or an undecodable stream gives null, and the view keeps its current
        // image.
        val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
        // Views may only be touched on the main thread, so the bitmap is posted there.
        if (bitmap != null) Handler(Looper.getMainLooper()).post { setImageBitmap(bitmap) }
    }
}

fun Activity.showLayoutDialog(@LayoutRes id: Int): AlertDialog =
    AlertDialog.Builder(this).setView(LayoutInflater.from(this).inflate(id, null)).setPositiveButton(android.R.string.ok, null).show()

/** Two-way binding's write half: [set] gets the text after each change. */
fun TextView.onText(set: (String) -> Unit) = addTextChangedListener(object : android.text.TextWatcher {
    // A null Editable gives an empty string, so set always receives non-null text.
    override fun afterTextChanged(s: android.text.Editable?) = set(s?.toString().orEmpty())
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
})

/** Fills the spinner with [items], selects [selected] and reports each pick to [onSelected]. */
fun android.widget.Spinner.fill(items: List<String>, selected: Int, onSelected: (Int) -> Unit) {
    adapter = android.widget.ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
    // An out-of-range index leaves the adapter's default selection in place.
    if (selected in items.indices) setSelection(selected)
    onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) = onSelected(position)
        override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
    }
}
