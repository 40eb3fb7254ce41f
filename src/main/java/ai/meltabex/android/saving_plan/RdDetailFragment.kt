/*
 * Shows the details of a plan passed in the arguments under "key_plan" by binding it to the
 * layout. onCreateView inflates the binding, which onActivityCreated then fills. It sets the
 * toolbar title and back arrow, and lets the user show or hide an extra details section.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import ai.meltabex.android.ViewIds
import app.shared.core.databinding.FragmentRdDetailBinding
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.hide
import androidx.core.view.isVisible
import ai.meltabex.android.util.show

class RdDetailFragment : BaseFragment() {
    lateinit var binding: FragmentRdDetailBinding

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireNotNull throws IllegalStateException with "No Plan Found" when the argument is
        // absent.
        val plan: NeoSavingPlanResponse = requireNotNull(arguments?.getParcelable<NeoSavingPlanResponse>("key_plan")) {
            "No Plan Found"
        }
        // A mutual fund plan takes its title from the scheme name, and the !! throws if
        // schemeDetails is null. Any other plan gets a fixed title.
        binding.toolbar.title = if (plan.isMutualFund) {
            plan.schemeDetails!!.schName
        } else "ICICI iWish Flexible RD"
        (requireActivity() as SavingPlanActivity).setSupportActionBar(binding.toolbar)
        requireView().findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener { navController().navigateUp() }
        binding.setPlan(plan)
        // The extra details start collapsed. Each tap on tvShowMore flips their visibility and
        // updates the link text to match.
        binding.layoutMoreDetails.hide()
        binding.tvShowMore.setOnClickListener {
            if (binding.layoutMoreDetails.isVisible) {
                binding.layoutMoreDetails.hide()
                binding.tvShowMore.text = "View additional details"

            } else {
                binding.layoutMoreDetails.show()
                binding.tvShowMore.text = "Hide details"
            }

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_rd_detail, container, false)
        return binding.root
    }
}
