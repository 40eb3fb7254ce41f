/*
 * Shows an SMS-permission screen and turns its toolbar, back and button clicks into navigation or
 * updates to the activity-scoped HomeViewModel. Each clickable view gets a
 * SmsPermissionClickListener tagged with an integer code, and the listener calls back into the
 * fragment through its owner reference. The view model must be fetched in onViewCreated before any
 * click or permission result arrives, because both read the lateinit field. A permission result
 * comes back through onSmsPermissionResult, which stores the outcome and moves forward only when
 * it was granted.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.account.create.CreateAccountCompletedFragmentArgs
import ai.meltabex.android.base.BaseDataBindingFragment
import ai.meltabex.android.databinding.FragmentSmsPermissionBinding
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.util.ViewUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs

class SmsPermissionFragment : BaseDataBindingFragment<FragmentSmsPermissionBinding, ViewModel>() {
    private val _args: CreateAccountCompletedFragmentArgs by navArgs()

    override fun getLayoutResId() = R.layout.fragment_sms_permission
    override fun getViewModelClass() = ViewModel::class.java

    private lateinit var newHomeViewModel: HomeViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the permission flag and tab selection are shared with other
        // screens that use the same HomeViewModel.
        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)

        val noSmsPermissionPage = requireView().findViewById<ConstraintLayout>(R.id.noSmsPermissionPage)
        // The two panels are mutually exclusive: the intro page shows when the permission is not
        // denied, and the denied layout shows when it is.
        ViewUtils.setVisible(noSmsPermissionPage, !newHomeViewModel.isSmsPermissionDenied())

        val layoutSmsDenied = requireView().findViewById<LinearLayout>(R.id.layoutSmsPermissionDenied)
        ViewUtils.setVisible(layoutSmsDenied, newHomeViewModel.isSmsPermissionDenied())

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // Code 0 forwards to the activity's back handling, which reaches the callback registered
        // below while this view is alive.
        toolbar.setNavigationOnClickListener(SmsPermissionClickListener(0, this))

        // Back finishes the whole activity instead of popping this fragment; binding the callback
        // to viewLifecycleOwner removes it when the view is destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        (requireActivity() as ComponentActivity).onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener(SmsPermissionClickListener(1, this))

        requireView().findViewById<Button>(R.id.btnAllowSmsPermission).setOnClickListener(SmsPermissionClickListener(2, this))

        requireView().findViewById<Button>(R.id.btnGetPersonalizedRecommendations).setOnClickListener(SmsPermissionClickListener(3, this))
    }

    /**
     * Codes: 0 is toolbar back, 1 is skip, 2 is allow, 3 is personalized recommendations.
     */
    internal class SmsPermissionClickListener(private val eventType: Int, private val owner: SmsPermissionFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            when (eventType) {
                0 -> owner.requireActivity().onBackPressed()
                1 -> {
                    owner.trackSmsEvent()
                    // Skip moves on and also records the permission as not granted.
                    owner.newHomeViewModel.setSmsPermissionGranted(false)
                }
                // If the permission is already held, it just moves on; otherwise it asks for it,
                // and the answer arrives in onSmsPermissionResult.
                2 -> if (owner.hasSmsPermission()) {
                    owner.trackSmsEvent()
                } else {
                    owner.requestSmsPermission()
                }
                3 -> {
                    owner.newHomeViewModel.setPersonalizedRecommendations(true)
                    // Writes tab index 1 into the shared event so observers of the view model can
                    // switch tabs; this fragment does not navigate here.
                    owner.newHomeViewModel.selectTabEvent().value = 1
                }
                else -> throw NullPointerException()
            }
        }
    }


    /**
     * Granted moves forward and stores true; refused stores false and leaves the user on this
     * screen.
     */
    override fun onSmsPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            (activity?.application as MeltabexNeobankApplication).tracker
            trackSmsEvent()
            newHomeViewModel.setSmsPermissionGranted(true)
        } else {
            (activity?.application as MeltabexNeobankApplication).tracker
            newHomeViewModel.setSmsPermissionGranted(false)
        }
    }

    /**
     * Only navigates through the generated actionNext direction.
     */
    private fun trackSmsEvent() {
        navController().navigate(SmsPermissionFragmentDirections.actionNext())
    }
}
