/*
 * Starts the wellness home screen with its loading view visible and then routes away from it. It
 * goes to the questionnaire when its own view model's start flag is set, clearing that flag first
 * so this fires once, or when the show-questionnaire argument is true and home state applies. It
 * goes to the score screen on each wellness score event. The activity-scoped HomeViewModel is
 * fetched before any observer uses it.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.core.common.base.BaseBindingFragment
import app.core.common.databinding.WellnessHomeBinding
import app.core.common.home.HomeViewModel
import app.core.common.util.consume
import app.core.common.util.setVisible
import app.core.common.wellness.WellnessHomeViewModel

class WellnessHomeFragment :
    BaseBindingFragment<WellnessHomeBinding, WellnessHomeViewModel>() {

    lateinit var newHomeViewModel: HomeViewModel

    override fun getViewModelClass(): Class<WellnessHomeViewModel> =
        WellnessHomeViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("cnrf", "2")
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)

        binding.loadingView.setVisible(true)
        Log.d("cnrf", "2")

        // Missing arguments and a missing key both give false.
        val showQuestionnaire = arguments?.getBoolean("key_show_questionnaire") ?: false

        // A null view model counts as false, so no jump happens.
        if (viewModel?.shouldStartQuestionnaire() == true) {

            viewModel?.setShouldStartQuestionnaire(false)
            navController.f()
            newHomeViewModel.trackEvent("user_recipe_accessment_initiate")
            navController.navigate(R.id.fragmentWellnessQuestionnaire, null, null)


        }
        viewModel?.loadHomeState()


        newHomeViewModel.wellnessScoreEvent().observe(viewLifecycleOwner, Observer {
            it?.let {
                navController.navigate(
                    R.id.fragmentWellnessScore,
                    null,
                    null
                )
                // After navigating, consume is called on the same event source.
                newHomeViewModel.wellnessScoreEvent().consume()
            }
        })
        viewModel?.homeState()?.let { eventData ->

            eventData.observe(viewLifecycleOwner, Observer {
                // Runs on each applied home state, so with the argument set every such update
                // navigates again.
                it?.applyOn {
                    if (showQuestionnaire) {
                        navController.navigate(R.id.fragmentWellnessQuestionnaire, null, null)
                    }
                }
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_wellness_home


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
