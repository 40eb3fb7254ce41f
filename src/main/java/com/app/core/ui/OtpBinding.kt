package com.app.core.ui

import ai.meltabex.android.R
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner

/** A binding of a form screen. */
interface FormBindingHost {
    val root: View
}

/** The data binding of fragment_aadhaar_validate. */
class OtpBinding private constructor(override val root: View) : FormBindingHost {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    var lifecycleOwner: LifecycleOwner? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = OtpBinding(view)
    }
}
