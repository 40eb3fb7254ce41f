package app.lib.core.wellness

import android.view.View
import app.shared.core.data.wellness.WellnessRecipe
import app.shared.core.wellness.score.RowsAdapter

/** A recipe's blogs to read. */
class WellnessBlogsAdapter : RowsAdapter<WellnessRecipe.Blog>({ it.title }) {
    var onItemClick: (View, WellnessRecipe.Blog, Int) -> Unit by this::itemClickListener
}
