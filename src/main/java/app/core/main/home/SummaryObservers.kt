/*
 * These observers move home data from the view model into HomeSummaryFragment. Most edit the
 * fragment's shared nudges list and then pass the whole list to summaryAdapter.updateItems, which
 * copies it. The rest call a fragment method or toggle a view. Because several observers write the
 * same list, many first remove or check for their own kind of row, so repeated emissions do not
 * stack copies of that row.
 */
package app.core.main.home

import ai.meltabex.android.R
import ai.meltabex.android.data.creditoption.CreditOptionResponse
import ai.meltabex.android.data.model.Account
import ai.meltabex.android.data.model.Blog
import ai.meltabex.android.data.model.Tip
import ai.meltabex.android.data.smsstatistics.SmsReadStatisticsResponse
import ai.meltabex.android.home.HomeSummaryFragment
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.util.ViewUtils
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.main.data.model.NudgeResponse
import app.core.main.data.model.SmartTip

// The home summary's observers: each hands what the view model loaded to HomeSummaryFragment.

/** The greeting heads the list (item 0, before which nothing is inserted). */
class ProfileObserver(private val fragment: HomeSummaryFragment) : Observer<String> {
    override fun onChanged(name: String?) {
        // Drops any earlier greeting, so "Hi there" gives way to "Hi, " plus the name.
        fragment.nudges.removeAll { it is NudgeItem.SectionHeader && it.title.startsWith("Hi") }
        // A null or empty name falls back to the generic greeting.
        fragment.nudges.add(0, NudgeItem.SectionHeader(if (name.isNullOrEmpty()) "Hi there" else "Hi, $name"))
        fragment.summaryAdapter.updateItems(fragment.nudges)
    }
}

class BalanceObserver(private val fragment: HomeSummaryFragment) : Observer<List<Account>> {
    override fun onChanged(accounts: List<Account>?) {
        // The balance card is replaced on each emission, not updated.
        fragment.nudges.removeAll { it is NudgeItem.BalanceNudge }
        // Starts with zero credit and debit. A null list gives a card with no accounts.
        fragment.nudges.add(NudgeItem.BalanceNudge(accounts.orEmpty().toMutableList(), 0, 0))
        fragment.summaryAdapter.updateItems(fragment.nudges)
    }
}

class CreditCardObserver(private val fragment: HomeSummaryFragment) : Observer<List<Account>> {
    override fun onChanged(cards: List<Account>?) {
        // Cards join the first balance card's accounts. If no balance card exists yet, the cards
        // are not kept.
        fragment.nudges.filterIsInstance<NudgeItem.BalanceNudge>().firstOrNull()?.accounts?.addAll(cards.orEmpty())
        fragment.summaryAdapter.updateItems(fragment.nudges)
    }
}

class TransactionObserver(private val fragment: HomeSummaryFragment) : Observer<Pair<Int, Int>> {
    override fun onChanged(totals: Pair<Int, Int>?) {
        // A null pair is ignored.
        totals?.let { fragment.refreshNudgeItems(it.first, it.second) }
    }
}

class SavingPlanObserver(private val fragment: HomeSummaryFragment) : Observer<List<ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse>> {
    override fun onChanged(plans: List<ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse>?) {
        // The savings row is added only once, and only when there are plans. Later lists leave it
        // as it is.
        if (plans.isNullOrEmpty() || fragment.nudges.any { it is NudgeItem.SavingsNudge }) return
        fragment.nudges.add(NudgeItem.SavingsNudge(plans.size))
        fragment.summaryAdapter.updateItems(fragment.nudges)
    }
}

class SmartTipObserver(private val fragment: HomeSummaryFragment) : Observer<List<SmartTip>> {
    override fun onChanged(tips: List<SmartTip>?) = fragment.updateSmartTips(tips)
}

class NudgeListObserver(private val fragment: HomeSummaryFragment) : Observer<List<NudgeResponse>> {
    override fun onChanged(nudges: List<NudgeResponse>?) {
        // Set before showing, so nudges count as loaded even when the list is null.
        fragment.hasLoadedNudges = true
        fragment.showNudges(nudges)
    }
}

/** Shows the first tip not yet seen, once. */
class TipListObserver(private val vm: HomeViewModel, private val fragment: HomeSummaryFragment) : Observer<List<Tip>> {
    override fun onChanged(tips: List<Tip>?) {
        // Only the first tip is used, and a null or empty list does nothing.
        val tip = tips?.firstOrNull() ?: return
        // The tip is marked seen before its dialog is shown.
        vm.markTipSeen(tip.id)
        fragment.showTipDialog(tip.message)
    }
}

class PermissionObserver(private val fragment: HomeSummaryFragment) : Observer<Boolean> {
    override fun onChanged(granted: Boolean?) {
        // Only an explicit true reads SMS. False and null do nothing.
        if (granted == true) fragment.readSmsIfPermitted()
    }
}

/** A failed request is shown; an empty summary shows it as a row with a retry. */
class ErrorObserver(private val fragment: HomeSummaryFragment) : Observer<String?> {
    override fun onChanged(message: String?) {
        message ?: return
        ViewUtils.showToast(fragment, message)
        // The error row replaces the shown list only when nudges holds nothing but headers, such
        // as just the greeting. nudges itself is left unchanged, so the next updateItems brings
        // its rows back.
        if (fragment.nudges.none { it !is NudgeItem.SectionHeader }) fragment.summaryAdapter.updateItems(listOf(NudgeItem.ErrorNudge(message)))
    }
}

class StateObserver(private val fragment: HomeSummaryFragment) : Observer<Boolean> {
    override fun onChanged(loading: Boolean?) {
        // A null value counts as not loading.
        fragment.isRefreshing = loading == true
        if (!fragment.isRefreshing) fragment.setRecommendationsVisible(!fragment.newHomeViewModel.hasRecommendations())
        (fragment.findCachedView(R.id.dashboardRefreshLayout) as? SwipeRefreshLayout)?.isRefreshing = fragment.isRefreshing
    }
}

/** While the server reads the SMS, noSmsData shows; once done, the analysis banner shows (until dismissed) and the summary reloads. */
class SmsAnalysisObserver(private val fragment: HomeSummaryFragment) : Observer<SmsReadStatisticsResponse?> {
    override fun onChanged(status: SmsReadStatisticsResponse?) {
        status ?: return
        // noSmsData is visible exactly while processing is incomplete, and a null status changes
        // nothing.
        ViewUtils.setVisible(fragment.findCachedView(R.id.noSmsData), !status.isProcessingCompleted)
        if (status.isProcessingCompleted) {
            // The banner stays visible while isSmsAnalysisFlag returns false.
            ViewUtils.setVisible(fragment.findCachedView(R.id.layoutSmsAnalysisComplete), !fragment.isSmsAnalysisFlag())
            // The summary reloads on every completed status received, not just the first.
            fragment.reloadSummary()
        }
    }
}

/** Blogs show under the summary once loaded. */
class RecommendationObserver(private val fragment: HomeSummaryFragment) : Observer<List<Blog>> {
    override fun onChanged(blogs: List<Blog>?) {
        // A null or empty list counts as not loaded and clears the adapter.
        fragment.isBlogLoaded = !blogs.isNullOrEmpty()
        fragment.blogAdapter.submit(blogs.orEmpty())
    }
}

class WellnessObserver(private val fragment: HomeSummaryFragment) : Observer<Int?> {
    override fun onChanged(score: Int?) {
        // The emitted score is not passed on. The fragment builds the row from its own state.
        fragment.addWellnessScoreNudge()
        fragment.summaryAdapter.updateItems(fragment.nudges)
    }
}

class UpdateObserver(private val fragment: HomeSummaryFragment) : Observer<Boolean?> {
    override fun onChanged(available: Boolean?) {
        // Only an explicit true shows the toast.
        if (available == true) ViewUtils.showToast(fragment, fragment.getString(R.string.update_available))
    }
}

/** The credit options pop up when the server says to show them. */
class CreditOptionObserver(private val fragment: HomeSummaryFragment) : Observer<CreditOptionResponse?> {
    override fun onChanged(option: CreditOptionResponse?) {
        // Stored even when null, so later reads see the latest response.
        fragment.creditOption = option
        // showCredits is compared with the string "true", and only the first credit is shown.
        if (option?.showCredits == "true") option.credits.firstOrNull()?.let { fragment.showCreditDetails(it) }
    }
}
