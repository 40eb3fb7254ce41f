/*
 * Shows a details screen by binding the inherited detailViewModel to the layout and making the
 * toolbar, titled "DETAILS", the activity's action bar. The toolbar's navigation icon pops the
 * back stack, and the screen can only be hosted by SavingPlanActivity.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.common.core.databinding.MutualFundDetailBinding
import app.common.core.feature.BindingFragment

class MutualFundDetailFragment : BindingFragment<MutualFundDetailBinding>() {


  @SuppressLint("SetTextI18n")
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    binding.viewModel = detailViewModel
    binding
      .toolbar
      .apply {
        title = "DETAILS"
      }
    // The cast throws ClassCastException if another activity hosts this fragment.
    val mActivity = requireActivity() as SavingPlanActivity
    mActivity.setSupportActionBar(binding.toolbar)

    view!!.findViewById<Toolbar>(R.id.toolbar)
      .setNavigationOnClickListener { navController.popBackStack() }

  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_mutual_fund_detail
  }

}
