/*
 * Shows an edit screen for the saving plan held by an activity-scoped SavingPlanViewModel, fills
 * its fields from currentPlan(), and sends the edited plan back through updatePlan. Edits to the
 * fields, the auto-save switch and the day spinner are written straight into the shared plan
 * object, and hasUnsavedChanges decides whether Save is enabled. On Save, validateInputs copies
 * the switch, day, image and monthly amount into the plan, and then a SavingPlanRequest is built
 * from it. Picking an image re-encodes the chosen file as JPEG and uploads it, and a failed upload
 * clears the plan's image URL. The listener order matters: initial values are set before the
 * edit-tracking listeners are attached, so filling the screen does not enable Save.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.SavingPlanRequest
import app.core.main.data.resource.ResourceCallback
import app.main.common.imagepicker.ImagePickerDialog
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.main.savings.databinding.EditPlanDetailsBinding
import ai.meltabex.android.util.loadImage
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setButtonEnabled
import ai.meltabex.android.util.setViewEnabled
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.showMessage
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

class EditPlanDetailsFragment : BaseFragment(){
    /**
     * Set to true by a change of auto-save day, a toggle of the switch, or any edit of the monthly
     * amount. The plan-name watcher ORs it in, so a name typed back to its old value still leaves
     * Save enabled.
     */
    var hasUnsavedChanges: Boolean = false

    /**
     * validateInputs copies this into the plan's imgUrl only when it is non-empty, so an empty
     * value keeps the plan's current image.
     */
    var pendingImageUrl: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_plan_details, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = EditPlanDetailsBinding.bind(view)

        binding.toolbar.apply {
            setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_grey))
            setNavigationOnClickListener { navController.navigateUp() }
        }
        binding.toolbar.title = "Edit plan details"

        binding.lifecycleOwner = this

        // All setup, including the listeners and observers, runs only while the binding has no
        // view model; it is assigned again at the end of the block.
        if (binding.viewModel == null) {
            // Scoped to the activity, so currentPlan() is the same plan object other screens of
            // that activity use, and every edit here changes it in place.
            val viewModel = ViewModelProviders.of(requireActivity())
                .get(SavingPlanViewModel::class.java)

            binding.viewModel = viewModel

            // Reads the plan name from the plan rather than the field, which works because the
            // name watcher copies each edit into the plan. Valid input is then written into the
            // plan before Save builds its request.
            fun validateInputs(): Boolean {
                var valid = true

                if (viewModel.currentPlan()?.neoSavingPlanName.isNullOrEmpty()) {
                    showError(binding.etPlanName, R.string.error_required)
                    valid = false
                }

                // The amount field is enabled only for "Financial Freedom Plan", so other plan
                // types skip the amount check.
                if (binding.etSiAmount.isEnabled) {
                    val monthlyInvestment = binding.etSiAmount.text.toString().trim()

                    if (monthlyInvestment.isEmpty()) {
                        showError(binding.etSiAmount, R.string.error_required)
                        valid = false
                    }
                    // Bounds are inclusive: 99 is rejected, 100 and 50000 pass, and 50001 is
                    // rejected. An empty field gets only the required error, because both range
                    // checks need a non-empty value.
                    if (monthlyInvestment.isNotEmpty() && monthlyInvestment.toInt() < 100) {
                        showMessage("Save amount needs to be atleast 100")
                        valid = false
                    } else if (monthlyInvestment.isNotEmpty() && monthlyInvestment.toInt() > 50000) {
                        showMessage("Save amount can be maximum of 50000")
                        valid = false
                    }
                }

                if (valid) {
                    viewModel.currentPlan()?.let { plan ->
                        plan.siOpted = if (binding.autoSaveDateSwitch.isChecked) "Y" else "N"
                    }

                    // The stored day is the spinner position plus one, so position 0 saves "1" and
                    // position 27 saves "28". With the switch off, the day is cleared to "".
                    viewModel.currentPlan()?.let { plan ->
                        plan.siDate = if (binding.autoSaveDateSwitch.isChecked) (binding.autoSaveDateSpinner.selectedItemPosition + 1).toString() else ""
                    }

                    if (pendingImageUrl.isNotEmpty()) {
                        viewModel.currentPlan()?.imgUrl = pendingImageUrl
                    }
                    // Only the Financial Freedom Plan takes its monthly target from the amount
                    // field, which is also the only type where that field is editable.
                    if (viewModel.currentPlan()?.planType == "Financial Freedom Plan") {
                        viewModel.currentPlan()?.monthlyTargetAmount =
                            binding.etSiAmount.text.toString().trim().toDouble()
                    }

                }

                return valid
            }

            binding.ivSavingPlanImage.loadImage(viewModel.currentPlan()?.imgUrl)
            binding.tilPlanType.setViewEnabled(viewModel.currentPlan()?.planType == "Financial Freedom Plan")

            val tenure_years = (viewModel.currentPlan()?.durationInDays ?: 0) / 30

            // The non-null assertion means a current plan must exist when this screen is built.
            // Piggy bank plans show "Open ended" instead of an amount.
            if(viewModel.currentPlan()!!.planType == "Piggy bank"){
                binding.etTargetAmount.setText("Open ended")
            }else{
                binding.etTargetAmount.setText((viewModel.currentPlan()?.targetAmount).toString())
            }


            // The monthly target is cut to a whole number for display, so 1500.75 shows as "1500".
            binding.etSiAmount.setText((viewModel.currentPlan()?.monthlyTargetAmount?.toInt()).toString())
            binding.etSiAmount.isEnabled = viewModel.currentPlan()?.planType == "Financial Freedom Plan"

            // The total is years × 12 plus months, so tenureYears "2" and tenureMonths "3" show
            // "27 months". A missing value counts as 0.
            val year = ((viewModel.currentPlan()?.tenureYears?: "0").toInt() * 12 )
            val month = ((viewModel.currentPlan()?.tenureMonths?: "0").toInt())

            val mon = (year + month)

            if(viewModel.currentPlan()!!.planType == "Piggy bank"){
                binding.etTenure.setText("Open ended")
            }else{
                binding.etTenure.setText("$mon months")
            }

            // Runs after the branch above and overwrites its text, so a Financial Freedom Plan
            // always shows 30 months whatever tenure it stores.
            if(viewModel.currentPlan()?.planType == "Financial Freedom Plan"){
                binding.etTenure.setText("30 months")
            }

            with(binding) {
                // Holds 28 entries, where index i stands for day i + 1. Days 1 to 5 are written
                // out because they need their own suffixes, and days 6 to 28 use "th".
                val dateList = ArrayList<String>()

                dateList.add("1st of every month")
                dateList.add("2nd of every month")
                dateList.add("3rd of every month")
                dateList.add("4th of every month")
                dateList.add("5th of every month")

                for (i in 6..28) {
                    dateList.add("" + i + "th of every month")
                }


                autoSaveDateSpinner.adapter = ArrayAdapter<String>(
                    autoSaveDateSpinner.context,
                    android.R.layout.simple_list_item_1,
                    dateList
                );

                autoSaveDateSpinner.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Save is flagged only when the chosen day differs from the stored one, so
                        // re-selecting the same day does not count as an edit. The day is stored
                        // either way.
                        if (autoSaveDateSwitch.isChecked) {
                            if (viewModel.currentPlan()?.siDate != (position+1).toString()) {
                                hasUnsavedChanges = true
                                btnSave.setButtonEnabled(true)
                            }
                            viewModel.currentPlan()?.siDate = (position+1).toString()
                            tvAutoSaveDate.text =
                                "Automatically transfer this amount from my account to this plan on ${autoSaveDateSpinner.selectedItem}"
                        } else {
                            // With the switch off, any selection clears the stored day.
                            // validateInputs also writes "" in that case.
                            viewModel.currentPlan()?.siDate = ""
                            tvAutoSaveDate.text =
                                "Automatic transfer disabled"
                        }
                    }
                }

                // This first listener only enables or disables the spinner, so the setChecked call
                // below can restore the saved state without marking an edit.
                autoSaveDateSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                    autoSaveDateSpinner.setViewEnabled(isChecked)
                }

                autoSaveDateSwitch.setChecked(viewModel.currentPlan()?.siOpted.equals("Y", true))

                if (autoSaveDateSwitch.isChecked) {
                    tvAutoSaveDate.text =
                        "Automatically transfer this amount from my account to this plan on ${autoSaveDateSpinner.selectedItem}"
                } else {
                    tvAutoSaveDate.text =
                        "Automatic transfer disabled"
                    // Resets the spinner to the first day while auto-save is off.
                    autoSaveDateSpinner.setSelection(0)
                }

                // A stored day of "15" gives position 14 below. An empty day gives 0.
                val si_date = if(!viewModel.currentPlan()?.siDate.isNullOrEmpty()){
                    viewModel.currentPlan()?.siDate!!.toInt()
                }else{
                    0
                }

                // When the selection callback runs for this restored position, the stored day
                // already equals position + 1, so Save stays disabled.
                autoSaveDateSpinner.setSelection(si_date -1)

                // Replaces the first listener now that the initial state is set, so from here on
                // any toggle by the user marks the plan as edited and updates the description
                // text.
                autoSaveDateSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                    autoSaveDateSpinner.setViewEnabled(isChecked)
                    hasUnsavedChanges = true
                    btnSave.setButtonEnabled(true)
                    tvAutoSaveDate.text =
                        if (isChecked) {
                            "Automatically transfer this amount from my account to this plan on ${autoSaveDateSpinner.selectedItem}"
                        } else {
                            "Automatic transfer disabled"
                        }
                }
            }

            // Update results are observed here, but every callback ignores its outcome.
            observe(viewModel.updatePlanResult()) {
                it?.handle(object : ResourceCallback<NeoSavingPlanResponse>() {
                    override fun onSuccess(data: NeoSavingPlanResponse) {

                    }

                    override fun onFailure() {
                        // A failed plan update leaves the plan's image URL as it was.
                    }

                    override fun onLoading(isLoading: Boolean) {

                    }
                })
            }

            binding.btnSave.setOnClickListener {
                if(validateInputs()){

                    // These values are read after validateInputs has written the switch, day,
                    // image and monthly amount into the plan. Missing text fields fall back to ""
                    // and the monthly target falls back to 0.0.
                    val id =viewModel.currentPlan()?.id ?:""
                    val imgUrl = viewModel.currentPlan()?.imgUrl ?:""
                    val siAmount = viewModel.currentPlan()?.siAmount.toString()
                    val siDate = viewModel.currentPlan()?.siDate ?:""
                    val siFrequency = viewModel.currentPlan()?.siFrequency ?:""
                    val siOpted = viewModel.currentPlan()?.siOpted ?:""
                    val planName = viewModel.currentPlan()?.neoSavingPlanName ?:""
                    // Hyphens in the name are sent as spaces, so "Goa-Trip" goes out as "Goa
                    // Trip", while the plan object keeps the hyphen.
                    val planNameNeoReplace = planName.replace("-", " ")
                    val lastTransID = viewModel.currentPlan()?.lastTransactionId ?:""
                    val montlyTArget = viewModel.currentPlan()?.monthlyTargetAmount ?: 0.0

                    var weekDay = 0

                    // A week day is sent only when the frequency is "7", falling back to 1 if the
                    // plan has none. Any other frequency sends 0.
                    if(viewModel.currentPlan()?.siFrequency == "7"){
                        weekDay = viewModel.currentPlan()?.weekDay ?: 1
                    }

                    viewModel.updatePlan(
                        id,
                        SavingPlanRequest(
                            "",
                            lastTransID,
                            imgUrl,
                            planNameNeoReplace,
                            "Y",
                            siAmount,
                            siDate,
                            weekDay,
                            siFrequency,
                            siOpted,
                            montlyTArget
                        )
                    )
                }
            }

            // The upload result is observed from the first tap on, once per view.
            var uploadObserved = false
            // Each tap creates a fresh temporary .jpg in the app's files directory, and the picker
            // writes the chosen image into it.
            binding.tvUploadImage.setOnClickListener {

                var uploadedFile: File? = null

                if (!uploadObserved) observe(viewModel.uploadImageResult()) {
                    it?.handle(object : ResourceCallback<Any>() {
                        override fun onSuccess(data: Any) {

                        }

                        // On a failed upload the plan loses its image URL, so a later Save sends
                        // an empty imgUrl.
                        override fun onFailure() {
                            viewModel.currentPlan()?.imgUrl = ""

                            this@EditPlanDetailsFragment.showMessage("Error uploading image")
                        }

                        override fun onLoading(isLoading: Boolean) {

                        }
                    })
                }
                uploadObserved = true

                ImagePickerDialog
                    .newInstance(
                        File.createTempFile(
                            "plan_image_",
                            ".jpg",
                            binding.tvUploadImage.context.filesDir
                        )
                    )
                    .showPicker(childFragmentManager) { fileDestination->
                        val bitmap = decodeImage(fileDestination)

                        fileDestination.delete()
                        fileDestination.createNewFile()

                        val fos = FileOutputStream(fileDestination)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()

                        uploadedFile = fileDestination

                        // The broadcast with this action is sent after the file is rewritten and
                        // before the upload starts.
                        context?.sendBroadcast(
                            Intent("ai.meltabex.android.data.image_picker_meltabex")
                        )
                        viewModel.uploadImage(fileDestination)
                    }
            }

            // The text is set before the watcher is attached, so filling in the stored name does
            // not enable Save.
            binding.etPlanName.setText(viewModel.currentPlan()?.neoSavingPlanName ?: "")
            binding.etPlanName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // Compares the trimmed text with the name stored in the plan, then stores the
                // text. Each keystroke is therefore compared with the previous value: for a plan
                // named "Car", typing "Cars" enables Save, and deleting back to "Car" compares
                // against "Cars" and keeps it enabled.
                override fun afterTextChanged(s: Editable?) {
                    val neoSavingPlanName = s.toString().trim()

                    binding.btnSave.setButtonEnabled(
                        neoSavingPlanName != viewModel.currentPlan()?.neoSavingPlanName
                                || hasUnsavedChanges
                    )

                    viewModel.currentPlan()?.neoSavingPlanName = neoSavingPlanName
                }
            })
            // Attached after the amount was filled in, so only edits by the user count. Any
            // change, even back to the original value, enables Save.
            binding.etSiAmount.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    hasUnsavedChanges = true
                    binding.btnSave.setButtonEnabled(true)
                }
            })
            // The name can be edited only for "Save-for-Something Plan" and "Piggy bank" types.
            binding.etPlanName.setEnabled(
                viewModel.currentPlan()?.planType == "Save-for-Something Plan"
                        || viewModel.currentPlan()?.planType == "Piggy bank"
            )
            // Save starts disabled and is enabled by an edit.
            binding.btnSave.setButtonEnabled(false)
            binding.viewModel = viewModel
        }
    }

    // Decodes the picked image downsampled by its size relative to 512 px.
    private fun decodeImage(file: File): Bitmap {
        // The first decode reads only the image's width and height, without loading any pixels.
        val bitmapOptions = BitmapFactory.Options()
        bitmapOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, bitmapOptions)
        bitmapOptions.inJustDecodeBounds = false

        // The sample size is the smaller of width/512 and height/512. A 2048×1536 image gives
        // min(4, 3) = 3, and BitmapFactory rounds that down to a power of two, 2. An image under
        // 512 px on either side gives 0, which BitmapFactory treats as 1, so it is decoded at full
        // size.
        bitmapOptions.inSampleSize = min(
            bitmapOptions.outWidth / 512,
            bitmapOptions.outHeight / 512
        )
        bitmapOptions.inPurgeable = true

        return BitmapFactory.decodeFile(file.absolutePath, bitmapOptions)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
