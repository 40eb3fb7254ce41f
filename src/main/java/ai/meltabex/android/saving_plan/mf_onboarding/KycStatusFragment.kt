/*
 * Shows the mutual-fund KYC status screen and sends the user to the next onboarding step. The
 * fragment observes KYC status and mutual-fund lists from an activity-scoped SavingPlanViewModel
 * through result-handler objects. showMutualFundStatus picks the MUTUAL_FUNDS entry and switches
 * the shared layout into a folio, draft, pending, rejected or agency-down state. From the draft
 * state, video KYC is reached only once every permission in requiredPermissions is granted, either
 * at once or through the permission callback. navController is set in onViewCreated before
 * observers or click handlers use it.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import ai.meltabex.android.R
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.InvestmentResponse
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.adapter.ReasonsAdapter
import ai.meltabex.android.util.addBackPressedCallback
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setImage
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showToast
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import kotlinx.android.synthetic.main.fragment_kyc_status.*
import org.json.JSONObject

class KycStatusFragment : BaseFragment() {
    /**
     * Obtained in onCreate from the activity's store, so it is the same instance that other
     * fragments of this activity get.
     */
    private lateinit var savingPlanViewModel: SavingPlanViewModel

    private val _args by navArgs<KycStatusFragmentArgs>()

    /**
     * All six must be granted before video KYC; hasAllPermissions checks each one separately.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    companion object {
        // Ties the request made in hasAllPermissions to its result in onRequestPermissionsResult.
        private const val REQUEST_CODE_PERMISSION = 107
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // When opened from home, back press closes the whole activity rather than popping the
        // navigation stack; the back arrow in onViewCreated follows the same rule.
        if (_args.fromHome)
            requireActivity().onBackPressedDispatcher.addBackPressedCallback(this) {
                requireActivity().supportFinishAfterTransition()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kyc_status, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION) {
            val deniedCount = grantResults.count { it == PackageManager.PERMISSION_DENIED }
            // An empty grantResults array, which Android returns when the request is interrupted,
            // counts as a denial, so the toast shows even though zero entries were denied.
            if (grantResults.isNotEmpty() && deniedCount == 0) {
                proceedToVideoKyc()
            } else {
                showToast("All permissions are needed")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from video KYC or from the permission settings asks
        // the view model to refresh the data that the observers render.
        savingPlanViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before observeViewModel, because results handled there can lead to click listeners
        // that navigate with navController.
        navController = findNavController()
        observeViewModel()
        ivBack.setOnClickListener {
            if (_args.fromHome)
                requireActivity().supportFinishAfterTransition()
            else
                navController.navigateUp()
        }
        tvTitle.text = "KYC STATUS"
    }

    private fun hasAllPermissions(): Boolean {
        // Collects only permissions not yet granted, so the system dialog asks just for those;
        // with all six granted, nothing is requested and true is returned.
        val deniedPermissions = ArrayList<String>()
        requiredPermissions.forEach {
            if (ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED)
                deniedPermissions.add(it)
        }
        if (deniedPermissions.isNotEmpty())
            // The method returns false right after requesting, and navigation then happens later
            // in onRequestPermissionsResult if the user grants everything.
            requestPermissions(deniedPermissions.toTypedArray(), REQUEST_CODE_PERMISSION)
        return deniedPermissions.isEmpty()
    }

    fun proceedToVideoKyc() {
        navController.navigate(KycDirections.toVideoKyc())
        (navigator.eventTracker as AnalyticsTracker).track("MF - Proceed to Video KYC", JSONObject())
    }

    fun observeViewModel() {
        // Null emissions are ignored; non-null results are observed with handler objects that
        // receive this fragment.
        observe(savingPlanViewModel.getKycStatus()) { it?.observe(KycStatusResultHandler(this)) }
        observe(savingPlanViewModel.mutualFunds) { it?.observe(MutualFundsResultHandler(this)) }
    }

    fun showMutualFundStatus(mutualFunds: List<InvestmentResponse>) {
        // Only the first entry of type MUTUAL_FUNDS is used; if there is none, the screen is left
        // unchanged.
        val mf = mutualFunds.find { it.type == "MUTUAL_FUNDS" }
        if (mf != null) {
            when {
                mf.kycStatus == "1" -> {
                    tvTiitle.text = "You are all set..."
                    ivKycStatus.setImage(R.drawable.kyc_success)
                    tvSubTitle.text = "We have received your KYC details from the KYC provider.\n\nNext step is folio creation. Think of a folio as an account to keep your savings secure."
                    tvPan.text = mf.pan
                    btnNext.text = "Proceed to folio creation"
                    btnNext.setOnClickListener(FolioClickHandler(this))
                    groupPan.setVisible(false)
                    group.setVisible(true)
                    pendingLayout.setVisible(false)
                }
                mf.kycStatus == "4" -> {
                    // Without kycInfo there is no reference id to store, so the user is sent to
                    // the destination returned by the view model's getDirections.
                    if (mf.kycInfo == null) {
                        showToast("There seems to be some issue. Please come back later")
                        navigator.navigate(savingPlanViewModel.getDirections())
                        return
                    }
                    // Stored before a state is chosen, so actions started from any of the states
                    // below can use the reference.
                    savingPlanViewModel.setKycReference(mf.kycInfo.id)
                    group.setVisible(true)
                    pendingLayout.setVisible(false)
                    rejectLayout.setVisible(false)
                    btnNext.setVisible(true)
                    // ACCEPTED is resolved by subStatus: DRAFT reuses the draft screen and SUCCESS
                    // reuses the pending screen.
                    when {
                        mf.kycInfo.status == "DRAFT" -> showDraftState(mf)
                        mf.kycInfo.status == "PENDING" -> showPendingState(mf)
                        mf.kycInfo.status == "REJECTED" -> showRejectedState(mf)
                        mf.kycInfo.status == "ACCEPTED" -> when {
                            mf.kycInfo.subStatus == "DRAFT" -> showDraftState(mf)
                            mf.kycInfo.subStatus == "SUCCESS" -> showPendingState(mf)
                            mf.kycInfo.subStatus == "FAILURE" -> {
                            }
                        }
                    }
                }
                // Hides the main group and shows pendingLayout instead, and its button finishes
                // the activity rather than navigating.
                mf.kycStatus == "2" || mf.kycStatus == "3" -> {
                    group.setVisible(false)
                    pendingLayout.setVisible(true)
                    tvStatusMessage.text = "KYC Registration Agency is down"
                    tvStatusMessageDescription.text = "We need to try again in sometime"
                    btnGotItPennding.text = "Go to Savings tab"
                    btnGotItPennding.setOnClickListener {
                        activity?.finish()
                    }
                }
            }
        }
    }

    fun showPendingState(mf: InvestmentResponse) {
        tvTiitle.text = "Your KYC application is being processed."
        ivKycStatus.setImage(R.drawable.kyc_pending)
        tvSubTitle.text = "We will notify you when there’s an update."
        tvPan.text = mf.pan
        btnNext.text = "Go back to Savings tab"
        btnNext.setOnClickListener {
            val intent = Intent(activity, HomeActivity::class.java)
            // NEW_TASK together with CLEAR_TASK replaces the whole back stack with a fresh
            // HomeActivity, and the deepLinking extra names the screen to open there.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("deepLinking", "active_saving_plans")
            startActivity(intent)
            activity?.finish()
        }
        groupPan.setVisible(false)
    }

    fun showRejectedState(mf: InvestmentResponse) {
        group.setVisible(false)
        groupPan.setVisible(false)
        // Logs an analytics event, then hands the retry to the view model.
        bt1.setOnClickListener {
            (navigator.eventTracker as AnalyticsTracker).track("MF - KYC appl. 'try again'", JSONObject())
            savingPlanViewModel.retryKycApplication()
        }
        bt2.setOnClickListener {
            activity?.finish()
        }
        btnNext.setVisible(false)
        rejectLayout.setVisible(true)
        // When reasons is null, the reason title and list are hidden rather than showing an empty
        // list.
        if (mf.kycInfo?.reasons != null) {
            val adapter = ReasonsAdapter()
            adapter.setItems(mf.kycInfo.reasons)
            rvReasons.adapter = adapter
        } else {
            tvReason.setVisible(false)
            rvReasons.setVisible(false)
        }
    }

    fun showDraftState(mf: InvestmentResponse) {
        tvTiitle.text = "Let's complete your KYC"
        ivKycStatus.setImage(R.drawable.kyc_draft)
        tvSubTitle.text = "You need to be KYC ready to deposit money in Mutual Funds. Worry not! We got you covered. You can complete your Video KYC in under 10 minutes."
        tvPan.text = mf.pan
        btnNext.text = "Proceed to video KYC"
        btnNext.setOnClickListener {
            // If any permission is missing, this click only triggers the permission request.
            if (hasAllPermissions())
                proceedToVideoKyc()
        }
        groupPan.setVisible(true)
    }
}
