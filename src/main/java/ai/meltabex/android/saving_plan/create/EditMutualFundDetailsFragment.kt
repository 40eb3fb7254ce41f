/*
 * Lets the user edit the current saving plan's name, target amount, tenure, open-ended flag and
 * image, then sends the changes as an update request. The fragment reads and writes one plan
 * object taken from an activity-scoped SavingPlanViewModel, so every edit changes that shared
 * object directly. Text watchers, spinner and checkbox listeners each enable or disable the update
 * button and copy their value into the plan. The update click builds an UpdateSavingPlanRequest
 * from that plan, and image picks are downsampled, rewritten as JPEG and uploaded through the same
 * view model.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import app.main.common.data.request.UpdateSavingPlanRequest
import ai.meltabex.android.data.network.Resource
import app.main.common.databinding.FragmentEditMutualFundDetailsBinding
import ai.meltabex.android.util.enableIf
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.loadImage
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.showIf
import app.main.common.imagepicker.ImagePickerDialog
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.main.common.savingplan.callbacks.ImageUploadStateHandler
import app.main.common.savingplan.callbacks.PlanUpdateObserver
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import kotlin.math.min

class EditMutualFundDetailsFragment: BaseFragment() {

    /**
     * Set in onCreateView, so it must exist before onActivityCreated wires the listeners.
     */
    private lateinit var binding: FragmentEditMutualFundDetailsBinding
    /**
     * Filled in onActivityCreated from the activity's ViewModelProvider, so sibling fragments of
     * the same activity share the plan being edited.
     */
    private var viewModel: SavingPlanViewModel? = null
    private var isInitialized = false
    private var planName: String = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEditMutualFundDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Spinner positions map one-to-one to these values, so position 7 means 7 months.
     */
    private val months by lazy {
        arrayOf(0,1,2,3,4,5,6,7,8,9,10,11)
    }

    /**
     * Position 5 selects the five-year value that the years listener treats as the cap.
     */
    private val years by lazy {
        arrayOf(0,1,2,3,4,5)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.toolbar.apply {
            title = "EDIT PLAN DETAILS"
            navigationIcon = getDrawableImage(R.drawable.ic_arrow_back_grey)
            // Kind 0 makes the navigation icon go back up the navigation stack.
            setNavigationOnClickListener(EditMutualFundDetailsFragment.ButtonClickListener(0,this@EditMutualFundDetailsFragment))
        }


        binding.sYears.adapter = NumberSpinnerAdapter(years,"Years")
        binding.sMonths.adapter = NumberSpinnerAdapter(months,"Months")
        binding.lifecycleOwner = this

        viewModel = ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
        binding.executePendingBindings()

        // Update results are handled by PlanUpdateObserver for as long as this fragment's
        // lifecycle is active.
        observe(viewModel!!.updatePlanResult(), PlanUpdateObserver(this))
        binding.vm = viewModel

        binding.ivSavingPlanImage.loadImage(viewModel?.currentPlan()?.imgUrl)

        // The plan stores tenure as strings, and a missing value falls back to position 0; setting
        // this before the listeners exist means no listener sees this initial selection.
        binding.sYears.setSelection(viewModel?.currentPlan()?.tenureYears?.toInt() ?: 0)
        binding.sMonths.setSelection(viewModel?.currentPlan()?.tenureMonths?.toInt() ?: 0)

        // The button starts disabled, and each later listener re-decides it by comparing only its
        // own field with the stored plan.
        binding.btnUpdate.enableIf(false)

        binding.cbOpenEnded.setOnCheckedChangeListener { compoundButton, value ->

            binding.layoutYears.isEnabled = !value
            binding.layoutMonths.isEnabled = !value
            binding.sYears.isEnabled = !value
            binding.sMonths.isEnabled = !value

            // Unchecking clears the duration type to null rather than to another named type.
            val durationType = if (value) "OPEN_ENDED" else null

            binding.btnUpdate.enableIf(durationType != viewModel?.currentPlan()?.durationType)

            viewModel?.currentPlan()?.durationType = durationType
        }

        binding.etPlanName.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                val value = editable.toString().trim()

                // An unchanged or blank name disables the button; the trimmed value is stored in
                // the plan either way.
                binding.btnUpdate.enableIf(value != viewModel?.currentPlan()?.neoSavingPlanName && value.isNotEmpty())

                viewModel?.currentPlan()?.neoSavingPlanName = value
            }

            override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        binding.etTargetAmount.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {

                try {

                    val value = editable.toString().trim()

                    if (value.isNotEmpty()) {

                        // The error shows when the amount is below either the current balance or
                        // 1000; for a balance of 5000, typing 800 or 4000 shows it.
                        if (value.toDouble() < (viewModel?.currentPlan()?.currentValue ?: 0.0) || value.toDouble() < 1000)
                            binding.tvError.text =
                                "Your target amount cannot be less than your current plan balance or ₹1000 (whichever is higher)"
                        else
                            binding.tvError.text = ""

                        // The button needs a strictly higher amount than the balance: with a
                        // balance of 5000, typing 5000 shows no error but leaves the button
                        // disabled.
                        binding.btnUpdate.enableIf((value.toDouble() != viewModel?.currentPlan()?.targetAmount) && value.toDouble() >= 1000 && value.toDouble() > (viewModel?.currentPlan()?.currentValue ?: 0.0))

                        // Only parsed, non-empty input reaches the plan, so clearing the field
                        // keeps the last stored amount.
                        viewModel?.currentPlan()?.targetAmount = value.toDouble()
                    }
                }
                catch (e: Exception){
                    binding.tvError.text = ""
                    binding.btnUpdate.enableIf(false)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        binding.sYears.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long) {
                // The chosen number of years is stored as a string to match the plan's tenure
                // field.
                val minValue = years[position].toString()

                binding.btnUpdate.enableIf(minValue != viewModel?.currentPlan()?.tenureYears)

                viewModel?.currentPlan()?.tenureYears = minValue

                // Five years is the maximum tenure, so no extra months can be added
                if(years[position] == 5) {
                    binding.sMonths.setSelection(0)
                    binding.sMonths.isEnabled = false
                }
                else
                    binding.sMonths.isEnabled = true
            }
        }

        binding.sMonths.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long) {
                // Months are stored as a string in the same way as years.
                val maxValue = months[position].toString()

                binding.btnUpdate.enableIf(maxValue != viewModel?.currentPlan()?.tenureMonths)

                viewModel?.currentPlan()?.tenureMonths = maxValue
            }
        }

        binding.btnUpdate.setOnClickListener(ButtonClickListener(1,this))


        binding.tvUploadImage.setOnClickListener(UploadImageClickListener(this))

        // Piggy bank plans hide tenure and the open-ended checkbox and show a read-only open-ended
        // field instead.
        binding.layoutTenure.showIf(viewModel!!.currentPlan()!!.planType != "Piggy bank")

        binding.etOpenEnded.showIf(viewModel!!.currentPlan()!!.planType == "Piggy bank")
        binding.btnUpdate.enableIf(viewModel!!.currentPlan()!!.planType != "Piggy bank")

        binding.cbOpenEnded.showIf(viewModel!!.currentPlan()!!.planType != "Piggy bank")
        // For piggy bank plans the amount field is not editable, because the request sends no
        // amount for them.
        binding.etTargetAmount.isEnabled = viewModel!!.currentPlan()!!.planType != "Piggy bank"
        binding.etOpenEnded.isEnabled = false

        if (viewModel!!.currentPlan()!!.planType == "Piggy bank") {
            binding.etTargetAmount.setText("Open Ended")
        }

        else binding.etTargetAmount.setText(viewModel!!.currentPlan()!!.targetAmount.toString())
    }

    /**
     * Kind 0 is back navigation and kind 1 is the update action; any other value does nothing.
     */
    class ButtonClickListener(val kind: Int ,val fragment: EditMutualFundDetailsFragment): View.OnClickListener {
        override fun onClick(p0: View?) {

            when(kind){
                0-> fragment.navController().navigateUp()

                1 ->{

                    fragment.viewModel?.currentPlan()?.let {

                        // toInt drops the fraction of the target amount, so 1500.75 is sent as
                        // 1500.
                        var data = UpdateSavingPlanRequest(it.neoSavingPlanName, it.imgUrl,
                            it.targetAmount.toInt(),it.tenureMonths,it.tenureYears,it.durationType)

                        // Piggy bank plans send only name and image, with amount, tenure and
                        // duration type left null.
                        if (fragment.viewModel!!.currentPlan()!!.planType == "Piggy bank") {
                            data = UpdateSavingPlanRequest(it.neoSavingPlanName, it.imgUrl, null, null, null,null)
                        }

                        // A plan without an id is sent with an empty id string.
                        fragment.viewModel!!.updatePlan(it.id ?: "",data)
                        Log.e("ImageX1",data.toString())
                    }
                }
            }

        }
    }

    /**
     * A first pass with inJustDecodeBounds only reads the image size; the second pass decodes
     * pixels at the sample size derived from it.
     */
    fun decodeSampledBitmap(file: File): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        options.inJustDecodeBounds = false
        // The sample size is the smaller of width and height divided by 512, using integer
        // division: a 2048x1536 image gives min(4, 3) = 3, and any side under 512 gives 0.
        options.inSampleSize = min(options.outWidth / 512, options.outHeight / 512)
        options.inPurgeable = true
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    /**
     * One instance serves all clicks, so its flag and file reference last across repeated picks.
     */
    class UploadImageClickListener(val fragment: EditMutualFundDetailsFragment): View.OnClickListener {

        /**
         * Shared between both callbacks so the saved image file can be reached after the picker
         * returns.
         */
        private val filePath = Ref.ObjectRef<File?>()
        private var observing = false

        override fun onClick(view: View?) {
            fragment.viewModel?.let { viewModel ->
                if (!observing) {
                    fragment.observe(viewModel.uploadImageResult(), ImageSourceCallback(viewModel,this,filePath))
                    observing = true
                }

                val context = fragment.binding.tvUploadImage.context
                // Each click deletes and recreates an empty plan_image.jpg in internal storage,
                // which the picker writes into.
                val file = File(context.filesDir, "plan_image.jpg").apply {
                    delete()
                    createNewFile()
                }
                ImagePickerDialog.newInstance(file)
                    .showPicker(fragment.childFragmentManager, ImageSavedCallback(viewModel,this,filePath))
            }
        }

        /**
         * Passes each upload result from the view model to ImageUploadStateHandler; null results
         * are ignored.
         */
        class ImageSourceCallback(val viewModel: SavingPlanViewModel, val listener: UploadImageClickListener, val imageRef: Ref.ObjectRef<File?>):
            (Resource<*>?) -> Unit {
            override fun invoke(p1: Resource<*>?) {
                p1?.handle(ImageUploadStateHandler(this))
            }
        }

        class ImageSavedCallback(val viewModel: SavingPlanViewModel, val listener: UploadImageClickListener, val imageRef: Ref.ObjectRef<File?>):
            (File) -> Unit {
            override fun invoke(imageFile: File) {
                // Replace the picked image with a downsampled JPEG before uploading it
                var myBitmap = listener.fragment.decodeSampledBitmap(imageFile)
                imageFile.delete()
                imageFile.createNewFile()
                FileOutputStream(imageFile).apply {
                    // The downsampled bitmap is written back at JPEG quality 100, so the size
                    // reduction comes from the sampling and not from compression.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, this)
                    flush()
                    close()
                }
                // Keeps the rewritten file reachable through the shared reference before the
                // upload starts.
                imageRef.element = imageFile
                // Sends a broadcast with this fixed action so receivers know a new plan image was
                // saved.
                listener.fragment.context?.sendBroadcast(Intent("ai.meltabex.android.data.image_picker_meltabex"))
                viewModel.uploadImage(imageFile)
            }

        }
    }

    /**
     * Inner so it can call the fragment's requireContext, which means it can only be created while
     * the fragment is attached.
     */
    inner class NumberSpinnerAdapter(val entries: Array<Int>, val suffix: String)
        : ArrayAdapter<Int>(requireContext(), android.R.layout.simple_spinner_item , entries){

        @SuppressLint("SetTextI18n", "ViewHolder")
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val inflater = LayoutInflater.from(requireContext())
            // A new row is inflated on every call and convertView is never reused.
            val v = inflater.inflate(R.layout.simple_spinner_item,parent,false)
            val textView1 = v.findViewById<TextView>(R.id.text1).apply {
                // Each row shows the number and the suffix, so position 2 of the years adapter
                // reads "2 Years".
                text = "${entries[position]} $suffix"
            }

            return v
        }

        @SuppressLint("SetTextI18n", "ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = LayoutInflater.from(requireContext())
            val v = inflater.inflate(R.layout.simple_spinner_item,parent,false)
            val textView1 = v.findViewById<TextView>(R.id.text1).apply {
                // The closed spinner uses the same label format as the dropdown rows.
                text = "${entries[position]} $suffix"
            }

            return v
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
