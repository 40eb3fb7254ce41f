/*
 * Shows a saving plan's step tracker: a list of steps that open the document, KYC, bank-details
 * and first-save screens, plus a PAN entry section. Its state comes from two activity-scoped view
 * models, and onResume asks them to refresh steps, plan, PAN and scheme info. Results reach the
 * screen through observer objects that are handed this fragment. onViewCreated must run before
 * onResume or onPause, because both use the lateinit view model it assigns. A single Handler holds
 * the delayed scroll tasks, and onDestroyView clears them.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.data.savingpath.SchemeInfo
import ai.meltabex.android.util.addBackPressedCallback
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.hideKeyboard
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.upi.ui.ErrorObserver
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

class StepTrackerFragment : BaseFragment() {
  private lateinit var savingPlanViewModel: SavingPlanViewModel
  private lateinit var savingPlanViewModel2: SavingPlanViewModel2
  /**
   * Read once in onViewCreated: tvNext is shown only when this is non-null and the PAN layout is
   * not visible.
   */
  var selectedStep: StepItem? = null
  /**
   * Null until showSchemeName runs; passed as-is to the first-save screen.
   */
  private var schemeInfo: SchemeInfo? = null

  private val _args: StepTrackerFragmentArgs by navArgs()

  // Cleared once the user has scrolled to the bottom, so focusing the PAN field no longer scrolls
  private var shouldScrollToPan = true

  /**
   * A no-arg Handler binds to the looper of the thread that first reads it, which here is the main
   * thread. onDestroyView drops every pending post so that delayed scroll tasks never call
   * requireView on a destroyed view.
   */
  private val handler by lazy { Handler() }
  /**
   * Being lazy, this reads onStepClick only on first access, after construction has already
   * initialised that property below.
   */
  val stepsAdapter by lazy {
    StepsAdapter().apply {
      onItemClick = onStepClick
    }
  }

  /**
   * The link view is checked first and opens the view model's URL in a Custom Tab, doing nothing
   * if the URL is null. Other clicks reach handleStepClick only for message INITIALIZE, PENDING or
   * FAILURE with status SUCCESS or empty. For example, message PENDING with status "" is handled,
   * while message SUCCESS is ignored.
   */
  private val onStepClick: (View, Int, StepItem) -> Unit = { view, _, item ->
    when {
      view.id == R.id.tvSignzyLink ->
        savingPlanViewModel.getSignzyUrl()?.let { url ->
          activity?.let { ctx ->
            val intent = CustomTabsIntent.Builder().build().apply { intent.data = Uri.parse(url) }
            ContextCompat.startActivity(ctx, intent.intent, intent.startAnimationBundle)
          }
        }

      (item.message == "INITIALIZE" || item.message == "PENDING" || item.message == "FAILURE") &&
        (item.status == "SUCCESS" || item.status.isEmpty()) -> handleStepClick(item)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // When opened from a deep link, system back finishes the activity instead of popping the nav
    // graph, which matches the ivBack handler.
    if (_args.fromDeepLink) {
      requireActivity().onBackPressedDispatcher.addBackPressedCallback(this) {
        requireActivity().supportFinishAfterTransition()
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
    inflater.inflate(R.layout.fragment_step_tracker, container, false)

  override fun onPause() {
    super.onPause()
    savingPlanViewModel.setFetching(false)
  }

  override fun onDestroyView() {
    handler.removeCallbacksAndMessages(null)
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    // Scheme info is fetched only while no URL is cached; the refreshes below run on every resume.
    if (savingPlanViewModel.getSignzyUrl() == null) {
      savingPlanViewModel.fetchSchemeInfo()
    }
    savingPlanViewModel.refreshSteps()
    savingPlanViewModel.refreshPlan()
    savingPlanViewModel.refreshPan()
    updatePanInputVisibility()
  }

  @SuppressLint("DefaultLocale")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Scoping to the activity gives every fragment in that activity the same instances.
    savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
    savingPlanViewModel2 = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel2::class.java)
    savingPlanViewModel2.getStatusLiveData()?.observe(viewLifecycleOwner, SchemeObserver(this))

    requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener { navController.navigateUp() }

    // This must be set before any step click, because handleStepClick navigates through it.
    navController = findNavController()
    observeViewModel()

    requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
      when {
        _args.fromDeepLink -> requireActivity().supportFinishAfterTransition()
        else -> navController.navigateUp()
      }
    }
    updatePanInputVisibility()
    // This depends on updatePanInputVisibility having just run.
    requireView().findViewById<TextView>(R.id.tvNext).setVisible(
      selectedStep != null && requireView().findViewById<LinearLayout>(R.id.layout_pan_input).visibility != View.VISIBLE
    )
    requireView().findViewById<TextView>(R.id.tvHelp).setOnClickListener {
      HelpDialog.show(parentFragmentManager)
    }

    requireView().findViewById<ImageView>(R.id.ivHelp).setOnClickListener {
      HelpDialog.show(parentFragmentManager)
    }

    requireView().findViewById<EditText>(R.id.edit_text_pan_number).setOnClickListener { scrollToPanNumber() }
    // hasFocus is captured when focus changes; after 500 ms a gained focus scrolls to the bottom
    // and refocuses the field, unless the bottom has already been reached.
    requireView().findViewById<EditText>(R.id.edit_text_pan_number).setOnFocusChangeListener { _, hasFocus ->
      handler.postDelayed({
        if (hasFocus) {
          view.findViewById<NestedScrollView>(R.id.nested_scroll_view).post {
            if (shouldScrollToPan) {
              view.findViewById<NestedScrollView>(R.id.nested_scroll_view).fullScroll(View.FOCUS_DOWN)
              view.findViewById<EditText>(R.id.edit_text_pan_number).requestFocus()
            }
          }
        }
      }, 500)
    }
    requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view)
      .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, _ ->
        val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view)
        val child = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
        // Last child height minus the visible end of the viewport. Example: child 2000, view 800,
        // scrollY 1200 gives 0.
        val diff = child.height - (nestedScrollView.height + scrollY)
        // Only an exact 0 clears the flag, and nothing sets it back for this fragment instance.
        if (diff == 0) {
          shouldScrollToPan = false
        }
      })
    requireView().findViewById<EditText>(R.id.edit_text_pan_number).addTextChangedListener(object : TextWatcher {
      // A 12-character entry with one space at each end trims to 10 characters and enables the
      // button.
      override fun afterTextChanged(s: Editable?) {
        // A PAN has exactly 10 characters
        requireView().findViewById<Button>(R.id.button_next_step)
          .enable(s.toString().isNotEmpty() && s.toString().trim().length == 10)
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    })

    requireView().findViewById<Button>(R.id.button_next_step).setOnClickListener {
      // The trimmed text is submitted, matching the length check in afterTextChanged.
      savingPlanViewModel.submitPan(requireView().findViewById<EditText>(R.id.edit_text_pan_number).text.toString().trim())
      requireView().findViewById<EditText>(R.id.edit_text_pan_number).hideKeyboard()
    }
    requireView().findViewById<TextView>(R.id.text_view_remind_later).setOnClickListener {
      // The dialog's callback hides the PAN section; the dialog is shown with an empty tag.
      RemindLaterDialog {
        requireView().findViewById<LinearLayout>(R.id.layout_pan_input).setVisible(false)
      }.show(parentFragmentManager, "")
    }
  }

  /**
   * After 300 ms, on the scroll view's message queue, this calls fling with zero velocity,
   * smooth-scrolls to the fixed y of 1200 px and focuses the PAN field. Unlike the focus listener,
   * it ignores shouldScrollToPan.
   */
  fun scrollToPanNumber() {
    handler.postDelayed({
      requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).post {
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).fling(0)
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).smoothScrollTo(0, 1200)
        requireView().findViewById<EditText>(R.id.edit_text_pan_number).requestFocus()
      }
    }, 300)
  }

  fun observeViewModel() {
    // Null values are skipped; each non-null value is handled by an observer wrapping this
    // fragment, with document results going to ErrorObserver.
    observe(savingPlanViewModel.getStepsLiveData()) { it?.handle(StepsObserver(this)) }
    observe(savingPlanViewModel.getPanLiveData()) { it?.handle(PanObserver(this)) }
    observe(savingPlanViewModel.getDocumentsLiveData()) { it?.handle(ErrorObserver(this)) }
    observe(savingPlanViewModel.getKycLiveData()) { it?.handle(KycObserver(this)) }
    observe(savingPlanViewModel.getBankLiveData()) { it?.handle(BankObserver(this)) }
  }

  /**
   * The PAN section shows only when a PAN is required and the view model says to show the input;
   * otherwise it is always hidden.
   */
  fun updatePanInputVisibility() {
    when {
      savingPlanViewModel.isPanRequired() -> requireView().findViewById<LinearLayout>(R.id.layout_pan_input)
        .setVisible(savingPlanViewModel.shouldShowPanInput())
      else -> requireView().findViewById<LinearLayout>(R.id.layout_pan_input).setVisible(false)
    }
  }

  fun showSchemeName(planDetails: PlanDetailsModel) {
    schemeInfo = planDetails.schemeInfo
    // The title is set to null when the plan has no scheme info.
    requireView().findViewById<TextView>(R.id.tvPlanName).text = planDetails.schemeInfo?.schemeName
  }

  /**
   * Each known step name logs an event when plan details exist, then navigates; unknown names do
   * nothing. SUBMIT_KYC and KYC_APPLICATION lead to the same destination.
   */
  fun handleStepClick(item: StepItem) {
    when (item.name) {
      "DOCUMENTS" -> {
        savingPlanViewModel.getPlanDetails()?.let { plan ->
          tracker.trackEvent("SP tracker 1 - doc. photos", plan, param1 = "", param2 = "")
        }

        navController.navigate(StepTrackerDirections.actionDocuments(false))
      }

      "SUBMIT_KYC" -> {
        savingPlanViewModel.getPlanDetails()?.let { plan ->
          tracker.trackEvent("SP tracker 2 - submit KYC appl.s", plan, param1 = "", param2 = "")
        }
        navController.navigate(StepTrackerDirections.actionKyc(false))
      }

      "KYC_APPLICATION" -> {
        savingPlanViewModel.getPlanDetails()?.let { plan ->
          tracker.trackEvent("MF tracker 3 - KYC appl. status", plan, param1 = "Appl. status", param2 = item.message)
        }
        navController.navigate(StepTrackerDirections.actionKyc(false))
      }
      "BANK_DETAILS" -> {
        savingPlanViewModel.getPlanDetails()?.let { plan ->
          tracker.trackEvent("MF tracker 4 - enter bank details", plan, param1 = "KYC'd", param2 = "N")
        }
        navController.navigate(StepTrackerDirections.actionBankDetails(false))
      }
      "FIRST_SAVE_AND_REWARD" -> {
        savingPlanViewModel.getPlanDetails()?.let { plan ->
          tracker.trackEvent("MF tracker 5 - make 1st save", plan, param1 = "Status", param2 = item.message)
        }
        // The event above is still logged when the message is PENDING, but navigation is skipped.
        if (item.message != "PENDING") {
          navController.navigate(StepTrackerDirections.actionFirstSave(schemeInfo, false))
        }
      }
    }
  }
}
