/*
 * Click listener that pops the back stack of the clicked view's NavController.
 */
package ai.meltabex.android.home.categories

import android.view.View

import androidx.navigation.findNavController

object CategoryDetailsNavigateUpListener : View.OnClickListener {
    override fun onClick(v: View) {
        v.findNavController().navigateUp()
    }
}
