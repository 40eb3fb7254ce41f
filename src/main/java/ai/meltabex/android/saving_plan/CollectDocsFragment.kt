/*
 * Shows a checklist of four documents the user must have ready and enables the Proceed button only
 * once all four boxes are ticked. Each tick also reports the named document to the tracker.
 * Proceed logs an event and asks for confirmation, and only the confirming callback calls the view
 * model's onProceed. The view model is taken from the activity scope, so its state is shared with
 * other fragments the activity hosts, and its resourceLiveData is observed here for as long as the
 * view lives. Back behaviour, both the system back and the on-screen arrow, depends on the
 * finishOnBack navigation argument.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.addBackCallback
import ai.meltabex.android.util.enabled
import ai.meltabex.android.util.observeK
import ai.meltabex.android.util.showDialog
import org.json.JSONObject

class CollectDocsFragment : BaseFragment() {
  /**
   * Navigation arguments; finishOnBack decides whether leaving this screen closes the whole
   * activity or pops one destination.
   */
  private val _args: CollectDocsFragmentArgs by navArgs()
  /**
   * Assigned in onViewCreated, so observeData and the click handlers must not run before that
   * point.
   */
  private lateinit var savingPlanViewModel: SavingPlanViewModel
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Back closes the hosting activity instead of popping the back stack
    if (_args.finishOnBack) {
      // Registered in onCreate, so the callback is in place before any view exists and stays tied
      // to this fragment's lifecycle.
      requireActivity().onBackPressedDispatcher.addBackCallback(this) {
        requireActivity().supportFinishAfterTransition()
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_collect_docs, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Scoped to the activity, so every fragment using the same activity gets this same instance.
    savingPlanViewModel =
      ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
    view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
      navController.navigateUp()
    }

    // navController is inherited and assigned here, before any click can read it.
    navController = findNavController()

    // Matches the system back behaviour set in onCreate: with finishOnBack the activity finishes,
    // otherwise one destination is popped.
    view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
      if (_args.finishOnBack) {
        requireActivity().supportFinishAfterTransition()
      } else {
        navController.navigateUp()
      }
    }
    view.findViewById<Button>(R.id.btProceed).setOnClickListener {
      tracker.eventTracker.trackEvent("MF - Signzy document checklist complete", JSONObject())

      // The first callback calls onProceed, and the second is empty, so choosing the other option
      // just closes the dialog.
      showDialog(
        "Have all your documents ready?",
        "Please make sure you have saved photos of the required documents in the camera roll to proceed.",
        {
          savingPlanViewModel.onProceed()
        },
        {},
        "Proceed",
        "Wait",
        context
      )
    }

    // Each of the four listeners re-reads all four boxes instead of keeping a count, so toggling
    // order does not matter; e.g. with boxes 6, 7 and 8 ticked and 9 clear the result is false,
    // Proceed stays disabled and the message stays black, and ticking 9 makes it true, enabling
    // Proceed and turning the message green.
    view.findViewById<CheckBox>(R.id.checkBox6).setOnCheckedChangeListener { compoundButton, isChecked ->
      val where = "PAN card"
      val isAllChecked = requireView().findViewById<CheckBox>(R.id.checkBox6).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox7).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox8).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox9).isChecked
      requireView().findViewById<Button>(R.id.btProceed).enabled = isAllChecked
      requireView().findViewById<TextView>(R.id.tvMsg).setTextColor(Color.parseColor(if (isAllChecked) "#00C377" else "#000000"))
      // Only ticking is tracked, not unticking, so ticking the same box again sends another event.
      if (isChecked) tracker.trackDocument(where)
    }
    view.findViewById<CheckBox>(R.id.checkBox7).setOnCheckedChangeListener { compoundButton, isChecked ->
      val where = "Proof of address"
      val isAllChecked = requireView().findViewById<CheckBox>(R.id.checkBox6).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox7).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox8).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox9).isChecked
      requireView().findViewById<Button>(R.id.btProceed).enabled = isAllChecked
      requireView().findViewById<TextView>(R.id.tvMsg).setTextColor(Color.parseColor(if (isAllChecked) "#00C377" else "#000000"))
      if (isChecked) tracker.trackDocument(where)
    }
    view.findViewById<CheckBox>(R.id.checkBox8).setOnCheckedChangeListener { compoundButton, isChecked ->
      val where = "Cancelled cheque"
      val isAllChecked = requireView().findViewById<CheckBox>(R.id.checkBox6).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox7).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox8).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox9).isChecked
      requireView().findViewById<Button>(R.id.btProceed).enabled = isAllChecked
      requireView().findViewById<TextView>(R.id.tvMsg).setTextColor(Color.parseColor(if (isAllChecked) "#00C377" else "#000000"))
      if (isChecked) tracker.trackDocument(where)
    }
    view.findViewById<CheckBox>(R.id.checkBox9).setOnCheckedChangeListener { compoundButton, isChecked ->
      val where = "Scanned signature"
      val isAllChecked = requireView().findViewById<CheckBox>(R.id.checkBox6).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox7).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox8).isChecked
          && requireView().findViewById<CheckBox>(R.id.checkBox9).isChecked
      requireView().findViewById<Button>(R.id.btProceed).enabled = isAllChecked
      requireView().findViewById<TextView>(R.id.tvMsg).setTextColor(Color.parseColor(if (isAllChecked) "#00C377" else "#000000"))
      if (isChecked) tracker.trackDocument(where)
    }

    // Starts disabled and is re-enabled only by a checkbox listener that finds all four boxes
    // ticked.
    view.findViewById<Button>(R.id.btProceed).enabled = false
    observeData()
  }

  private fun observeData() {
    // Null resources are ignored, and each non-null one is handled by a ResourceHandler built
    // around this fragment.
    observeK(this, savingPlanViewModel.resourceLiveData) { resource -> resource?.handle(ResourceHandler(this)) }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
