/*
 * Holds the RD intro's single navigation action, along with a base fragment that inflates a layout
 * and builds its binding by reflection from the subclass's type argument. A subclass supplies the
 * layout id, and onCreateView then finds class B, calls its static bind(View) and stores the
 * result. detailViewModel resolves the activity-scoped SavingPlanViewModel on each read.
 */
package app.common.core.feature

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/** Safe Args: the RD intro's next step, choosing the investment type. */
object InfoRdFragmentDirections {
    fun actionNext() = Directions(R.id.investmentTypeListFragment)
}

/** A screen bound with B (its static bind(View)) to the activity's saving-plan state. */
abstract class BindingFragment<B : ViewDataBinding> : BaseFragment() {
    /**
     * Set only in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B

    val detailViewModel get() = ViewModelProvider(requireActivity()).get(SavingPlanViewModel::class.java)

    abstract fun getLayoutId(): Int

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false).also {
            // This works only when the direct superclass is BindingFragment with a concrete class
            // argument; a deeper subclass or a type-variable argument fails the cast.
            val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
            // invoke with a null receiver requires bind to be static, hence @JvmStatic on the
            // bindings' companions.
            binding = type.getMethod("bind", View::class.java).invoke(null, it) as B
        }
}
