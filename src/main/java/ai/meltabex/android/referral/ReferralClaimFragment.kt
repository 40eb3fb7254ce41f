/*
 * Collects a UPI ID and claims a referral cash reward in two stages on one button. First the typed
 * ID is sent to ReferralClaimViewModel for verification. Once the fragment is marked verified
 * through setVerified, the button instead sends a claim with the ID and the amount from the
 * navigation arguments. Every edit of the field clears the verified flag, and the button label and
 * enabled state follow the text. Results from both calls arrive through observed streams and go to
 * VerifyResultCallback and ClaimResultCallback; showSuccess swaps the form for a success panel
 * that returns to the invite-friends screen.
 */
package ai.meltabex.android.referral

import ai.meltabex.android.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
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
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import ai.meltabex.android.base.BaseFragment
import app.core.common.referral.ClaimResultCallback
import app.core.common.referral.ReferralClaimViewModel
import app.core.common.referral.VerifyResultCallback
import ai.meltabex.android.util.hostActivity
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.show
import ai.meltabex.android.util.startCountdown
import org.json.JSONObject

class ReferralClaimFragment : BaseFragment() {


    private lateinit var referralClaimViewModel: ReferralClaimViewModel
    /**
     * Whether the current UPI text has passed verification; it decides whether the button verifies
     * or claims, and onTextChanged resets it to false on every edit.
     */
    private var verified: Boolean = false
    /**
     * Bundle.getDouble yields 0.0 when "key_amount" is absent, so this becomes null only if the
     * fragment was opened with no arguments at all.
     */
    private var amount: Double? = 0.00
    private var upi: String? = null

    /**
     * Nested rather than inner, so it is given the fragment explicitly; action 0 navigates up,
     * action 1 drives the verify-or-claim button, and any other code throws.
     */
    class ClaimClickListener(private val action:Int, private val fragment: ReferralClaimFragment): View.OnClickListener{
        override fun onClick(v: View?) {
            when(action){
                0 -> getNavController(fragment).navigateUp()
                1 ->{
                    // Both branches read the field at click time, so the ID sent is whatever is
                    // typed now, not the prefilled value.
                    if(!fragment.isVerified()){
                        fragment.referralClaimViewModel.verifyUpi(fragment.requireView().findViewById<EditText>(R.id.etUpi).text.toString())
                    }else{
                        fragment.eventTracker().trackEvent("Referral_reward_claim_button_click", JSONObject())
                        // The amount is asserted non-null here, so a claim from a fragment opened
                        // without arguments throws.
                        fragment.referralClaimViewModel.claimReward(fragment.requireView().findViewById<EditText>(R.id.etUpi).text.toString(),fragment.getAmount()!!)
                    }
                }
                else -> throw  NullPointerException()
            }
        }
    }

    fun setVerified(verified: Boolean) {
        this.verified=verified
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so verification and claim state are cleared when this fragment
        // is finally destroyed.
        referralClaimViewModel = ViewModelProvider(this).get(ReferralClaimViewModel::class.java)


        // Resizes the window for the soft keyboard so the layout shrinks instead of being covered
        // while the UPI ID is typed.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_claim_reward, container, false)
    }

    override fun onResume() {
        super.onResume()
        setAppBarVisible(true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navController = findNavController()

        // back button navigates up
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(ClaimClickListener(0,this))

        // setup appbar
        requireView().findViewById<TextView>(R.id.tvTitle).isAllCaps = false
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Rewards"

        amount = arguments?.getDouble("key_amount")
        upi = arguments?.getString("key_upi")

        Log.d("cnrcc",amount.toString()+" hi")
        Log.d("cnrcc",upi.toString() + upi.toString() +" hi")

        // observe fields from view model
        observeViewModel()

        val   textwatcher =object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any edit invalidates an earlier verification. Example: after an ID is verified,
            // typing one more character sets verified to false, the label falls back to "Verify"
            // and the next click verifies again instead of claiming.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setVerified(false)
                if (s.toString().isEmpty()) {
                        requireView().findViewById<Button>(R.id.btClaim).enable(false)

                        requireView().findViewById<Button>(R.id.btClaim).text = "Claim Reward"
                    }
                    else {
                    // Because setVerified(false) ran just above, this check is false here and the
                    // label becomes "Verify".
                    if (!isVerified())
                        requireView().findViewById<Button>(R.id.btClaim).text="Verify"
                    else
                        requireView().findViewById<Button>(R.id.btClaim).text="Claim Reward"

                        requireView().findViewById<Button>(R.id.btClaim).enable(true)
                    }
            }

        }

        // claim btn onClick listener
        requireView().findViewById<Button>(R.id.btClaim).setOnClickListener(ClaimClickListener(1, this))
        // The watcher is attached before setText below, so prefilling the field runs it too: a
        // passed ID leaves an enabled "Verify" button, while an empty one leaves the button
        // disabled.
        requireView().findViewById<EditText>(R.id.etUpi).addTextChangedListener(textwatcher)

        requireView().findViewById<EditText>(R.id.etUpi).setText(upi)

        // Starting state: group2 shown and group3 hidden; showSuccess later hides group2.
        requireView().findViewById<Group>(R.id.group2).setVisible(true)
        requireView().findViewById<Group>(R.id.group3).setVisible(false)




    }

    override fun onDestroyView() {
        super.onDestroyView()
    }




    fun getAmount(): Double? {
        return amount
    }

    private fun observeViewModel() {
        // Both observers are tied to the view lifecycle, so they stop at onDestroyView and are
        // registered again with each new view; null results are ignored.
        referralClaimViewModel.verifyResult().observe(viewLifecycleOwner, Observer { result ->
            result?.run {
                handle(VerifyResultCallback(this@ReferralClaimFragment))
            }
        })




        referralClaimViewModel.claimResult().observe(viewLifecycleOwner, Observer { result ->
            result?.run {
                handle(ClaimResultCallback(this@ReferralClaimFragment))
            }
        })
    }

    fun showSuccess() {
        // Records on the host activity that the reward was claimed before the form is swapped for
        // the success panel.
        hostActivity().setRewardClaimed(true)
        requireView().findViewById<Group>(R.id.group2).setVisible(false)
        requireView().findViewById<FrameLayout>(R.id.successLayout).show()

        requireView().findViewById<TextView>(R.id.tvStatusSuccessMessage).text =
            "Reward claimed"
        requireView().findViewById<TextView>(R.id.tvStatusSuccessDesc).text =
            "Your cash reward will reach your bank account shortly"
        requireView().findViewById<Button>(R.id.btnGotIt).text = "Got It"


        // show the description and the button
        requireView().findViewById<TextView>(R.id.tvStatusSuccessDesc).setVisible(true)
        requireView().findViewById<Button>(R.id.btnGotIt).setVisible(true)
        // onclick - pop back to the invite friends screen
        requireView().findViewById<Button>(R.id.btnGotIt).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Pops back to fragmentInviteFriends and keeps that destination on the stack,
                // since inclusive is false.
                getNavController(this@ReferralClaimFragment).popBackStack(R.id.fragmentInviteFriends, false)
            }
        })
        // Pops to the same destination as the Got It button, so the screen is left either on a tap
        // or when the countdown of 3 ends.
        startCountdown(3) {
            getNavController(this).popBackStack(R.id.fragmentInviteFriends, false)
        }
    }

    // get nav controller
    companion object{
        fun getNavController(fragment: ReferralClaimFragment):NavController
        {
            return fragment.navController()
        }
    }


    fun isVerified(): Boolean {
       return verified
    }
}
