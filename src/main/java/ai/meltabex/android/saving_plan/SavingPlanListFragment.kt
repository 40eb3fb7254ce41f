/*
 * Shows the saving plan tabs and routes the user to other saving plan screens, based on navigation
 * arguments and one-shot flags in an activity-scoped SavingPlanViewModel. onViewCreated first sets
 * up the toolbar, the ViewPager with its tabs and the create button. It then handles either a
 * pending returned plan or a refresh request left in the view model, and on the first load only,
 * it dispatches on the activity arguments. Navigation to the list destination goes through
 * navigateToSavingPlanList, which acts only when safePopBackStack returns true.
 * chooseCategoryThenNavigate shows a category dialog first when the view model holds no category.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import ai.meltabex.android.base.BaseFragment
import app.common.ui.savingplan.SavingPlanActivityArgs
import app.common.ui.savingplan.SavingPlanNavDirections
import app.common.ui.savingplan.SavingPlanPagerAdapter
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.common.ui.savingplan.category.SavingCategoryDialog
import ai.meltabex.android.util.animatePopInAndOut
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.safePopBackStack
import kotlinx.android.synthetic.main.fragment_saving_plan_list.*

class SavingPlanListFragment : BaseFragment() {
	// Read both by the first-load routing and by every rebuild of the list destination.
	val savingPlanActivityArgs by navArgs<SavingPlanActivityArgs>()
	// Kept on the fragment instance, so the argument-driven routing runs only once even if the
	// view is created again.
	private var isFirstLoad = true
	// Created on first use; it carries the delayed tab switches posted during routing.
	private val handler: Handler by lazy { Handler() }
	private lateinit var savingPlanViewModel: SavingPlanViewModel
	var isEditMode = false

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_saving_plan_list, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Scoped to the activity, so flags such as returnSavingPlan and refreshOpenInMe can be set
		// by other screens and read here.
		savingPlanViewModel = ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
		toolbar.navigationIcon = toolbar.getDrawableImage(R.drawable.ic_arrow_back_white)
		toolbar.setNavigationOnClickListener {
			activity?.supportFinishAfterTransition()
		}
		savingPlanViewPager.adapter = SavingPlanPagerAdapter(childFragmentManager)
		savingPlanTabLayout.setupWithViewPager(savingPlanViewPager)

		savingPlanViewPager
				.addOnPageChangeListener(
						object : ViewPager.OnPageChangeListener {
							override fun onPageScrollStateChanged(state: Int) {}
							override fun onPageScrolled(
									position: Int,
									positionOffset: Float,
									positionOffsetPixels: Int
							) {
							}

							override fun onPageSelected(position: Int) {
								// The create button gets true only for the first tab, position 0,
								// and false for any other tab.
								fabCreatePlan.animatePopInAndOut(position == 0)
							}
						}
				)

		fabCreatePlan.setOnClickListener {
			// Clearing the category makes chooseCategoryThenNavigate show the category dialog
			// before navigating.
			savingPlanViewModel.savingCategory = null
			chooseCategoryThenNavigate(false)
		}

		isEditMode = savingPlanActivityArgs.isEditMode
		// A pending returned plan is checked before a refresh request. It is moved into
		// savingPlanResponse and cleared so it is handled only once, but only if safePopBackStack
		// returns true.
		if (savingPlanViewModel.returnSavingPlan != null) {
			if (safePopBackStack(R.id.savingPlanListFragment)) {
				savingPlanViewModel.savingPlanResponse =
						savingPlanViewModel.returnSavingPlan
				savingPlanViewModel.navigateReturnPlanToNeoSaving =
						true
				savingPlanViewModel.returnSavingPlan = null
				findNavController().navigate(
						SavingPlanNavDirections.actionSavingPlanToNeoSavingPlanDetailsFragment()
				)
			}
		} else if (savingPlanViewModel.refreshOpenInMe) {
			// Both the refresh flag and the edit-mode flag are consumed here, so a later view
			// creation does not repeat this navigation.
			savingPlanViewModel.refreshOpenInMe = false
			savingPlanViewModel.refreshListScreenAfter = true
			isEditMode = savingPlanViewModel.openInEditMode
			savingPlanViewModel.openInEditMode = false
			chooseCategoryThenNavigate(true)
		}
		if (isFirstLoad) {
			// The redirection handling runs only when none of the go flags is set. Otherwise, the
			// else branch copies the feed and deep-link values into the view model and rebuilds
			// the list.
			if (!savingPlanActivityArgs.goToFeed && !savingPlanActivityArgs.goToActiveTab &&
					!savingPlanActivityArgs.goToPlan &&
					!savingPlanActivityArgs.goToPlanDetail &&
					!savingPlanActivityArgs.goToPlanComment && !savingPlanActivityArgs.goToViewSavingPlan &&
					!savingPlanActivityArgs.goToCreateScreen) {
				if (savingPlanActivityArgs.openSavingPlanFeed != null) {
					findNavController().navigate(
							SavingPlanNavDirections.actionSavingPlanToSavingPlanFeed(
									savingPlanActivityArgs.productId,
									savingPlanActivityArgs.status,
									savingPlanActivityArgs.jwtToken,
									savingPlanActivityArgs.undoStat,
									savingPlanActivityArgs.openSavingPlanFeed,
									true,
									savingPlanActivityArgs.againMyInvestment
							)
					)
				} else {
					val planId = savingPlanActivityArgs.planId
					if (planId != null) {
						savingPlanViewModel.currentPlanId = planId

						// A redirection that matches none of these cases navigates nowhere, yet
						// the deep-link parameters are still cleared.
						when (savingPlanActivityArgs.redirection) {
							"saving_plan_details" -> {
								findNavController().navigate(
										SavingPlanNavDirections.actionSavingPlanToNeoSavingPlanDetailsFragment(
												planId = planId
										)
								)
							}
							"rd_add_money" -> {
								Log.d("cnrb", "add money")
								findNavController().navigate(
										SavingPlanNavDirections.actionSavingPlanToRdSavingPlanDetailsFragment(
												showAddMoneyDialog = true,
												id = savingPlanActivityArgs.productId
										)
								)
							}
							"mf_add_money" -> {
								findNavController().navigate(
										SavingPlanNavDirections.actionSavingPlanToMfSavingPlanDetailsFragment(
												showAddMoneyDialog = true,
												id = savingPlanActivityArgs.productId
										)
								)
							}
							"auto_save" -> {
								findNavController().navigate(
										SavingPlanNavDirections.actionSavingPlanToNeoSavingPlanDetailsFragment(
												redirection = savingPlanActivityArgs.redirection,
												planId = planId
										)
								)
							}
						}
						// Deep link parameters are consumed once handled
						savingPlanActivityArgs.deepLinkParams.clear()
					}

					// Evaluated whether or not planId was null. The tab switch is posted 700 ms
					// later; item 1 is the second tab and item 0 the first.
					when (savingPlanActivityArgs.redirection) {
						"inactive_saving_plans" -> {
							handler.postDelayed({ savingPlanViewPager.currentItem = 1 }, 700)
						}
						"active_saving_plans" -> {
							handler.postDelayed({ savingPlanViewPager.currentItem = 0 }, 700)
						}
						"create_saving_plan_screen" -> {
							chooseCategoryThenNavigate(true)
						}
					}
				}
			} else {
				Log.d("cnrnn", "navigateto 1")
				Log.d("cnrnn", "hell")
				// A null token is stored as an empty string.
				savingPlanViewModel.jwtToken = savingPlanActivityArgs.jwtToken ?: ""
				savingPlanViewModel.goToFeed = savingPlanActivityArgs.openFeed
				savingPlanViewModel.deepLinkPlanId = savingPlanActivityArgs.deepLinkPlanId
				savingPlanViewModel.shouldScrollDown = savingPlanActivityArgs.scrollToComments
				navigateToSavingPlanList(false)
			}
			// Set after routing, so later view creations of this instance skip it.
			isFirstLoad = false
		}
	}

	fun navigateToSavingPlanList(openActive: Boolean) {
		// When safePopBackStack returns false, nothing happens. Otherwise, savingPlanResponse is
		// cleared and the list destination opens with the current edit mode and the show flags
		// from the arguments.
		if (safePopBackStack(R.id.savingPlanListFragment)) {
			runAction {
				savingPlanViewModel.savingPlanResponse = null
				findNavController().navigate(
						SavingPlanNavDirections.actionSavingPlanToSavingPlanListFragment(
								isEditMode,
								openActive,
								savingPlanActivityArgs.showFeed,
								savingPlanActivityArgs.showCreateScreen,
								savingPlanActivityArgs.showPlanComment,
								savingPlanActivityArgs.showPlanDetail,
								savingPlanActivityArgs.showViewSavingPlan,
								savingPlanActivityArgs.showActiveTab,
								savingPlanActivityArgs.showPlan,
								savingPlanActivityArgs.initialTab
						)
				)
			}
		}
	}

	fun chooseCategoryThenNavigate(openActive: Boolean) {
		// With no category set, the dialog callback clears any custom category and stores the
		// picked one. It records that category through navStore unless its name is exactly
		// "Other", and then navigates. If a category is already set, it navigates straight away.
		if (savingPlanViewModel.savingCategory == null) {
			SavingCategoryDialog.show(childFragmentManager) { item ->
				savingPlanViewModel.customSavingCategory = null
				savingPlanViewModel.savingCategory = item.category
				if (item.category?.name != "Other") {
					navStore().setCategoryRes(item.category)
				}
				navigateToSavingPlanList(openActive)
			}
		} else {
			navigateToSavingPlanList(openActive)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only an OK result for request code 6668 reopens the list, with every flag false and tab
		// 0.
		if (requestCode == 6668 && resultCode == Activity.RESULT_OK) {
			findNavController().navigate(
					SavingPlanNavDirections.actionSavingPlanToSavingPlanListFragment(
							isEditMode, false, false, false, false, false, false, false, false, 0
					)
			)
		}
	}

	// Runs the action at once, on the calling thread.
	fun runAction(action: () -> Unit) {
		action()
	}

	override fun onDestroyView() {
		// Drops any pending tab switch so it cannot touch the ViewPager after the view is gone.
		handler.removeCallbacksAndMessages(null)
		super.onDestroyView()
	}
}
