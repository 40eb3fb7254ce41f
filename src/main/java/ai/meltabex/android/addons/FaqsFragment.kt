/*
 * Shows the FAQ screen by inflating its static layout into the container; the fragment adds no
 * behaviour of its own beyond the base fragment.
 */
package ai.meltabex.android.addons

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ai.meltabex.android.base.BaseFragment

class FaqsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_faqs, container, false)
    }
}
