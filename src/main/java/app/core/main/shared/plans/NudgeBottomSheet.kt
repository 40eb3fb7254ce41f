package app.core.main.shared.plans

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Offers to start a saving plan; "Start" runs the callback. */
class NudgeBottomSheet : BottomSheetDialogFragment() {

    private var callback: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_start_saving_plan, container, false).apply {
            findViewById<View>(R.id.btnDialogPositive).setOnClickListener { dismiss(); callback() }
        }

    companion object {
        fun show(fm: FragmentManager, callback: () -> Unit) =
            NudgeBottomSheet().also { it.callback = callback }.show(fm, "nudge_bottom_sheet")
    }
}
