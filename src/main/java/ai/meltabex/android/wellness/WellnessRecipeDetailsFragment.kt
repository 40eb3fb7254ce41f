/*
 * Shows one wellness recipe passed in the fragment arguments: its details, numbered what's-next
 * steps and a list of blogs. Its action button either requests a saving plan or jumps to the
 * summary screen with a deep link. The recipe is read in onActivityCreated before any listener or
 * binding uses it, so every later step depends on that argument being present. Plan requests go
 * through the shared view model, whose plan-creation state is observed here by a RecipeObserver
 * given this fragment.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import app.shared.core.base.BaseBindingFragment
import app.shared.core.data.wellness.WellnessRecipe
import app.shared.core.data.wellness.WellnessSelection
import app.shared.core.databinding.FragmentWellnessRecipeDetailsBinding
import app.shared.core.databinding.ItemWhatsNextBinding
import ai.meltabex.android.util.ViewUtils
import app.lib.core.wellness.RecipeObserver
import app.lib.core.wellness.WellnessBlogsAdapter
import com.app.core.wellness.WellnessHomeViewModel

class WellnessRecipeDetailsFragment : BaseBindingFragment<FragmentWellnessRecipeDetailsBinding, WellnessHomeViewModel>() {

    /**
     * Set once in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recipe : WellnessRecipe

    /**
     * The blog adapter is created on first use, which is when its click handler is set in
     * onActivityCreated.
     */
    private val adapterDelegate = lazy { WellnessBlogsAdapter() }
    private val adapter by adapterDelegate

    /**
     * Holds the deep-link name of the plan last requested and stays empty until a request is
     * actually sent; nothing here clears it.
     */
    var pendingPlanName: String = ""

    override fun layoutId(): Int {
        return R.layout.fragment_wellness_recipe_details
    }

    override fun viewModelClass(): Class<WellnessHomeViewModel> {
        return WellnessHomeViewModel::class.java
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A missing argument becomes an IllegalArgumentException, and an argument of another type
        // fails the cast with a ClassCastException.
        recipe = (arguments?.getSerializable("key_wellness_recipe")) as WellnessRecipe?
                ?: throw IllegalArgumentException("Recipe Not Found")

        adapter.onItemClick = { _, item, _ ->
            eventTracker.trackRecipeBlogClick(recipe.name, item.url)
            navController().navigate(R.id.fragmentBlogView, androidx.core.os.bundleOf("key_url" to item.url), null)
        }

        binding.btnRecipeAction.setOnClickListener {

            eventTracker.trackRecipeActionClick(recipe.name, recipe.hasSecondaryAction)

            WellnessSelection.selectedRecipeName = recipe.name

            // The secondary action wins whenever the recipe has one, so only its deep link is
            // acted on.
            val action = if (recipe.hasSecondaryAction) recipe.secondaryAction.deepLink else recipe.primaryAction.deepLink

            // Saving plans are created from here; every other action is handed to the summary screen as a deep link
            if(action == "create_emergency_plan" || action == "create_custom_saving_plan"){
                val tracker = (activity?.application as MeltabexNeobankApplication).tracker as ai.meltabex.android.analytics.AnalyticsTracker
                val properties = JSONObject()
                properties.put("navigation", "saving tab")
                tracker.trackEvent("SP initiate", properties)
                val params = Bundle()
                params.putString("navigation", "saving tab")
                tracker.logBundleEvent("SP initiate", params)
                // With no view model nothing happens after the events are logged, and a plan
                // already in progress blocks a second request with a toast.
                viewModel?.let {
                    if (it.isPlanInProgress()) ViewUtils.showToast(this, "Creation of your current plan is processing.You can create new plan once it is complete.")
                    else {
                        pendingPlanName = action
                        viewModel?.requestPlanCreation()
                    }
                }
                // Returning here keeps saving-plan actions from also reaching the summary
                // navigation below.
                return@setOnClickListener
            }

            viewModel?.let {
                // Only the saving-plan screen link is held back by a running plan; any other link
                // navigates.
                if (action == "create_saving_plan_screen" && it.isPlanInProgress()) {
                    ViewUtils.showToast(this, "Creation of your current plan is processing.You can create new plan once it is complete.")
                } else {
                    // This screen is popped before the summary is opened, and the action is then
                    // stored on the activity intent under deepLinking.
                    navController().popBackStack()
                    navController().navigate(R.id.navSummary, null, null)
                    (requireContext() as AppCompatActivity).intent.putExtra("deepLinking", action)
                }
            }
        }

        with(binding){

            rvLearnMoreBlogs.adapter = adapter

            setRecipe(this@WellnessRecipeDetailsFragment.recipe)

            this@WellnessRecipeDetailsFragment.recipe.whatsNext.withIndex().forEach { (index, s) ->
                val itemBinding = ItemWhatsNextBinding.inflate(layoutInflater)
                // Steps are numbered from 1, so the first entry of whatsNext is shown as 1.
                itemBinding.tvNumber.text = (index +1).toString()
                itemBinding.tvWhatsNext.text = s
                llWhatsNext.addView(itemBinding.root)
            }
        }

        adapter.setItems(recipe.blogs)

        // Observing with viewLifecycleOwner stops delivery once this view is destroyed.
        viewModel?.planCreationState()?.observe(viewLifecycleOwner, RecipeObserver(this))

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
