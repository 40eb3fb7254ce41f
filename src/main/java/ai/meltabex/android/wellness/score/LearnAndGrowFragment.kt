/*
 * Shows one learn-and-grow item passed in the arguments. onActivityCreated reads the serialized
 * item, binds it to the layout, and loads its content list into a RecyclerView adapter whose
 * clicks are ignored.
 */
package ai.meltabex.android.wellness.score

import ai.meltabex.android.R
import ai.meltabex.android.data.wellness.LearnAndGrowItem
import android.os.Bundle
import app.shared.core.base.BaseBindingFragment
import app.shared.core.databinding.FragmentLearnAndGrowBinding
import com.app.core.wellness.WellnessHomeViewModel
import app.shared.core.wellness.score.LearnAndGrowContentAdapter

class LearnAndGrowFragment :
    BaseBindingFragment<FragmentLearnAndGrowBinding, WellnessHomeViewModel>() {

    private val learnAndGrowContentAdapter : LearnAndGrowContentAdapter by lazy {
        LearnAndGrowContentAdapter()
    }

    private lateinit var learnAndGrowItem: LearnAndGrowItem

    override fun viewModelClass() =
        WellnessHomeViewModel::class.java

    override fun layoutId() =
        R.layout.fragment_learn_and_grow

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing bundle, or a bundle with nothing under this key, throws
        // IllegalArgumentException, so the caller must supply a LearnAndGrowItem here.
        learnAndGrowItem = arguments?.getSerializable("key_learn_and_grow") as LearnAndGrowItem? ?: throw IllegalArgumentException("Item not supplied")

        binding.item = learnAndGrowItem
        // Applies the item binding now instead of on the next frame, so the views hold its values
        // before the list is attached.
        binding.executePendingBindings()

        learnAndGrowContentAdapter.itemClickListener = { view, item, position ->
            // Do nothing
        }

        binding.rvLearnAndGrow.adapter = learnAndGrowContentAdapter
        learnAndGrowContentAdapter.setItems(learnAndGrowItem.learnAndGrowContent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
