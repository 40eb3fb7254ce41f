/*
 * Lets the user enter a budget, shows a hint measured against half the salary, and confirms it.
 * onViewCreated binds the layout, refreshes the activity-scoped HomeViewModel and observes its
 * budget and salary results through callback objects holding this fragment. Clicks go through
 * SetBudgetClickListener, and tapping or focusing the amount field schedules a delayed scroll that
 * onDestroyView cancels.
 */
package ai.meltabex.android.wellness

import ai.meltabex.android.R

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.ViewIds
import app.shared.core.databinding.FragmentSetBudgetBinding
import ai.meltabex.android.home.HomeViewModel
import app.lib.core.wellness.CommaFormattedInputWatcher as CommaFormatTextWatcher
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.visibleOrGone
import app.lib.core.wellness.BaseLayoutFragment
import app.lib.core.wellness.CommaFormatCallback
import app.lib.core.wellness.ResourceErrorCallback
import app.lib.core.wellness.ResourceLoadingCallback

class SetBudgetFragment : BaseLayoutFragment(R.layout.fragment_set_budget) {

  lateinit var newHomeViewModel: HomeViewModel
  var budgetAmount: Long = 0
  private var salary: Int = 0;
  lateinit var binding: FragmentSetBudgetBinding
  var viewCache: HashMap<Int, View?>? = null
  /**
   * Holds the delayed scroll posted by scrollToAmountField, so onDestroyView can cancel it.
   */
  private val scrollHandler = Handler()

  fun getSalary(): Int {
    return this.salary
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Scoped to the activity, so fragments of the same activity share this HomeViewModel instance.
    newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)

    activity?.apply {
      // With adjustResize the window shrinks for the keyboard, giving the scroll view room to
      // bring the amount field above it.
      window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding = FragmentSetBudgetBinding.bind(view)
    // binding must be set first because setLoadingState reads it; the screen starts with content
    // shown and the loading box hidden.
    setLoadingState(false)
    newHomeViewModel.refresh()
    
    binding.etTotalAmount.addTextChangedListener(CommaFormatTextWatcher(binding.etTotalAmount, CommaFormatCallback(this)))

    binding.calculatedVspBox.visibleOrGone(false)

    // viewLifecycleOwner stops these observers when the view is destroyed, so a recreated view
    // doesn't add a second set; null values are skipped.
    newHomeViewModel.budgetResult.observe(viewLifecycleOwner, Observer {
      it?.handle(ResourceLoadingCallback(this))
    })

    newHomeViewModel.salaryResult.observe(viewLifecycleOwner, Observer {
      it?.handle(ResourceErrorCallback(this))
    })

    binding.buttonSetBudget.setOnClickListener(SetBudgetClickListener(SBC_CONFIRM_CLICKED, this))
    binding.btnClose.setOnClickListener(SetBudgetClickListener(SBC_CLOSE_CLICKED, this))
    (findCachedViewById(ViewIds.etTotalAmount) as EditText).setOnClickListener(SetBudgetClickListener(SBC_AMOUNT_CLICKED, this))

    (findCachedViewById(ViewIds.etTotalAmount) as EditText).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->   
      //scroll the amount field into view when it gains focus
      if(hasFocus){
        scrollAmountIntoView(this)
      }
    }
  }

  fun setSalary(salary: Int){
    this.salary = salary
  }

  fun setLoadingState(isLoading: Boolean){
    binding.contentBox.visibleOrGone(!isLoading)
    binding.loadingBox.visibleOrGone(isLoading)

    if(isLoading){
      (findCachedViewById(ViewIds.parentContainer) as RelativeLayout).background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_abs_2)
    }
    else{
      (findCachedViewById(ViewIds.parentContainer) as RelativeLayout).background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_abs_1)
    }
  }

  // Looks a view up once and keeps it until the view hierarchy is destroyed
  fun findCachedViewById(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var cachedView = viewCache!![id]
    if (cachedView == null) {
      // Without a view nothing is cached and null is returned; a null lookup is stored but retried
      // next time, because the miss check treats it as absent.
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
    // Pending scrolls are removed first so none runs against a view being torn down; the cache is
    // then cleared so a new hierarchy never gets old views.
    scrollHandler.removeCallbacksAndMessages(null)
    super.onDestroyView()
    clearFindViewByIdCache()
  }

  companion object{
    fun updateBudgetHint(budgetFragment: SetBudgetFragment, budget: Long) {
      // salary / 2 is integer division, e.g. salary 50001 gives 25000: a budget of 30000 gets the
      // longer text in one colour, while 25000, not greater, gets the short text in the other.
      if (budget > budgetFragment.salary / 2){
        budgetFragment.binding.textViewHint.text = "We suggest a budget of less than ₹ " + formatAmount(budgetFragment.salary / 2) + " based on your expenses and salary."
        budgetFragment.binding.textViewHint.setTextColor(Color.parseColor("#F7B400"))
      }
      else{
        budgetFragment.binding.textViewHint.text = "We suggest a budget of less than ₹ " + formatAmount(budgetFragment.salary / 2) + "."
        budgetFragment.binding.textViewHint.setTextColor(Color.parseColor("#00C377"))
      }
    }

    fun scrollAmountIntoView(setBudgetFragment: SetBudgetFragment){
      setBudgetFragment.scrollToAmountField()
    }
  }

  private fun scrollToAmountField(){
    // After 700 ms, then on the scroll view's own queue, any nested scroll is stopped, the view
    // scrolls by 400 pixels vertically and the amount field takes focus; a missing scroll view
    // skips it all.
    scrollHandler.postDelayed({
      val scrollView = findCachedViewById(ViewIds.nested_scroll_view) as? NestedScrollView ?: return@postDelayed
      scrollView.post {
        scrollView.stopNestedScroll();
        scrollView.smoothScrollBy(0, 400);
        (findCachedViewById(ViewIds.etTotalAmount) as? EditText)?.requestFocus();
      }

    }, 700)
  }
}
