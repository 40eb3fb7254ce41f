package app.core.main.ui

import ai.meltabex.android.R
import ai.meltabex.android.account.create.AccountCreateViewModel
import ai.meltabex.android.util.onText
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner

/** The data binding of fragment_basic_details: the fields are bound both ways to viewModel.basicDetails. */
class BasicDetailsBinding private constructor(val root: View) {
    val toolbar3: Toolbar = root.findViewById(R.id.toolbar3)
    val etDateOfBirth: TextView = root.findViewById(R.id.etDateOfBirth)
    val etFullName: EditText = root.findViewById(R.id.etFullName)
    val etEmail: EditText = root.findViewById(R.id.etEmail)
    val btnNext: TextView = root.findViewById(R.id.btnNext)
    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: AccountCreateViewModel? = null

    init {
        etFullName.onText { viewModel?.basicDetails?.fullName = it }
        etEmail.onText { viewModel?.basicDetails?.email = it }
        etDateOfBirth.onText { viewModel?.basicDetails?.dateOfBirth = it }
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = BasicDetailsBinding(view)
    }
}

/**
 * The data binding of fragment_address_details: the fields are bound to viewModel.addressForm();
 * the communication address is hidden while "same as permanent" is ticked.
 */
class AddressDetailsBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val btnNext: View = root.findViewById(R.id.btnNext)
    val actvPermState: AutoCompleteTextView = root.findViewById(R.id.actvPermState)
    val actvPermCity: AutoCompleteTextView = root.findViewById(R.id.actvPermCity)
    val etPermAddress: EditText = root.findViewById(R.id.etPermAddress)
    val etPermPinCode: EditText = root.findViewById(R.id.etPermPinCode)
    val etCommAddress: EditText = root.findViewById(R.id.etCommAddress)
    val etCommPinCode: EditText = root.findViewById(R.id.etCommPinCode)
    val etCommCity: EditText = root.findViewById(R.id.etCommCity)
    val etCommState: EditText = root.findViewById(R.id.etCommState)
    val cbIsCommAddrSameAsPermAddr: CheckBox = root.findViewById(R.id.cbIsCommAddrSameAsPermAddr)
    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: AccountCreateViewModel? = null
        set(value) {
            field = value
            value?.let { cbIsCommAddrSameAsPermAddr.isChecked = it.sameAsPermanent }
        }

    init {
        val form = { viewModel?.addressForm() }
        etPermAddress.onText { form()?.permanentAddress?.invoke(it) }
        etPermPinCode.onText { form()?.permanentPinCode?.invoke(it) }
        etCommAddress.onText { form()?.communicationAddress?.invoke(it) }
        etCommPinCode.onText { form()?.communicationPinCode?.invoke(it) }
        etCommCity.onText { form()?.communicationCity?.invoke(it) }
        etCommState.onText { form()?.communicationState?.invoke(it) }
        cbIsCommAddrSameAsPermAddr.setOnCheckedChangeListener { _, checked ->
            viewModel?.sameAsPermanent = checked
            root.findViewById<View>(R.id.communicationAddressLayout).visibility = if (checked) View.GONE else View.VISIBLE
        }
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = AddressDetailsBinding(view)
    }
}
