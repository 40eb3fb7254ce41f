/*
 * Collects five personal-detail choices for folio creation and submits them through the
 * activity-scoped SavingPlanViewModel. Once the view exists, the fragment starts observing the
 * view model and then asks it to fetch the option lists. Fetched options go to OptionsCallback,
 * and populateSpinners fills each spinner with a hint row at position 0 followed by the option
 * labels, recording label-to-value pairs in optionValues. On Next, submitDetails checks that every
 * spinner is past its hint, looks up each selected label's value and submits the values, then
 * disables Next. Folio creation status is observed separately through IncomeCallback.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.PersonalDetailsOptions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setVisible

class FolioScreenPersonalDetailsFragment : BaseFragment() {
    /**
     * Maps each shown label to the value that is submitted, for all five spinners at once. Keys carry
     * a per-spinner prefix, so a label that appears in more than one list keeps each list's value.
     */
    private val optionValues = HashMap<String, String>()
    /**
     * Set in onCreate, which runs before onViewCreated, so the observers and the fetch there find
     * it initialized. It is scoped to the activity, so other fragments of the same activity get
     * the same instance.
     */
    lateinit var savingPlanViewModel: SavingPlanViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_folio_creation_personal_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before the back and Next listeners are attached, since ClickListener navigates
        // up with it.
        navController = findNavController()
        // Observers are registered before fetchPersonalDetailsOptions is started on the lines
        // below.
        observeViewModel()
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(ClickListener())
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = "FOLIO CREATION"
        savingPlanViewModel.fetchPersonalDetailsOptions()
        requireView().findViewById<Button>(ViewIds.btnNext).setOnClickListener {
            submitDetails()
        }
    }

    /**
     * Both the enabled flag and the background drawable change, so the button's look matches
     * whether taps are accepted.
     */
    fun disableNextButton() {
        requireView().findViewById<Button>(ViewIds.btnNext).enable(false)
        requireView().findViewById<Button>(ViewIds.btnNext).setBackgroundResource(R.drawable.background_app_button_disabled)
    }

    /**
     * Mirror of disableNextButton; nothing in this class calls it.
     */
    fun enableNextButton() {
        requireView().findViewById<Button>(ViewIds.btnNext).enable(true)
        requireView().findViewById<Button>(ViewIds.btnNext).setBackgroundResource(R.drawable.background_app_button_enabled)
    }

    fun submitDetails() {
        // Nothing is sent unless every spinner is past its hint row; otherwise only the error text
        // is shown and Next is left as it was.
        if (allFieldsSelected()) {
            // Each selected label is turned back into its submitted value by adding the same
            // prefix populateSpinners used. For example, the occupation label Salaried becomes the
            // key occupation/Salaried.
            savingPlanViewModel.submitPersonalDetails(
                occupation = optionValues["occupation/" + requireView().findViewById<Spinner>(ViewIds.spOccupation).selectedItem.toString()].orEmpty(),
                income = optionValues["income/" + requireView().findViewById<Spinner>(ViewIds.spIncome).selectedItem].orEmpty(),
                cob = optionValues["cob/" + requireView().findViewById<Spinner>(ViewIds.spCob).selectedItem].orEmpty(),
                sourceOfIncome = optionValues["source/" + requireView().findViewById<Spinner>(ViewIds.spSourceOfOncome).selectedItem].orEmpty(),
                pep = optionValues["pep/" + requireView().findViewById<Spinner>(ViewIds.spPep).selectedItem].orEmpty()
            )
            // Next is not re-enabled anywhere in this class after a submit.
            disableNextButton()
            requireView().findViewById<TextView>(ViewIds.tvError).setVisible(false)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvError).setVisible(true)
            requireView().findViewById<TextView>(ViewIds.tvError).text = "Choose all fields"
        }
    }

    /**
     * Each LiveData emits a nullable wrapper. A null emission is skipped; otherwise the wrapper's
     * own observe receives a callback that holds this fragment.
     */
    fun observeViewModel() {
        observe(savingPlanViewModel.getPersonalDetailsOptions()) {
            it?.observe(OptionsCallback(this))
        }
        observe(savingPlanViewModel.getFolioCreationStatus()) {
            it?.observe(IncomeCallback(this))
        }
    }

    /**
     * Position 0 of every spinner is the hint row added in populateSpinners, so a position above 0
     * means a real option was picked. A single spinner still on its hint makes the whole check
     * fail.
     */
    fun allFieldsSelected(): Boolean {
        return (
            requireView().findViewById<Spinner>(ViewIds.spOccupation).selectedItemPosition > 0 &&
            requireView().findViewById<Spinner>(ViewIds.spSourceOfOncome).selectedItemPosition > 0 &&
                requireView().findViewById<Spinner>(ViewIds.spIncome).selectedItemPosition > 0 &&
                requireView().findViewById<Spinner>(ViewIds.spCob).selectedItemPosition > 0 &&
                requireView().findViewById<Spinner>(ViewIds.spPep).selectedItemPosition > 0
            )
    }

    /**
     * Returns early without touching the spinners if the options are null or the fragment has no
     * activity. For each list the hint is added first, so with three occupations the adapter has
     * four rows and the options sit at positions 1 to 3. Income brackets are plain strings, so
     * each one maps to itself.
     */
    fun populateSpinners(options: PersonalDetailsOptions?) {
        if (options == null) return
        val context = activity ?: return
        val spinnerValues = mutableListOf<String>()

        spinnerValues.add("Select occupation")
        options.occupations.forEach {
            spinnerValues.add(it.label)
            optionValues["occupation/" + it.label] = it.value
        }
        requireView().findViewById<Spinner>(ViewIds.spOccupation).apply {
            // toList copies spinnerValues, so the clear that follows empties only the builder list
            // and not the adapter's rows.
            adapter = SpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerValues.toList())
        }
        spinnerValues.clear()
        spinnerValues.add("Select source of income")
        options.incomeSources.forEach {
            spinnerValues.add(it.label)
            optionValues["source/" + it.label] = it.value
        }
        requireView().findViewById<Spinner>(ViewIds.spSourceOfOncome).apply {
            adapter = SpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerValues.toList())
        }
        spinnerValues.clear()
        spinnerValues.add("Select income bracket")
        options.incomeBrackets.forEach {
            spinnerValues.add(it)
            optionValues["income/" + it] = it
        }
        requireView().findViewById<Spinner>(ViewIds.spIncome).apply {
            adapter = SpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerValues.toList())
        }
        spinnerValues.clear()
        spinnerValues.add("Select country of birth")
        options.countries.forEach {
            spinnerValues.add(it.label)
            optionValues["cob/" + it.label] = it.value
        }
        requireView().findViewById<Spinner>(ViewIds.spCob).apply {
            adapter = SpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerValues.toList())
        }
        spinnerValues.clear()
        spinnerValues.add("Select PEP status")
        options.pepStatuses.forEach {
            spinnerValues.add(it.label)
            optionValues["pep/" + it.label] = it.value
        }
        requireView().findViewById<Spinner>(ViewIds.spPep).apply {
            adapter = SpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerValues.toList())
        }
        spinnerValues.clear()
    }

    /**
     * Treats position 0 as a hint: it cannot be chosen from the dropdown and is drawn in a lighter
     * colour, both in the open list and in the closed spinner.
     */
    class SpinnerAdapter(activity: FragmentActivity, resource: Int, list: List<String>) : ArrayAdapter<String>(activity, resource, list) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
            if (position == 0) {
                // Set the hint text color gray
                view.setTextColor(Color.GRAY)
            } else {
                view.setTextColor(Color.BLACK)
            }
            return view
        }

        /**
         * The closed spinner uses #313131 for options and a partly transparent version of the same
         * colour for the hint, always at 13sp.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: TextView = super.getView(position, convertView, parent) as TextView
            if (position == 0) {
                // Set the hint text color gray
                view.setTextColor(Color.parseColor("#80313131"))
            } else {
                view.setTextColor(Color.parseColor("#313131"))
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            return view
        }

        /**
         * Disabling position 0 keeps the hint out of the selectable choices; allFieldsSelected
         * separately rejects a spinner still left on it.
         */
        override fun isEnabled(position: Int): Boolean {
            if (position == 0) {
                return false
            } else return true
        }
    }

    /**
     * Used for the back arrow; it is inner so it can reach the fragment's navController.
     */
    inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            navController.navigateUp()
        }
    }
}
