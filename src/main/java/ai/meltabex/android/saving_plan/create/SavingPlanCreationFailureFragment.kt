/*
 * Shows the saving-plan creation failure screen, where a tap on the title closes the whole hosting
 * activity instead of going back one step.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment

class SavingPlanCreationFailureFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_saving_plan_creation_failure, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vRootView = requireView()
        // The title is found by its ViewIds id on the root view, and activity is null-checked so a
        // tap after detaching does nothing.
        vRootView.findViewById<TextView>(ViewIds.tvTitle).setOnClickListener { activity?.finish() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
