/*
 * Hosts the wellness tab. On every resume it reads the activity-scoped HomeViewModel to choose
 * between leaving for the questionnaire, intro or submitted screen and loading review or home
 * data. The list adapter redraws whenever any of the view model's list sources emits. The view
 * model must be set in onCreate before onViewCreated and onResume use it. Reward checks are
 * observed per view and shown at most once per calendar day, and the options menu and the row
 * popup both lead back to the questionnaire.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R
import ai.meltabex.android.data.rewards.RewardCheckResponse
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.home.HomeViewModel
import app.core.common.home.wellness.WellnessAdapter
import app.core.common.home.wellness.WellnessAlgoDescriptionDialog
import app.core.common.reward.dialog.RewardDialog
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.sharedPrefs
import ai.meltabex.android.util.showDialog
import ai.meltabex.android.util.showError
import kotlinx.android.synthetic.main.fragment_wellness_2.*
import org.joda.time.Days
import org.joda.time.LocalDate
import org.json.JSONObject
import java.util.Date

class WellnessFragment :
    BaseFragment() {

    /**
     * Built once per fragment instance, so it outlives view recreation, and each new view
     * reattaches it in onViewCreated. The constructor lambda opens the row popup anchored on the
     * tapped view, and any row click goes to the wellness score screen.
     */
    val wellnessAdapter: WellnessAdapter by lazy {
        WellnessAdapter { showPopupMenu(it) }.apply {
            onItemClick = {
                navController().navigate(
                    R.id.fragmentWellnessScore,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Scoped to the activity, so its state survives this fragment's view and pause cycles; it is
     * assigned in onCreate, and any access before that throws.
     */
    lateinit var newHomeViewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_wellness_fragment, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_wellness_2, container, false)
    }

    /**
     * Returns true for every item, including ones it does not handle. For retake, the event is
     * tracked as soon as the dialog opens, and navigation happens only when the dialog callback
     * passes true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.retake_assessment -> {
                requireContext().showDialog(
                    R.layout.dialog_retake_assessment,
                    false,
                ) {
                    if (it) navController().navigate(
                            R.id.fragmentWellnessQuestionnaire,
                            null,
                            null
                        )
                }
                analyticsTracker().trackEvent("Retake assessment tapped")
            }
        }

        return true
    }

    /**
     * Routing runs on every resume, not only the first, so returning to the tab re-checks the
     * checkpoint; the screen is flagged active before routing starts.
     */
    override fun onResume() {
        super.onResume()
        analyticsTracker().trackEvent("Recipe tab tapped")
        newHomeViewModel.setWellnessScreenActive(true)
        navigateToCheckpoint()
    }

    // The tab is left (or covered): a checkpoint answering now routes nothing.
    override fun onPause() {
        super.onPause()
        newHomeViewModel.setWellnessScreenActive(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("cnrw", "navigateToCheckpoint -1")

        rvWellness.adapter = wellnessAdapter

        // Also called again in the home branch of navigateToCheckpoint.
        wellnessAdapter?.reload()
        observeViewModel()
        Log.d("cnrf", "1")
        busy = true

        requireActivity().window.apply {
            attributes.dimAmount = .9f
        }
        // The pending flag is cleared before refreshing, so the refresh runs once rather than on
        // every view recreation.
        if (sharedPrefs().isWellnessRefreshPending()) {
            sharedPrefs().setWellnessRefreshPending(false)

            newHomeViewModel.refreshWellness()
        }

        // Only Error and Reward states act, and any other Resource state is ignored. The cast
        // assumes a Reward carries a RewardCheckResponse and throws otherwise.
        newHomeViewModel.rewardCheck().observe(viewLifecycleOwner, Observer {
            when (it) {

                is Resource.Error -> {
                    showError(it.data)
                }
                is Resource.Reward -> {
                    showReward(it.data as RewardCheckResponse)
                }
            }
        })
    }

    // Picks the wellness screen to show from the saved checkpoint
    fun navigateToCheckpoint() {
        Log.d("cnrw", "navigateToCheckpoint ${newHomeViewModel.wellnessCheckpoint()}")


        // Traced outcomes: location unset or checkpoint 0 goes to the questionnaire; checkpoint -1
        // sets only shouldNavigate, which with no destination fetches the checkpoint again;
        // assessment completed with the intro unseen opens the intro, while with the intro seen
        // nothing is set and home loads; a submitted questionnaire opens the submitted screen;
        // anything else loads the review.
        var shouldNavigate = false
        var shouldShowReview = false
        var destination: Int? = null

        val _isLocationSet: Boolean = newHomeViewModel.isLocationSet()

        if (!_isLocationSet) {
            destination = R.id.fragmentWellnessQuestionnaire
            shouldNavigate = true
        } else {
            if (newHomeViewModel.wellnessCheckpoint() == 0) {
                destination = R.id.fragmentWellnessQuestionnaire
                shouldNavigate = true
            } else if (newHomeViewModel.wellnessCheckpoint() == -1) {
                shouldNavigate = true
            } else if (newHomeViewModel.isAssessmentCompleted()) {
                if (!newHomeViewModel.isWellnessScoreIntroShown()) {
                    destination = R.id.fragmentWhatIsMyWellnessScore
                    shouldNavigate = true
                }
            } else if (newHomeViewModel.isQuestionnaireSubmitted()) {
                destination = R.id.fragmentWellnessQuestionnaireSubmitted
                shouldNavigate = true
            } else {
                shouldShowReview = true
            }
        }

        // navigate returns Unit, which is non-null, so the elvis branch runs only when no
        // destination was chosen.
        destination?.run {
            findNavController().navigate(this, null, null)
        } ?: run {
            when {
                shouldShowReview -> {
                    Log.d("cnrw", "navigateToCheckpoint a")
                    newHomeViewModel.loadWellnessReview()
                }
                shouldNavigate -> {
                    Log.d("cnrw", "navigateToCheckpoint b")
                    newHomeViewModel.fetchWellnessCheckpoint()
                }
                else -> {
                    Log.d("cnrw", "navigateToCheckpoint c")
                    wellnessAdapter?.reload()
                    newHomeViewModel.loadWellnessHome()
                    Log.d("cnrw", "navigateToCheckpoint d")
                }
            }
        }

    }

    /**
     * Each source redraws the whole list when applyOn fires, and sources returned as null are
     * skipped. All observers are tied to viewLifecycleOwner, so this must run after the view
     * exists and runs again for each new view.
     */
    fun observeViewModel() {
        observe(newHomeViewModel.recipePills()) {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        }
        observe(newHomeViewModel.sessionCalendar()) {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        }
        newHomeViewModel.callPillState()?.observe(viewLifecycleOwner, Observer {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        })
        newHomeViewModel.rateProductState()?.observe(viewLifecycleOwner, Observer {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        })
        newHomeViewModel.orderState()?.observe(viewLifecycleOwner, Observer {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        })
        observe(newHomeViewModel.supplementItems()) {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        }

        newHomeViewModel.seasonalRecipes().observe(viewLifecycleOwner, Observer {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        })
        newHomeViewModel.questionnairePill()?.observe(viewLifecycleOwner, Observer {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        })

        newHomeViewModel.reports()?.observe(viewLifecycleOwner, Observer {
            it?.applyOn { wellnessAdapter.notifyDataSetChanged() }
        })
    }

    // The first reward is shown right away, later ones at most once a day
    fun showReward(
        response: RewardCheckResponse,
    ) {

        // A stored time of zero counts as never shown, so the dialog opens without the day check.
        if (response.amount > 0 && newHomeViewModel.lastRewardShownAt().toInt() == 0) {

            RewardDialog(response.amount)
                .show(parentFragmentManager, "")
            newHomeViewModel.saveRewardShownAt(System.currentTimeMillis())
            return
        }
        if (response.amount > 0) {
            val today = LocalDate.now()

            val savedDate = newHomeViewModel.lastRewardShownAt()


            // Counts whole calendar days in the device's local zone, not 24-hour spans: saved at
            // 23:00 yesterday and checked at 00:10 today gives 1 and shows; saved at 08:00 today
            // and checked at 20:00 gives 0 and skips.
            val daysDifference = Days.daysBetween(LocalDate.fromDateFields(Date(savedDate)), today).days
            if (daysDifference >= 1) {


                RewardDialog(response.amount)
                    .show(parentFragmentManager, "")

                newHomeViewModel.saveRewardShownAt(System.currentTimeMillis())

            }
        }
    }


    /**
     * Popup for a list row. Retake tracks the click, opens the questionnaire and reports the item
     * handled; how-it-works tracks the click and opens the description dialog but returns false.
     */
    fun showPopupMenu(view: View) {
        // Create a PopupMenu and inflate the menu
        val popupMenu = PopupMenu(view.context, view)
        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.wellness_popup_menu, popupMenu.menu)

        // Set the click listener for menu items
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                when (menuItem.getItemId()) {
                    R.id.retake -> {

                        analyticsTracker()
                            .trackEvent("Retake Assessment Clicked", JSONObject())

                        navController().navigate(
                            R.id.fragmentWellnessQuestionnaire,
                            null,
                            null
                        )

                        return true
                    }

                    R.id.how_work -> {

                        analyticsTracker()
                            .trackEvent("How does Wellness work clicked", JSONObject())
                        WellnessAlgoDescriptionDialog.show(activity)
                        return false
                    }

                    else -> return false
                }
            }
        })
        popupMenu.setOnDismissListener(object : PopupMenu.OnDismissListener {
            override fun onDismiss(menu: PopupMenu) {
                // Rebinds the first row after any dismissal, whether or not an item was picked.
                wellnessAdapter?.notifyItemChanged(0)
            }
        })
        // Show the popup menu
        popupMenu.show()
    }

    /**
     * Puts both values into the query string exactly as passed.
     */
    fun buildRewardsUrl(userId: String, hash: String): String {
        return "https://rewards.example/wellnessrewards/rewards.html?userId=$userId&hash=$hash"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
