package ai.meltabex.android.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

/**
 * A screen with a binding class B (made by its static bind(View)) and a ViewModel VM of the
 * activity's scope; it asks for the SMS permission and reports the answer.
 */
abstract class BaseDataBindingFragment<B : Any, VM : ViewModel> : BaseFragment() {

    lateinit var binding: B

    var viewModel: VM? = null

    val eventTracker get() = eventTracker()

    private val smsPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onSmsPermissionResult(it.isNotEmpty() && it.values.all { granted -> granted })
    }

    abstract fun getLayoutResId(): Int

    abstract fun getViewModelClass(): Class<VM>

    open fun onSmsPermissionResult(granted: Boolean) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutResId(), container, false)
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        // A screen that names the abstract ViewModel gets its view models itself.
        viewModel = getViewModelClass().takeUnless { Modifier.isAbstract(it.modifiers) }?.let { ViewModelProvider(requireActivity()).get(it) }
        return view
    }

    private val backBlocker = object : androidx.activity.OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {}
    }

    /** Without skipping allowed, back does not leave the screen. */
    fun setSkipAllowed(allowed: Boolean) {
        backBlocker.isEnabled = !allowed
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backBlocker)
    }

    fun hasSmsPermission() = SMS_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestSmsPermission() = smsPermissionRequest.launch(SMS_PERMISSIONS)

    companion object {
        val SMS_PERMISSIONS = arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
    }
}
