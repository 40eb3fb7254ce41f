/*
 * Lets the user enter a UPI id, verify it, then claim the reward chosen earlier. One button does
 * both: while claimMode is false it calls verifyUpi, and once it is true it calls claimReward and
 * logs an analytics event. Verify, claim and error results from the fragment-scoped
 * RewardsWellnessViewModel each go to their own handler, which receives this fragment. User id,
 * chosen reward, UPI id and tab index come from the activity-scoped RewardsViewModel.
 * showClaimSuccess switches to claim mode and swaps the form for a success panel.
 */
package ai.meltabex.android.rewards.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.rewards.dialogs.ClaimInfoDialog
import ai.meltabex.android.rewards.viewmodels.RewardsViewModel
import ai.meltabex.android.rewards.viewmodels.RewardsWellnessViewModel
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.show
import ai.meltabex.android.util.showDialogForResult
import org.json.JSONObject

class RewardsClaimFragment : BaseFragment() {
    private lateinit var rewardsViewModel: RewardsViewModel
    private lateinit var rewardsWellnessViewModel: RewardsWellnessViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProviders.of(requireActivity()).get(
            RewardsViewModel::class.java
        ).apply {
            rewardsViewModel = this
        }
        // Fragment-scoped, so verify and claim results belong to this screen only, while
        // rewardsViewModel above is shared through the activity.
        rewardsWellnessViewModel = ViewModelProvider(this).get(RewardsWellnessViewModel::class.java)
        // Resize the layout when the keyboard opens
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_claim_reward,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            navController().navigateUp()
        }

        requireView().findViewById<TextView>(ViewIds.tvTitle).apply {
            isAllCaps = false
        }

        requireView().findViewById<TextView>(ViewIds.tvTitle).apply {
            text = "Rewards"
        }

        observeViewModels()

        val textWatcher = object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Empty text disables the button and labels it Claim Reward; otherwise the button is
            // enabled and labelled by mode. For example, typing the first character before
            // verification gives an enabled Verify button, and after showClaimSuccess the same
            // edit gives Claim Reward.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()){
                    requireView().findViewById<Button>(ViewIds.btClaim).enable(false)
                    requireView().findViewById<Button>(ViewIds.btClaim).setText("Claim Reward")

                }else{
                    if (!isClaimMode()){
                        requireView().findViewById<Button>(ViewIds.btClaim).setText("Verify")
                    }else{
                        requireView().findViewById<Button>(ViewIds.btClaim).setText("Claim Reward")
                    }
                    requireView().findViewById<Button>(ViewIds.btClaim).enable(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }


        }
        requireView().findViewById<Button>(ViewIds.btClaim).setOnClickListener{

            // The mode decides the action; verification sends the field text with userId, which
            // must already be set or the !! throws.
            if (!isClaimMode()) {
                rewardsWellnessViewModel.verifyUpi(
                    requireView().findViewById<EditText>(ViewIds.etUpi).text.toString(),
                    rewardsViewModel.userId!!
                )
                eventTracker().trackEvent("Rewards_Verify_Upi_Click", JSONObject().apply {})
            } else {
                // Claiming needs selectedReward to be set, and sends the current field text as the
                // UPI id.
                val selectedReward = rewardsViewModel.selectedReward!!
                rewardsWellnessViewModel.claimReward(
                    requireView().findViewById<EditText>(ViewIds.etUpi).text.toString(),
                    rewardsViewModel.userId!!,
                    selectedReward
                )
                val properties = JSONObject().apply {
                    put("Amount", rewardsViewModel.selectedReward?.amount)
                    put("RewardId", rewardsViewModel.selectedReward?.id)
                }
                // The event name follows the tab index from RewardsActivity: 0 is wellness, 1 is
                // spending and 2 is saving; any other index logs no claim event.
                if (rewardsViewModel.selectedIndex == 0) {
                    eventTracker().trackEvent("Wellness Rewards claimed", properties)
                } else if (rewardsViewModel.selectedIndex == 1) {
                    eventTracker().trackEvent("Spend reward claimed", properties)
                } else if (rewardsViewModel.selectedIndex == 2) {
                    eventTracker().trackEvent("Saving rewards claimed", properties)
                }
            }
        }
        // The button state changes only on text edits; the UPI id picked on the previous screen
        // is filled in after the watcher, so it sets the state too.
        requireView().findViewById<EditText>(ViewIds.etUpi).addTextChangedListener(textWatcher)
        requireView().findViewById<EditText>(ViewIds.etUpi).setText(rewardsViewModel.selectedUpiId)

        // group2 starts hidden here, and showClaimSuccess hides it again when the success panel
        // appears.
        requireView().findViewById<Group>(ViewIds.group2).setVisible(false)
        rewardsWellnessViewModel.loadRewards()
    }

    /**
     * Starts false, so the first click verifies; only setClaimMode changes it, and both the text
     * watcher and the click listener read it through isClaimMode.
     */
    private var claimMode = false
    fun isClaimMode() = claimMode
    fun setClaimMode(claimMode: Boolean) {
        this.claimMode = claimMode
    }

    /**
     * Each observer uses viewLifecycleOwner, so it is removed with the view; null values are
     * skipped, and every non-null value must be a Resource for the cast to succeed.
     */
    fun observeViewModels() {
        rewardsWellnessViewModel.verifyResult.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(res: Any?) {
                (res as Resource<*>?)?.handle(ClaimVerifyHandler(this@RewardsClaimFragment))
            }
        })
        rewardsWellnessViewModel.claimResult.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(res: Any?) {
                (res as Resource<*>?)?.handle(ClaimResultHandler(this@RewardsClaimFragment))
            }
        })
        rewardsWellnessViewModel.errorResult.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(res: Any?) {
                (res as Resource<*>?)?.handle(ClaimErrorHandler(this@RewardsClaimFragment))
            }
        })
    }

    /**
     * Turns on claim mode, so later edits and clicks act as claims, and replaces the form with the
     * success panel, whose Got It button pops back to rewardsHomeFragment and keeps that
     * destination on the stack.
     */
    fun showClaimSuccess() {
        setClaimMode(true)
        requireView().findViewById<Group>(ViewIds.group2).setVisible(false)
        requireView().findViewById<FrameLayout>(ViewIds.successLayout).show()

        requireView().findViewById<TextView>(ViewIds.tvStatusSuccessMessage).text = "Reward claimed"
        requireView().findViewById<TextView>(ViewIds.tvStatusSuccessDesc).text = "Your cash reward will reach your bank account shortly"
        requireView().findViewById<Button>(ViewIds.btnGotIt).text = "Got It"

        requireView().findViewById<TextView>(ViewIds.tvStatusSuccessDesc).setVisible(true)
        requireView().findViewById<Button>(ViewIds.btnGotIt).setVisible(true)


        requireView().findViewById<Button>(ViewIds.btnGotIt).setOnClickListener {
            navController().popBackStack(R.id.rewardsHomeFragment, false)
        }
        // The flag lives in the activity-scoped view model, so ClaimInfoDialog appears only after
        // the first successful claim while that view model lives. Later successes open a dialog
        // through showDialogForResult with request code 3, whose callback pops back to rewards
        // home.
        if (!rewardsViewModel.isPopupShown) {
            ClaimInfoDialog().show(parentFragmentManager, "")
            rewardsViewModel.isPopupShown = true
        } else {
            showDialogForResult(requestCode = 3) {
                navController().popBackStack(R.id.rewardsHomeFragment, false)
            }
        }

    }
}
