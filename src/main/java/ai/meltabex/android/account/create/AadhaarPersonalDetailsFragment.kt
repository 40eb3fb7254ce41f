/*
 * Runs the personal-details step of account creation: it inflates and binds the form, attaches
 * observers and listeners, and points the binding at the activity-scoped AccountCreateViewModel.
 * Loading and form state reach the screen through PersonalDetailsLoadingObserver and
 * PersonalDetailsStateObserver. The spouse section follows spinner position 2 through
 * MaritalStatusListener and SpinnerLayoutListener. The submit button runs PersonalDetailsValidator
 * and submits only while the fragment is not busy.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import com.app.core.ui.account.AadhaarFormBinding
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone as setVisible

class AadhaarPersonalDetailsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_aadhaar_personal_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val formBinding = AadhaarFormBinding.bind(view)
        formBinding.lifecycleOwner = this
        setupToolbar(formBinding.toolbar)
        // Scoped to the activity, so this is the same instance AadhaarValidateFragment gets, and
        // the entered details outlive this fragment's view.
        val vm = ViewModelProviders.of(requireActivity()).get(AccountCreateViewModel::class.java)
        val validateForm = PersonalDetailsValidator(vm, formBinding, this)
        vm.prepare()
        observe(vm.personalDetailsState, PersonalDetailsStateObserver(vm, formBinding, this))
        // A name already held in the view model is not fetched again, for example when the user
        // comes back to this screen.
        if (vm.personalDetails.name.isNullOrBlank()) {
            vm.fetchPersonalDetails()
        }
        formBinding.spinnerMaritalStatus.onItemSelectedListener = MaritalStatusListener(formBinding, this)
        formBinding.spinnerMaritalStatus.addOnLayoutChangeListener(SpinnerLayoutListener(formBinding, this))
        // Sets the starting visibility from the view model before any spinner callback has fired.
        formBinding.maritalStatusLayout.setVisible(vm.maritalStatus == 2)
        observe(vm.loading, PersonalDetailsLoadingObserver(formBinding, this))
        formBinding.submitButton.setOnClickListener(SubmitClickListener(vm, validateForm, this))
        formBinding.viewModel = vm
    }

    /**
     * The getter is renamed to isBusyNow on the JVM so it does not clash with the inherited
     * isBusy() method it delegates to.
     */
    @get:JvmName("isBusyNow")
    val isBusy: Boolean
        get() = isBusy()

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.navigationIcon = toolbar.getDrawableImage(R.drawable.ic_arrow_back_grey)
        toolbar.setNavigationOnClickListener { navController().navigateUp() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A system back press finishes the whole activity, while the toolbar arrow only navigates
        // up; the callback is tied to this fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFinishAfterTransition()
            }
        })
    }
}
