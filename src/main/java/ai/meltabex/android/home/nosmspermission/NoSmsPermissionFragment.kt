/*
 * Asks the user for SMS permission and acts on the answer. On view creation it shares the
 * activity's HomeViewModel, shows the skip button only when skipping is allowed, starts a
 * permission check and attaches observers for permission state and errors. The result comes back
 * through onSmsPermissionResult, which either reads SMS and navigates up, or records the refusal
 * and may offer a second chance through a dialog.
 */
package ai.meltabex.android.home.nosmspermission

import ai.meltabex.android.R
import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseDataBindingFragment
import core.app.common.databinding.FragmentNoSmsPermissionBinding
import ai.meltabex.android.home.HomeViewModel
import core.app.common.home.nosmspermission.ErrorObserver
import core.app.common.home.nosmspermission.PermissionObserver
import app.core.main.sms.SmsReader
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone
import ai.meltabex.android.util.showDialog

class NoSmsPermissionFragment : BaseDataBindingFragment<FragmentNoSmsPermissionBinding, HomeViewModel>() {
	private lateinit var homeViewModel: HomeViewModel

	override fun getLayoutResId() = R.layout.fragment_no_sms_permission

	override fun getViewModelClass() = HomeViewModel::class.java

	/**
	 * homeViewModel is assigned in onViewCreated, which the fragment lifecycle runs before
	 * onResume, so the lateinit property is set by this point.
	 */
	override fun onResume() {
		super.onResume()
		homeViewModel.refreshOnResume()
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)

		// Scoping to the activity gives this fragment the same HomeViewModel instance as the
		// activity's other fragments.
		homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)

		binding.btnDoItLater.visibleOrGone(homeViewModel.isSkipAllowed())
		setSkipAllowed(homeViewModel.isSkipAllowed())

		binding.btnEnable.setOnClickListener {
			requestSmsPermission()
		}

		binding.btnDoItLater.setOnClickListener {
			showGiveAChanceDialog()
		}

		homeViewModel.checkSmsPermission()
		observe(homeViewModel.permissionState(), PermissionObserver(this))
		observe(homeViewModel.errors(), ErrorObserver(this))
	}

	/**
	 * On a grant, SMS is read only when the view model's query is non-empty, then the event and
	 * flag are recorded and the screen pops back. On a refusal, SMS is turned off in the session
	 * and the flag is cleared.
	 */
	override fun onSmsPermissionResult(
		isGranted: Boolean
	) {
		if (isGranted) {
			if (homeViewModel.smsReadQuery().isNotEmpty()) {
				SmsReader.read(requireContext(), homeViewModel.smsReadQuery())
			}
			homeViewModel.trackEvent("SMS Read Permission - Yes")
			homeViewModel.setSmsPermissionGranted(true)
			navController().navigateUp()
		} else {
			homeViewModel.trackEvent("SMS Read Permission - No")
			session().setSmsEnabled(false)
			homeViewModel.setSmsPermissionGranted(false)
			// The rationale check is true only while the system would still show the prompt, so
			// the second-chance dialog is skipped after a permanent refusal and the user stays on
			// this screen.
			if (
				shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)
				||
				shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)
			) {
				showGiveAChanceDialog()
			}
		}
	}

	/**
	 * The dialog callback's true retries the permission request; false marks the permission as
	 * skipped and moves to smsPermissionFragment1.
	 */
	private fun showGiveAChanceDialog() {
		requireContext().showDialog(R.layout.dialog_give_a_chance) {
			if (it) {
				requestSmsPermission()
			} else {
				homeViewModel.setSmsPermissionSkipped(true)
				navController().navigate(R.id.smsPermissionFragment1, null, null)
			}
		}
	}
}
