/*
 * Shows the wellness score as a gradient progress ring and a number that count up together once
 * the score is shown. The view model is taken from the activity, so its score state is shared with
 * other fragments of that activity. Loading is requested right after, and every non-null result is
 * handed to a WellnessScoreObserver built on this fragment. The fragment also turns on the
 * activity's action icon and makes a click on it launch HomeActivity.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import ai.meltabex.android.home.HomeActivity
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import shared.app.core.databinding.FragmentWellnessScore2Binding
import shared.app.core.util.ViewUtils
import shared.app.core.wellness.WellnessHomeViewModel
import shared.app.core.wellness.WellnessScoreObserver

class WellnessScoreFragment2 : Fragment(R.layout.fragment_wellness_score2) {

    /**
     * Bound in onViewCreated, so showScore must not run before the view exists.
     */
    private lateinit var binding: FragmentWellnessScore2Binding
    private lateinit var viewModel: WellnessHomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val act = (requireActivity() as HomeActivity)
        act.setActionIconVisible(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWellnessScore2Binding.bind(view)

        with(binding) {
            wellnessProgress.setProgressGradient(
                Color.parseColor("#f77c70"),
                Color.parseColor("#f0cc31"),
                Color.parseColor("#31c472"));
        }

        // Scoping to the activity means this fragment reuses the same WellnessHomeViewModel
        // instance as other fragments of that activity.
        viewModel = ViewModelProviders.of(requireActivity())
            .get(WellnessHomeViewModel::class.java)

        viewModel.loadWellnessScore()

        viewModel.wellnessScoreState().observe(viewLifecycleOwner, Observer {

            // Null values from the state are skipped rather than handled.
            it?.let { resource ->
                resource.handle(WellnessScoreObserver(this))
            }
        })

        binding.btnWhatIsMyScore.setOnClickListener {
            ViewUtils.findNavController(this).navigate(R.id.fragmentWhatIsMyWellnessScore, null, null)
        }


        (requireActivity() as HomeActivity).setOnActionIconClick {
            HomeActivity.Launcher.launch(requireActivity())
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showScore(wellnessScoreResponse: WellnessScoreResponse) {
        // Set to the final score at once, then overwritten by the animator, whose first frames
        // start again from 0.
        binding.wellnessProgress.progress = wellnessScoreResponse.wellnessScore

        // The counter runs up from 0 to the score over 1000 ms, and progress follows it, so a
        // score of 65 ends at 65.
        val valueAnimator = ValueAnimator.ofInt(0, wellnessScoreResponse.wellnessScore)
        valueAnimator.duration = 1000

        // The maximum is shown as given, with no check against the score.
        binding.tvOutOf.text = wellnessScoreResponse.maxScore

        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            binding.wellnessProgress.progress = value
            binding.tvWellnessScore.text = value.toString()
        }
        valueAnimator.start()
    }

}
