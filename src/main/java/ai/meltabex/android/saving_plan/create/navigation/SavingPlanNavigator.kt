package ai.meltabex.android.saving_plan.create.navigation

/** The saving-plan flow's navigation analytics; the screens hold one and call nothing on it yet. */
class SavingPlanNavigator
