/*
 * A headless fragment that opens the system content picker for images and copies the chosen one
 * into the file given to newInstance. showPicker stores the callback and adds the fragment.
 * onStart then launches the picker, and the result removes the fragment.
 */
package app.main.common.imagepicker

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.io.File

/** Lets the user pick an image (the system picker) and copies it into [file]; then hands the file on. */
class ImagePickerDialog : Fragment() {
    private lateinit var file: File
    private var onPicked: ((File) -> Unit)? = null
    /**
     * onStart runs again when the picker returns, and this flag stops a second launch.
     */
    private var launched = false

    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            onPicked?.invoke(file)
        }
        // The fragment is removed even on a cancel (null uri), in which case onPicked is not
        // called.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun onStart() {
        super.onStart()
        if (!launched) { launched = true; picker.launch("image/*") }
    }

    fun showPicker(fragmentManager: FragmentManager, onPicked: (File) -> Unit) {
        this.onPicked = onPicked
        fragmentManager.beginTransaction().add(this, "image_picker").commit()
    }

    companion object {
        fun newInstance(file: File) = ImagePickerDialog().apply { this.file = file; arguments = Bundle() }
    }
}
