package app.core.shared.databinding

import ai.meltabex.android.R
import ai.meltabex.android.account.create.AccountCreateViewModel
import ai.meltabex.android.account.create.ProfessionalDetailsFragment
import ai.meltabex.android.data.account.create.Options
import ai.meltabex.android.util.fill
import ai.meltabex.android.util.onText
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar

/**
 * The data binding of fragment_professional_details: the spinners are bound to the view model's
 * indexes (the prompt is -1), the nominee and guardian fields to viewModel.nomineeForm().
 */
class FragmentProfessionalDetailsBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val dateOfBirthInput: EditText = root.findViewById(R.id.dateOfBirthInput)
    val submitButton: View = root.findViewById(R.id.submitButton)
    val nomineeAddressContainer: View = root.findViewById(R.id.nomineeAddressContainer)
    val guardianAddressContainer: View = root.findViewById(R.id.guardianAddressContainer)
    val guardianSection: View = root.findViewById(R.id.guardianSection)
    val rbNomineeAddressOther: CompoundButton = root.findViewById(R.id.rbNomineeAddressOther)
    val rbGuardianAddressOther: CompoundButton = root.findViewById(R.id.rbGuardianAddressOther)
    val rbSameAsCommunicationAddress: CompoundButton = root.findViewById(R.id.rbSameAsCommunicationAddress)
    val rbSameAsPermanentAddress: CompoundButton = root.findViewById(R.id.rbSameAsPermanentAddress)
    val rbSameAsNominee: CompoundButton = root.findViewById(R.id.rbSameAsNominee)
    val rbNomineeOptedInYes: CompoundButton = root.findViewById(R.id.rbNomineeOptedInYes)
    val rbNomineeOptedInNo: CompoundButton = root.findViewById(R.id.rbNomineeOptedInNo)
    val nomineeFirstNameInput: EditText = root.findViewById(R.id.nomineeFirstNameInput)
    val nomineeLastNameInput: EditText = root.findViewById(R.id.nomineeLastNameInput)
    val nomineeOtherLine1Input: EditText = root.findViewById(R.id.nomineeOtherLine1Input)
    val nomineeOtherPinInput: EditText = root.findViewById(R.id.nomineeOtherPinInput)
    val guardianFirstNameInput: EditText = root.findViewById(R.id.guardianFirstNameInput)
    val guardianLastNameInput: EditText = root.findViewById(R.id.guardianLastNameInput)
    val guardianRelationInput: EditText = root.findViewById(R.id.guardianRelationInput)
    val guardianLine1Input: EditText = root.findViewById(R.id.guardianLine1Input)
    val guardianPinInput: EditText = root.findViewById(R.id.guardianPinInput)
    var fragment: ProfessionalDetailsFragment? = null
    var viewModel: AccountCreateViewModel? = null
        set(value) {
            field = value
            val owner = fragment?.viewLifecycleOwner ?: return
            value?.loading?.observe(owner) { fillSpinners() }
        }

    init {
        val form = { viewModel?.nomineeForm() }
        nomineeFirstNameInput.onText { form()?.nomineeFirstName?.invoke(it) }
        nomineeLastNameInput.onText { form()?.nomineeLastName?.invoke(it) }
        dateOfBirthInput.onText { form()?.nomineeDateOfBirth?.invoke(it) }
        nomineeOtherLine1Input.onText { form()?.nomineeOtherLine1?.invoke(it) }
        nomineeOtherPinInput.onText { form()?.nomineeOtherPin?.invoke(it) }
        root.findViewById<EditText>(R.id.etNomineeOtherState).onText { form()?.nomineeOtherState?.invoke(it) }
        root.findViewById<EditText>(R.id.etNomineeCity).onText { form()?.nomineeCity?.invoke(it) }
        guardianFirstNameInput.onText { form()?.guardianFirstName?.invoke(it) }
        guardianLastNameInput.onText { form()?.guardianLastName?.invoke(it) }
        guardianRelationInput.onText { form()?.guardianRelation?.invoke(it) }
        guardianLine1Input.onText { form()?.guardianLine1?.invoke(it) }
        guardianPinInput.onText { form()?.guardianPin?.invoke(it) }
        root.findViewById<EditText>(R.id.etGuardianState).onText { form()?.guardianState?.invoke(it) }
        root.findViewById<EditText>(R.id.etGuardianCity).onText { form()?.guardianCity?.invoke(it) }
        root.findViewById<CompoundButton>(R.id.rbDisplayNomineeYes).setOnCheckedChangeListener { _, on -> if (on) form()?.nomineeDisplay?.invoke("Y") }
        root.findViewById<CompoundButton>(R.id.rbDisplayNomineeNo).setOnCheckedChangeListener { _, on -> if (on) form()?.nomineeDisplay?.invoke("N") }
        root.findViewById<View>(R.id.nomineeSection).visibility = View.GONE
        rbNomineeOptedInYes.setOnClickListener { root.findViewById<View>(R.id.nomineeSection).visibility = View.VISIBLE }
        rbNomineeOptedInNo.setOnClickListener { root.findViewById<View>(R.id.nomineeSection).visibility = View.GONE }
    }

    private fun fillSpinners() {
        val vm = viewModel ?: return
        val lookups = vm.lookups() ?: return
        fun spinner(id: Int, options: Options, index: Int, set: (Int) -> Unit) =
            root.findViewById<Spinner>(id).fill(listOf("Select") + options.items.map { it.label }, index + 1) { set(it - 1) }
        spinner(R.id.spinnerOccupation, lookups.occupations, vm.occupation) { vm.occupation = it }
        spinner(R.id.spinnerAnnualIncome, lookups.annualIncomes, vm.annualIncome) { vm.annualIncome = it }
        spinner(R.id.spinnerIncomeSource, lookups.incomeSources, vm.incomeSource) { vm.incomeSource = it }
        spinner(R.id.spinnerNomineeRelation, lookups.relations, vm.nomineeRelation) {
            vm.nomineeRelation = it
            vm.nomineeForm().nomineeRelation(lookups.relations.items.getOrNull(it)?.value.orEmpty())
        }
        spinner(R.id.spinnerNomineeGender, lookups.genders, lookups.genders.items.indexOfFirst { it.value == vm.nomineeForm().nomineeGender() }) {
            vm.nomineeForm().nomineeGender(lookups.genders.items.getOrNull(it)?.value.orEmpty())
        }
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentProfessionalDetailsBinding(view)
    }
}
