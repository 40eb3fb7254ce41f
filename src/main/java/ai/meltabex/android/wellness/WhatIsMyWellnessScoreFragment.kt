/*
 * Explains the wellness score and lets the user start a check from it, using the activity's shared
 * HomeViewModel. The screen is marked active in onCreate and the observer is attached in
 * onViewCreated. Wellness info is requested only after that, and each non-null result is handled
 * by a HomeStateObserver on this fragment.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R
import ai.meltabex.android.home.HomeActivity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.shared.core.databinding.FragmentWhatIsMyWellnessScoreBinding
import ai.meltabex.android.home.HomeViewModel
import app.lib.core.wellness.BaseLayoutFragment as BaseWellnessFragment
import app.lib.core.wellness.HomeStateObserver

class WhatIsMyWellnessScoreFragment :
    BaseWellnessFragment(R.layout.fragment_what_is_my_wellness_score) {

  private lateinit var newHomeViewModel: HomeViewModel
  private lateinit var binding: FragmentWhatIsMyWellnessScoreBinding

  /**
   * Needs a created view, since viewLifecycleOwner throws before onViewCreated; it is called there
   * after binding is set.
   */
  fun observeViewModel() {
    newHomeViewModel.wellnessInfoState().observe(viewLifecycleOwner, Observer {
      it?.let {
        it.handle(HomeStateObserver(this))
      }
    })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    newHomeViewModel = ViewModelProviders.of(requireActivity())
      .get(HomeViewModel::class.java)
    newHomeViewModel.setWellnessScreenActive(true)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding = FragmentWhatIsMyWellnessScoreBinding.bind(view)
    binding.btnCheckScore.setOnClickListener {
      newHomeViewModel.onCheckScoreClick()
      // Selects tab 1 through the activity-shared event, after the view model has been told of the
      // click.
      newHomeViewModel.selectTabEvent().value = 1
    }
    (requireActivity() as HomeActivity).setOnActionIconClick {
      HomeActivity.Launcher.launch(requireActivity())
    }
    observeViewModel()
    newHomeViewModel.loadWellnessInfo()
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }
}
