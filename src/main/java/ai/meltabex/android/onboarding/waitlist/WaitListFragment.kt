/*
 * Runs the wait-list screen from an OnBoardingViewModel shared at activity scope. It sends
 * wait-list results to ViewModelStateObserver and errors to ErrorStateObserver, and it loads the
 * list only when no result is held yet. Both the system back press and the toolbar arrow pop the
 * navigation back stack.
 */
package ai.meltabex.android.onboarding.waitlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import app.core.shared.base.BaseFragment
import app.core.shared.signup.OnBoardingViewModel
import ai.meltabex.android.onboarding.waitlist.ErrorStateObserver
import ai.meltabex.android.onboarding.waitlist.ViewModelStateObserver
import app.core.shared.util.getDrawableImage
import app.core.shared.util.observeData

class WaitListFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_waitlist, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the fragment as lifecycle owner, the callback is active only while the fragment is
        // started. Because it is enabled from the start, it takes every back press in place of the
        // activity's default handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = popBackStack()
            }
        )
    }

    private fun popBackStack() {
        navController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProviders.of(
            requireActivity()
        ).get(OnBoardingViewModel::class.java)

        observeData(viewModel.waitListResult()) {
            it?.observe(ViewModelStateObserver(this))
        }
        observeData(viewModel.errorState()) {
            it?.observe(ErrorStateObserver(viewModel))
        }
        // The observers are registered first so the load's result reaches them. Skipping the load
        // when a value exists means a rebuilt view reuses the cached wait list.
        if (viewModel.waitListResult().value == null) {
            viewModel.loadWaitList()
        }
        // The toolbar is looked up once for each use; the icon is set before the click handler.
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .navigationIcon =
            requireView().findViewById<Toolbar>(R.id.toolbar)
                .getDrawableImage(R.drawable.ic_arrow_back_grey)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { popBackStack() }
    }
}
