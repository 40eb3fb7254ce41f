package app.shared.core.base

import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/** A screen bound with B (its static bind(View)) to the activity's VM; its labels can come from a JSON text file. */
abstract class BaseBindingFragment<B : ViewDataBinding, VM : ViewModel> : BaseFragment() {
    private var binding: B? = null

    abstract fun getLayoutId(): Int

    abstract fun getViewModelClass(): Class<VM>

    fun getBinding(): B = binding!!

    fun getHostViewModel(): VM? = activity?.let { ViewModelProvider(it).get(getViewModelClass()) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false).also {
            val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
            binding = type.getMethod("bind", View::class.java).invoke(null, it) as B
        }

    /** Loads the screen's labels from [url] (through the view model) and hands them to [setTexts]. */
    fun loadTexts(vm: VM, url: String) {
        (vm as? SavingPlanViewModel2)?.loadTexts(url)?.observe(viewLifecycleOwner) { rs -> rs?.onSuccess { setTexts(it) } }
    }

    open fun setTexts(json: JSONObject) {}
}
