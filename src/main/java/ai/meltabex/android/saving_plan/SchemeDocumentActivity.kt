/*
 * Opens a full-screen WebView that loads the document URL passed in by launch, and uses the scheme
 * type as the screen title.
 */
package ai.meltabex.android.saving_plan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows a scheme's document. */
class SchemeDocumentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the title is null.
        title = intent.getStringExtra(KEY_SCHEME_TYPE)
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(KEY_DOC_URL).orEmpty()) })
    }

    companion object {
        /**
         * The keys are private, so launch is the way to pass both extras.
         */
        private const val KEY_SCHEME_TYPE = "scheme_type"
        private const val KEY_DOC_URL = "doc_url"

        fun launch(context: Context, schemeType: String, docUrl: String) = context.startActivity(
            Intent(context, SchemeDocumentActivity::class.java).putExtra(KEY_SCHEME_TYPE, schemeType).putExtra(KEY_DOC_URL, docUrl))
    }
}
