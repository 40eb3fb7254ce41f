/*
 * Shows two saving paths in cards and moves the user to the next step with the chosen path. In
 * onViewCreated it asks the activity-scoped SavingPlanViewModel to load the category and the
 * paths. When the paths result succeeds, it fills the cards, and it hands the category result to
 * ResultHandler. Tapping a card passes index 0 or 1 to selectSavingPath, which navigates only once
 * savingCategory has been set. onResume pops this screen when a one-shot preference flag says a
 * plan was created.
 */
package ai.meltabex.android.saving_plan.savingpath

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.data.savingpath.SavingPathResponse
import ai.meltabex.android.home.HomeActivity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import ai.meltabex.android.base.BaseFragment as BaseLayoutFragment
import ai.meltabex.android.data.AppPreferences
import ai.meltabex.android.data.network.Resource
import app.shared.core.plan.SavingPathHelpDialog
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.shared.core.plan.path.ResultHandler
import app.shared.core.plan.path.SelectSavingPathFragmentDirections
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.showError
import org.json.JSONObject

class SelectSavingPathFragment : BaseLayoutFragment(R.layout.fragment_select_saving_path) {

    /**
     * Taken from the activity's store, so other screens of the same activity share this instance
     * and its results.
     */
    private lateinit var viewModel: SavingPlanViewModel

    // Set from outside this class once the category result arrives
    var savingCategory: SavingCategory? = null

    /**
     * Reads entries 0 and 1 by position, so the response must hold at least two paths. Entry 0
     * fills the short-term card, entry 1 fills the long-term card, and any extra entries are
     * ignored.
     */
    private fun bindSavingPaths(savingPath: SavingPathResponse) {
        requireView().findViewById<TextView>(R.id.card_title_short_term).text =
            savingPath.savingPath[0].pathName
        requireView().findViewById<TextView>(R.id.card_desc_short_term).text =
            savingPath.savingPath[0].description
        requireView().findViewById<TextView>(R.id.card_title_long_term).text =
            savingPath.savingPath[1].pathName
        requireView().findViewById<TextView>(R.id.card_desc_long_term).text =
            savingPath.savingPath[1].description
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as? HomeActivity)?.setNavigationVisible(true)
        // The flag is read and then cleared, so the pop happens once per plan creation. If the
        // flag stayed true, every later resume would pop this screen again.
        if (AppPreferences.preferences.getBoolean("plan_created", false)) {
            findNavController().popBackStack()
            AppPreferences.preferences.edit().putBoolean("plan_created", false).apply()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        viewModel.loadCategory()

        viewModel.loadSavingPaths()

        // Loading and any other status leave the cards unchanged; the success branch expects data
        // to be present.
        observe(viewModel.savingPathsResult()) {
            when (it?.status) {
                Resource.Status.SUCCESS -> bindSavingPaths(it.data!!)
                Resource.Status.ERROR -> showError(it.message.orEmpty())
                else -> {
                }
            }
        }

        observe(viewModel.categoryResult()) {
            it?.handle(ResultHandler(this))
        }

        requireView().findViewById<CardView>(R.id.card_safety).setOnClickListener {
            selectSavingPath(0)
        }

        requireView().findViewById<CardView>(R.id.card_growth).setOnClickListener {
            selectSavingPath(1)
        }

        requireView().findViewById<TextView>(R.id.text_view_help).setOnClickListener {
            SavingPathHelpDialog.show(
                parentFragmentManager,
            )
        }
    }

    private fun selectSavingPath(pathId: Int) {
        // Taps made before the category has arrived do nothing: no event is logged and no
        // navigation happens.
        savingCategory?.let {
            analyticsTracker().trackEvent(
                "Piggy bank goal selected",
                JSONObject().run {
                    // Any pathId other than 0 is reported as Growth, so the 1 sent by the growth
                    // card logs "Growth".
                    put("Scheme name", if (pathId == 0) "Safety" else "Growth")
                }
            )
            // Both dates are marked automatic here; the chosen path index and the category go
            // along as arguments.
            findNavController().navigate(
                SelectSavingPathFragmentDirections.actionSelectSavingPathFragment2(
                    isStartDateAuto = true,
                    isEndDateAuto = true,
                    savingCategory = it,
                    pathId = pathId
                )
            )
        }
    }
}
