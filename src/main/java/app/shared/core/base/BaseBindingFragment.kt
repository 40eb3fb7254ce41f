package app.shared.core.base

import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.home.HomeActivity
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
 * The wellness screens' base: a binding class B (its static bind(View)) over layoutId(), and the
 * activity's view model VM (none where VM is Nothing).
 */
abstract class BaseBindingFragment<B : Any, VM : ViewModel> : BaseFragment() {

    lateinit var binding: B

    @get:JvmName("viewModelValue")
    var viewModel: VM? = null

    @set:JvmName("assignBackAction")
    var backAction: (() -> Unit)? = null

    val analytics get() = analyticsTracker()

    val eventTracker get() = Events()

    abstract fun layoutId(): Int

    abstract fun viewModelClass(): Class<VM>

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
