/*
 * Collects a nominee's details while an account is being created and stores them in a
 * CreateAccountViewModel scoped to the activity, so other screens in the flow see the same values.
 * onViewCreated binds the layout to that view model and attaches small listener classes. A
 * date-of-birth watcher pushes a computed age, and two radio listeners record the display choice.
 * The next button runs the validator, which reads the view model's nominee request, then submits
 * and navigates.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProviders
import app.core.common.base.BaseFragment
import app.core.common.databinding.FragmentNomineeDetailsBinding
import app.core.common.extensions.isCurrentDestination
import app.core.common.extensions.showError
import app.core.common.extensions.showMessage
import app.core.common.feature.account.CreateAccountViewModel
import app.core.common.feature.account.NomineeDetailsDirections
import app.core.common.validation.InputValidator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NomineeDetailsFragment : BaseFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_nominee_details, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val binding = FragmentNomineeDetailsBinding.bind(view)
    // Gives the binding a lifecycle owner so LiveData expressions in the layout update while this
    // fragment is active.
    binding.setLifecycleOwner(this)
    // Scoped to the activity rather than the fragment, so nominee data entered here stays
    // available to later screens of account creation.
    val viewModel = ViewModelProviders.of(requireActivity()).get(CreateAccountViewModel::class.java)
    // The validator keeps this binding, so it is only usable while this view exists.
    val validator = FormValidator(viewModel, binding, this)
    binding.dobInput.addTextChangedListener(DobTextWatcher(viewModel))
    binding.nextButton.setOnClickListener(SubmitClickListener(viewModel, validator, this))
    binding.displayNomineeYes.setOnCheckedChangeListener(DisplayChoiceListener(0, viewModel))
    binding.displayNomineeNo.setOnCheckedChangeListener(DisplayChoiceListener(1, viewModel))
    binding.setViewModel(viewModel)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  // Recomputes the nominee's age (in calendar years) whenever a valid date of birth is entered.
  class DobTextWatcher(private val viewModel: CreateAccountViewModel) : TextWatcher {

    /**
     * Runs after every edit. Text that fails isValidDate leaves the previously stored age
     * untouched, so partial input such as "15/06" changes nothing.
     */
    override fun afterTextChanged(s: Editable?) {
      val dobStr = s?.toString()?.trim() ?: ""
      if (InputValidator.getInstance().isValidDate(dobStr)) {
        // The day/month/year pattern must match what isValidDate accepts, or valid input could
        // parse to the wrong date.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()
        // A null parse result falls back to the current time, which gives an age of 0.
        val dob = sdf.parse(dobStr) ?: Date()
        calendar2.time = dob
        // The calendar years are subtracted, less one if this year's birthday is still to come:
        // a birth date of 15/06/2000 gives 23 before 15/06/2024 and 24 from then on.
        var age = calendar1.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR)
        if (calendar1.get(Calendar.MONTH) < calendar2.get(Calendar.MONTH) ||
          (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
            calendar1.get(Calendar.DAY_OF_MONTH) < calendar2.get(Calendar.DAY_OF_MONTH))) {
          age--
        }
        viewModel.setNomineeAge(age)
      }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
  }

  // Checks every nominee field and reports each missing or invalid one.
  class FormValidator(
    private val viewModel: CreateAccountViewModel,
    private val binding: FragmentNomineeDetailsBinding,
    private val fragment: NomineeDetailsFragment
  ) {
    /**
     * Every check runs, even after one has failed, so the user sees all problems at once. The
     * result is true only if none failed.
     */
    fun validateFields(): Boolean {
      var valid = true
      // A relation position of -1 means no relation has been picked yet.
      if (viewModel.relationPosition() == -1) {
        fragment.showMessage(R.string.select_your_relation_with_nominee)
        valid = false
      }
      if (viewModel.nomineeRequest().firstName().isEmpty()) {
        binding.firstNameInput.showError(R.string.error_required)
        valid = false
      }
      if (viewModel.nomineeRequest().lastName().isEmpty()) {
        binding.lastNameInput.showError(R.string.error_required)
        valid = false
      }
      if (viewModel.nomineeRequest().gender().isEmpty()) {
        fragment.showMessage(R.string.select_gender)
        valid = false
      }
      if (viewModel.nomineeRequest().dateOfBirth().isEmpty()) {
        binding.dobInput.showError(R.string.error_date_of_birth)
        valid = false
      }
      val dob = viewModel.nomineeRequest().dateOfBirth()
      // This format check runs whether or not the empty check above already flagged the date.
      if (!InputValidator.getInstance().isValidDate(dob)) {
        binding.dobInput.showError(R.string.error_invalid_date_of_birth_format)
        valid = false
      }
      if (viewModel.nomineeRequest().nomineeRelation().isEmpty()) {
        fragment.showMessage(R.string.select_nominee_relation)
        valid = false
      }
      if (viewModel.nomineeRequest().displayNominee().isEmpty()) {
        fragment.showMessage(R.string.select_if_you_wish_display_nominee)
        valid = false
      }
      return valid
    }
  }

  class SubmitClickListener(
    private val viewModel: CreateAccountViewModel,
    private val validator: FormValidator,
    private val fragment: NomineeDetailsFragment
  ) : View.OnClickListener {
    override fun onClick(v: View?) {
      // Validation runs first so its errors are always shown. The destination check stops a
      // repeated tap from navigating again once this screen has already been left.
      if (validator.validateFields() && fragment.isCurrentDestination(R.id.nomineeDetailsFragment)) {
        // Submits before navigating, so the next screen starts after the nominee data has been
        // handed to the view model.
        viewModel.submitNomineeDetails()
        fragment.navController().navigate(NomineeDetailsDirections.actionNext())
      }
    }
  }

  // Index 0 is the "yes" choice, index 1 the "no" choice.
  class DisplayChoiceListener(
    private val index: Int,
    private val viewModel: CreateAccountViewModel
  ) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
      // Unchecking a button is ignored, so the stored value only changes when a button becomes
      // checked. Any index other than 0 or 1 writes nothing.
      if (index == 0) {
        if (isChecked) viewModel.nomineeRequest().setDisplayNominee("Y")
        else return
      } else if (index == 1) {
        if (isChecked) viewModel.nomineeRequest().setDisplayNominee("N")
        else return
      }
    }
  }
}
