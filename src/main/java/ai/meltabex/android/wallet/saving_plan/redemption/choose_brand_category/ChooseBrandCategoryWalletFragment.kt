/*
 * Shows the brand category screen of redemption and wires its back icon to navigate up. Views are
 * looked up through a per-fragment cache that is filled lazily on first lookup and emptied in
 * onDestroyView, so each new view hierarchy starts with an empty cache.
 */
package ai.meltabex.android.wallet.saving_plan.redemption.choose_brand_category

import ai.meltabex.android.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import androidx.navigation.fragment.NavHostFragment.findNavController

import app.lib.core.wallet.savings.redemption.WalletRedemptionViewModel

class ChooseBrandCategoryWalletFragment : BaseFragment() {

    var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_choose_brand_category, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedViewById(ViewIds.ivBack) as ImageView).setOnClickListener {
            // navigateUp returns to the previous destination in the navigation graph.
            findNavController(this).navigateUp()
        }

        val viewModel = ViewModelProviders.of(requireActivity()).get(WalletRedemptionViewModel::class.java)

    }

    // Looks a view up once and keeps it until the view hierarchy is destroyed
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        // A miss, including an id stored earlier as null, is looked up again; while getView is
        // null, nothing is cached and null is returned.
        if (cachedView == null) {
            val rootView = getView() ?: return null
            cachedView = rootView.findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

}
