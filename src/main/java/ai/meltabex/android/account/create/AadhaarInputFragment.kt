package ai.meltabex.android.account.create

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback

class AadhaarInputFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back finishes the host activity with its exit transition instead of popping this
        // fragment; the callback is removed with this fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFinishAfterTransition()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_aadhaar_input, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
