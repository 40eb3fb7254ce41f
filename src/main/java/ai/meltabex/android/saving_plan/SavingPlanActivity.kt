/*
 * Hosts the saving plan navigation flow and fills one activity-scoped SavingPlanViewModel from the
 * navigation arguments. The view model is created in onCreate, and onBackPressed needs it, so
 * onCreate must run first. A back press goes to the view model first. If the view model does not
 * consume it, the default handling runs, and the destination back lands on decides whether the
 * activity closes.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.home.HomeActivity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.navArgs
import ai.meltabex.android.base.BaseActivity
import app.common.ui.savingplan.SavingPlanActivityArgs
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.navControllerFor

class SavingPlanActivity : BaseActivity() {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var savingPlanViewModel: SavingPlanViewModel
    private val args by navArgs<SavingPlanActivityArgs>()

    override fun onBackPressed() {
        // A true result means the view model consumed the press, so neither the default back
        // handling nor the finish check runs.
        if (savingPlanViewModel.handleBackPress()) {
            return
        }
        super.onBackPressed()
        // Read after super.onBackPressed, so the check sees the destination back has already
        // landed on; a null destination also finishes the activity.
        val navController = navControllerFor(R.id.savingPlanNavigationFragment)
        val destinationId = navController.currentDestination?.id

        // The activity stays open only when going back lands on one of these destinations.
        if (destinationId != R.id.fragmentSelectSavingPath2
            && destinationId != R.id.initialDepositMutualFundsFragment
            && destinationId != R.id.chooseIntitialDepositMutualFundsSourceFragment
            && destinationId != R.id.fragmentSavingPlanDetails2
            && destinationId != R.id.savingPlanDetailsFragment
        ) {
            finishAfterTransition()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saving_plan)
        // Scoped to this activity, so the same instance survives configuration changes and is
        // returned to any caller using this activity as owner.
        savingPlanViewModel = ViewModelProviders.of(this)[SavingPlanViewModel::class.java]
        savingPlanViewModel.setTitle(args.title)
        savingPlanViewModel.setGoalType(args.goalType)
        savingPlanViewModel.setAmount(args.setAmountInteger)
        savingPlanViewModel.setPlan(args.plan)
        savingPlanViewModel.savingCategory = args.savingCategory
        savingPlanViewModel.setCategoryRes(args.savingCategory)
        // A recreated activity is sent back to the home screen.
        if (savedInstanceState != null) {
            val homeIntent = Intent(this, HomeActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the current task, so the home screen becomes its
            // only activity.
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(homeIntent)
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
