/*
 * Click listener that navigates up through the clicked view's NavController, used by this screen's
 * toolbar.
 */
package ai.meltabex.android.home.categories

import android.view.View

import androidx.navigation.findNavController

object UncategorisedSpendNavigateUpListener : View.OnClickListener {
    override fun onClick(v: View) {
        v.findNavController().navigateUp()
    }
}
