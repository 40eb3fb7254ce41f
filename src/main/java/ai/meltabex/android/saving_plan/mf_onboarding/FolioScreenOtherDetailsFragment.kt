/*
 * Collects the remaining details for creating a mutual-fund folio: a nationality code from the
 * NRI/Indian buttons, a Y/N answer from the yes/no buttons, and a place of birth typed by the
 * user. Each pair of buttons acts like a radio group and stores its choice in a field. Next checks
 * that all three values are non-blank, then disables itself and sends them to the shared
 * SavingPlanViewModel. The outcome comes back through submitFolioOtherDetailsState, which is
 * handed to FolioOtherDetailsObserver for this fragment.
 */
package ai.meltabex.android.saving_plan.mf_onboarding

import ai.meltabex.android.R
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setVisible

class FolioScreenOtherDetailsFragment : BaseFragment() {

    /**
     * Fetched from the activity scope in onCreate, so it is shared with the other saving-plan
     * screens of the same activity.
     */
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    /**
     * An empty string means nothing has been chosen yet. isFormValid treats blank values as
     * missing.
     */
    private var nationality: String = ""
    private var yesNoAnswer: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_folio_other_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val controller = findNavController()
        // Stored in navController so the back arrow can navigate up.
        navController = controller
        // Registered before the click listeners, so results from a submission are always being
        // observed.
        observeViewModelState()

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            navController.navigateUp()
        }

        requireView().findViewById<TextView>(R.id.tvTitle).text = "FOLIO CREATION"
        // Clicking a button stores its code, styles it as selected and greys its partner. Tapping
        // the same button again only reapplies the same styles.
        requireView().findViewById<Button>(R.id.btnNri).setOnClickListener {
            nationality = "NRI"
            setSelectedStyle(it)
            setDisabledStyle(requireView().findViewById<Button>(R.id.btnIndian))
        }

        requireView().findViewById<Button>(R.id.btnIndian).setOnClickListener {
            nationality = "IN"
            setSelectedStyle(it)
            setDisabledStyle(requireView().findViewById<Button>(R.id.btnNri))
        }

        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener {
            yesNoAnswer = "Y"
            setSelectedStyle(it)
            setDisabledStyle(requireView().findViewById<Button>(R.id.btnNo))
        }

        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener {
            yesNoAnswer = "N"
            setSelectedStyle(it)
            setDisabledStyle(requireView().findViewById<Button>(R.id.btnYes))
        }

        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            submitDetails()
        }
    }

    /**
     * Changes both the enabled state and the background, so the button looks disabled as well as
     * being disabled.
     */
    fun disableNextButton() {
        requireView().findViewById<Button>(R.id.btnNext).enable(false)
        requireView().findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.background_app_button_disabled)
    }

    fun enableNextButton() {
        requireView().findViewById<Button>(R.id.btnNext).enable(true)
        requireView().findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.background_app_button_enabled)
    }

    fun submitDetails() {
        if (isFormValid()) {
            // Next stays disabled after a valid submission, which blocks repeated taps. This file
            // contains no call that re-enables it.
            disableNextButton()
            val pob = requireView().findViewById<EditText>(R.id.etPob).text.toString()
            // The nationality code is passed as each of the first three arguments, followed by the
            // yes/no code and the place of birth exactly as typed.
            savingPlanViewModel.submitOtherDetails(nationality, nationality, nationality, yesNoAnswer, pob)
            requireView().findViewById<TextView>(R.id.tvError).setVisible(false)
        } else {
            requireView().findViewById<TextView>(R.id.tvError).setVisible(true)
            requireView().findViewById<TextView>(R.id.tvError).text = "Choose all fields"
        }
    }

    fun observeViewModelState() {
        // Null states are skipped.
        observe(savingPlanViewModel.submitFolioOtherDetailsState()) { otherDetailsState ->
            otherDetailsState?.observe(FolioOtherDetailsObserver(this))
        }
    }

    fun isFormValid(): Boolean {
        val pob = requireView().findViewById<EditText>(R.id.etPob)
        // Example: a place of birth of "   " is blank, so the form is invalid even when both
        // choices are made.
        return !pob.text.toString().isBlank() && !nationality.isBlank() && !yesNoAnswer.isBlank()
    }

    fun setSelectedStyle(v: View) {
        val selectedButton = v as Button
        selectedButton.setBackgroundResource(R.drawable.background_app_button_enabled)
        // On API 23 and later, the colour is looked up through the theme-aware overload. Older
        // versions use the single-argument call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            selectedButton.setTextColor(resources.getColor(R.color.white, null))
        } else {
            selectedButton.setTextColor(resources.getColor(R.color.white))
        }
    }

    fun setDisabledStyle(v: View) {
        val selectedButton = v as Button
        // The colour lookup uses the same API-level split as setSelectedStyle, with the grey
        // background and textColorPrimaryFiftyOpacity.
        selectedButton.setBackgroundResource(R.drawable.background_app_button_disabled_grey)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            selectedButton.setTextColor(resources.getColor(R.color.textColorPrimaryFiftyOpacity, null))
        } else {
            selectedButton.setTextColor(resources.getColor(R.color.textColorPrimaryFiftyOpacity))
        }
    }
}
