/*
 * Shows an intro screen with two exits: the back arrow moves up one destination, and the
 * get-started button follows the generated actionNext navigation action. Neither button passes any
 * arguments.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import ai.meltabex.android.base.BaseFragment
import app.common.core.feature.InfoRdFragmentDirections

class InfoRdFragment : BaseFragment() {
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_info_rd, container, false)
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Assigned before the listeners are set, and both click handlers read it only when clicked.
    navController = findNavController()
    view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
      navController.navigateUp()
    }
    view.findViewById<Button>(R.id.btnGetStarted).setOnClickListener {
      navController.navigate(
        InfoRdFragmentDirections.actionNext()
      )
    }

  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

}
