/*
 * Shows a static screen of the redemption flow by inflating its layout and returning it, with no
 * listeners or data attached.
 */
package ai.meltabex.android.wallet.saving_plan.redemption

import ai.meltabex.android.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ai.meltabex.android.base.BaseFragment

class ChooseValueForBrandWalletFragment : BaseFragment() {

    var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Passing false means the inflater does not attach the view; the fragment manager adds the
        // returned view to the container.
        val view = inflater.inflate(R.layout.fragment_choose_value_for_brand, container, false)
        return view
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

}
