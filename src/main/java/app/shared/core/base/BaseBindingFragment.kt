package app.shared.core.base

import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.saving_plan.SavingPlanViewModel2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * A screen bound with B (its static bind(View)) over its layout, and the activity's view model VM
 * (none where VM is Nothing). Subclasses name the layout and view model by either form; the
 * saving-plan screens' labels can come from a JSON text file.
 */
abstract class BaseBindingFragment<B : Any, VM : ViewModel> : BaseFragment() {

    @get:JvmName("bindingValue")
    lateinit var binding: B

    fun getBinding(): B = binding

    @get:JvmName("viewModelValue")
    var viewModel: VM? = null

    @set:JvmName("assignBackAction")
    var backAction: (() -> Unit)? = null

    val analytics get() = analyticsTracker()

    val eventTracker get() = Events()

    open fun layoutId(): Int = getLayoutId()

    open fun getLayoutId(): Int = layoutId()

    open fun viewModelClass(): Class<VM> = getViewModelClass()

    open fun getViewModelClass(): Class<VM> = viewModelClass()

    fun getHostViewModel(): VM? = activity?.let { ViewModelProvider(it).get(viewModelClass()) }

    /** Loads the screen's labels from [url] (through the view model) and hands them to [setTexts]. */
    fun loadTexts(vm: VM, url: String) {
        (vm as? SavingPlanViewModel2)?.loadTexts(url)?.observe(viewLifecycleOwner) { rs -> rs?.onSuccess { setTexts(it) } }
    }

    open fun setTexts(json: JSONObject) {}

    fun getViewModel() = viewModel

    fun setBackAction(action: () -> Unit) {
        backAction = action
    }

    /** The questionnaire takes the whole screen: the bottom bar hides. */
    fun setWellnessMode(on: Boolean) = (activity as? HomeActivity)?.setNavigationVisible(!on)

    fun setOnBackPressed(action: () -> Unit) = requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { action() }

    fun trackScreenView(visible: Boolean) {
        if (visible) analytics.logPageView(javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId(), container, false)
        // With VM = Nothing the class keeps no generic signature: the binding is named after the layout.
        val bindingClass = (javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0) as? Class<*>
            ?: Class.forName(javaClass.superclass.`package`!!.name.replace("base", "databinding") + "." +
                resources.getResourceEntryName(layoutId()).split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding")
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        if (viewModelClass() != Void::class.java) viewModel = ViewModelProvider(requireActivity()).get(viewModelClass())
        return view
    }

    inner class Events {
        fun logEvent(name: String) = analytics.logEvent(name)
        fun logTapEvent(name: String) = analytics.trackEvent(name, JSONObject().put("type", "tap"))
        fun logClickEvent(name: String) = analytics.trackEvent(name, JSONObject().put("type", "click"))
        fun trackRecipeBlogClick(recipe: String, url: String) = analytics.trackEvent("Recipe Blog Clicked", JSONObject().put("recipe", recipe).put("url", url))
        fun trackRecipeActionClick(recipe: String, secondary: Boolean) =
            analytics.trackEvent("Recipe Action Clicked", JSONObject().put("recipe", recipe).put("secondary", secondary))
    }
}
