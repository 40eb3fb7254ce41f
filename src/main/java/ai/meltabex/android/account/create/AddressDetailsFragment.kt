/*
 * Collects a permanent address and, unless a checkbox marks it as the same, a separate
 * communication address for account creation. All form state lives in an AccountCreateViewModel
 * scoped to the activity, so it is shared with the flow's other screens. onViewCreated binds the
 * layout, loads lookup data if none is present yet, and wires the state and city dropdowns to
 * report selected positions to the view model. Next runs AddressValidator and submits only when
 * every check passes. Address results reach AddressStateObserver, which passes each non-null
 * Resource to AddressDetailsResultHandler.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.view.View.OnClickListener
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.common.Validators
import ai.meltabex.android.data.network.Resource
import app.core.main.ui.AddressDetailsBinding
import app.core.main.ui.account.AddressDetailsResultHandler
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.util.getDrawableImage

class AddressDetailsFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the fragment is the lifecycle owner, the callback is removed when the fragment
        // is destroyed. System Back finishes the whole activity, while the toolbar arrow only
        // navigates up.
        requireActivity().onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back leaves the flow by finishing the hosting activity
                    requireActivity().supportFinishAfterTransition()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_address_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = AddressDetailsBinding.bind(view)
        binding.lifecycleOwner = this

        // toolbar
        binding.toolbar.navigationIcon = binding.toolbar.getDrawableImage(R.drawable.ic_arrow_back_grey)
        binding.toolbar.setNavigationOnClickListener { navController().navigateUp() }

        // Activity scope means values typed on earlier screens of the flow are still in this
        // instance.
        val viewModel = ViewModelProviders.of(requireActivity()).get(AccountCreateViewModel::class.java)
        val validator = AddressDetailsFragment.AddressValidator(viewModel, binding, this)

        // Lookup data is fetched only while the current value is null or blank, so coming back to
        // this screen after a load does not refetch.
        if (viewModel.lookupData().current().isNullOrBlank()) viewModel.loadLookupData()

        ViewUtils.observe(this, viewModel.addressResult(), AddressStateObserver(viewModel, binding, this))

        binding.actvPermState.apply {
            // Code 0 routes clicks to onStateSelected and code 1 to onCitySelected, each with the
            // clicked position.
            onItemClickListener = AddressDetailsFragment.DropdownItemClickListener(
                code = 0,
                viewModel = viewModel
            )
            setAdapter(viewModel.stateAdapter())
        }
        binding.actvPermCity.apply {
            onItemClickListener = AddressDetailsFragment.DropdownItemClickListener(
                code = 1,
                viewModel = viewModel
            )
            setAdapter(viewModel.cityAdapter())
        }

        // Submission is gated by the validator, so submitAddress is never called with a failing
        // form.
        binding.btnNext.setOnClickListener(SubmitClickListener(viewModel, validator))

        binding.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SubmitClickListener(
        private val viewModel: AccountCreateViewModel,
        private val validator: AddressValidator
    ) : OnClickListener {
        override fun onClick(view: View) {
            if (validator.validate()) viewModel.submitAddress()
        }
    }

    class DropdownItemClickListener(
        private val code: Int,
        private val viewModel: AccountCreateViewModel
    ) : AdapterView.OnItemClickListener {
        /**
         * The position i is passed as-is. For example, tapping the third entry of the state list
         * calls onStateSelected(2). Any code other than 0 or 1 throws on the first click.
         */
        override fun onItemClick(view: AdapterView<*>?, v: View?, i: Int, id: Long) {
            when (code) {
                0 -> viewModel.onStateSelected(i)
                1 -> viewModel.onCitySelected(i)
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Implements () -> Boolean as well, so invoking the validator as a function runs validate().
     */
    class AddressValidator(
        private val viewModel: AccountCreateViewModel,
        private val binding: AddressDetailsBinding,
        fragment: AddressDetailsFragment
    ) : () -> Boolean {
        override fun invoke() = validate()

        /**
         * Every check runs without an early return, so all bad fields show an error at once. A null
         * or empty field value counts as missing.
         */
        fun validate(): Boolean {
            var valid = true

            if (viewModel.addressForm().permanentAddress().isNullOrEmpty()) {
                ViewUtils.showError(binding.etPermAddress, R.string.error_required)
                valid = false
            }
            // An empty pin code gets only the required error. A non-empty one is then matched
            // against the pin-code pattern, so the field shows at most one of the two errors.
            if (viewModel.addressForm().permanentPinCode().isNullOrEmpty()) {
                ViewUtils.showError(binding.etPermPinCode, R.string.error_required)
                valid = false
            } else if (viewModel.addressForm().permanentPinCode()?.let {
                    !Validators.DateValidator.pinCode().matches(it)
                } == true) {
                ViewUtils.showError(binding.etPermPinCode, R.string.error_invalid_pin_code)
                valid = false
            }
            // Permanent city and state errors are shown on the dropdown views themselves.
            if (viewModel.addressForm().permanentCity().isNullOrEmpty()) {
                ViewUtils.showError(binding.actvPermCity, R.string.error_required)
                valid = false
            }
            if (viewModel.addressForm().permanentState().isNullOrEmpty()) {
                ViewUtils.showError(binding.actvPermState, R.string.error_required)
                valid = false
            }
            // When the checkbox is checked, every communication field is skipped, whatever it
            // contains.
            if (!binding.cbIsCommAddrSameAsPermAddr.isChecked) {
                if (viewModel.addressForm().communicationAddress().isNullOrEmpty()) {
                    ViewUtils.showError(binding.etCommAddress, R.string.error_required)
                    valid = false
                }
                if (viewModel.addressForm().communicationPinCode().isNullOrEmpty()) {
                    ViewUtils.showError(binding.etCommPinCode, R.string.error_required)
                    valid = false
                } else if (viewModel.addressForm().communicationPinCode()?.let {
                        !Validators.DateValidator.pinCode().matches(it)
                    } == true) {
                    ViewUtils.showError(binding.etCommPinCode, R.string.error_invalid_pin_code)
                    valid = false
                }
                // Communication city and state errors go to etCommCity and etCommState, not to the
                // permanent-address dropdowns.
                if (viewModel.addressForm().communicationCity().isNullOrEmpty()) {
                    ViewUtils.showError(binding.etCommCity, R.string.error_required)
                    valid = false
                }
                if (viewModel.addressForm().communicationState().isNullOrEmpty()) {
                    ViewUtils.showError(binding.etCommState, R.string.error_required)
                    valid = false
                }
            }

            return valid
        }
    }

    class AddressStateObserver(
        val viewModel: AccountCreateViewModel,
        binding: AddressDetailsBinding,
        val fragment: AddressDetailsFragment
    ) : (Resource<*>?) -> Unit {
        override fun invoke(resource: Resource<*>?) {
            // A null resource is ignored. Otherwise the handler receives this observer and can
            // reach viewModel and fragment through it.
            resource?.handle(AddressDetailsResultHandler(this))
        }
    }
}
