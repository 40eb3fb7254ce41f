/*
 * Inflates the auto-save details status layout as a fragment view and does no further setup; the
 * view-created and destroy hooks only call through to BaseFragment.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ai.meltabex.android.base.BaseFragment

class AutoSaveDetailsStatusFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the inflated view to the container to the fragment
        // framework.
        return inflater.inflate(R.layout.fragment_auto_save_details_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
