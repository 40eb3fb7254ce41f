/*
 * Shows projection tabs and savings projections for a saving plan. ProjectionAdapter keeps one tab
 * selected and reports its kind, months and weekly flag through onTabSelected. ProjectionFragment
 * derives a monthly amount and a month count from the activity-scoped plan view model, asks the
 * returns view model for a SIP calculation, and renders the result when it arrives. Subclasses
 * take the amount and months from a running plan or read the months from a text field; the account
 * models and directions serve the next steps.
 */
package shared.app.main.ui.plancreated

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.SavingPlanViewModel2
import ai.meltabex.android.data.sipcalculator.SipRequest
import ai.meltabex.android.util.formatCurrency
import ai.meltabex.android.util.monthLabel
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import kotlinx.parcelize.Parcelize
import kotlin.math.ceil

/** The user's mutual-fund account and how far its opening got (stage, status). */
class InvestmentAccount(val type: String = "", val status: String = "", val stage: String = "", val accountId: String = "",
                        val holderName: String = "", val bankAccounts: List<BankAccount>? = null, val profile: Profile? = null) {
    class Profile(val details: Map<String, String>? = null)
}

class BankAccount(val accountNumber: String = "", val ifsc: String = "") {
    /**
     * Starts empty and is set after construction through setHolderName.
     */
    private var holderName = ""
    fun holderName() = holderName
    fun setHolderName(value: String) { holderName = value }
}

/** A projection tab: [months] of saving (0: the plan's own, monthly or weekly; -1: typed). */
class ProjectionTab(val name: String = "", val months: Int, var selected: Boolean = false) {
    /**
     * e.g. 24 gives "2 years", 12 gives "1 year", and 18 gives 18 with monthLabel's word; a
     * non-empty name is used instead.
     */
    fun label() = name.ifEmpty { if (months % 12 == 0) "${months / 12} ${if (months == 12) "year" else "years"}" else "$months ${months.monthLabel()}" }
}

/** The tabs in a row; the selected one shows its projection. */
class ProjectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the kind key, the months and whether the tab is named Weekly; does nothing until it
     * is set.
     */
    var onTabSelected: (String, Int, Boolean) -> Unit = { _, _, _ -> }
    private var tabs: MutableList<ProjectionTab> = mutableListOf()

    fun setTabs(list: MutableList<ProjectionTab>) {
        // Kept by reference, so select changes the flags in the caller's list too.
        tabs = list
        notifyDataSetChanged()
        // A preselected tab fires onTabSelected right away, so a projection shows without a tap.
        list.firstOrNull { it.selected }?.let(::select)
    }

    private fun select(tab: ProjectionTab) {
        // Identity comparison marks exactly this tab and clears every other.
        tabs.forEach { it.selected = it === tab }
        notifyDataSetChanged()
        // -1 months marks the custom tab; weekly is decided by the name "Weekly" alone.
        onTabSelected(if (tab.months == -1) "projection_custom" else "projection_default", tab.months, tab.name == "Weekly")
    }

    override fun getItemCount() = tabs.size
    /**
     * Each row is a bare TextView with padding; no layout is inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) }) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder.itemView as TextView).run {
        val tab = tabs[position]
        text = tab.label()
        isSelected = tab.selected
        // Selected tabs are blue, the others grey.
        setTextColor(if (tab.selected) 0xFF1199F4.toInt() else 0xFF555555.toInt())
        setOnClickListener { select(tab) }
    }
}

/**
 * What saving the plan's amount gives over the tab's months at its scheme's rate (the server's SIP
 * returns): the savings and the returns; weekly shows the week's share of the monthly amount.
 */
open class ProjectionFragment : Fragment() {
    /**
     * Looked up from the activity on every access, so the fragment must be attached.
     */
    protected val vm get() = ViewModelProvider(requireActivity()).get(SavingPlanViewModel::class.java)
    private val returns get() = ViewModelProvider(requireActivity()).get(SavingPlanViewModel2::class.java)
    protected lateinit var result: TextView

    /**
     * Order: installment, then monthly amount, then the plan amount spread over its months and
     * rounded up, e.g. 10000 over 3 months gives ceil(3333.3) = 3334; fewer than 1 month counts as
     * 1.
     */
    open fun monthly(): Int = vm.planDetails.let { p ->
        p.installment.toIntOrNull() ?: p.monthlyAmount.toIntOrNull() ?: ceil(p.amount / planMonths().coerceAtLeast(1).toDouble()).toInt()
    }
    /**
     * Years or months that don't parse count as 0, e.g. "1" and "6" give 18.
     */
    open fun planMonths() = vm.planDetails.let { (it.years.toIntOrNull() ?: 0) * 12 + (it.months.toIntOrNull() ?: 0) }
    private fun schemeId() = vm.currentPlan()?.schemeInfo?.schemeId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addInputs(this)
            // Inputs go above the result text, and result is set here before onViewCreated uses
            // it.
            result = TextView(context).also(::addView)
        }

    open fun addInputs(layout: LinearLayout) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        returns.planReturns().observe(viewLifecycleOwner) { r ->
            r ?: return@observe
            val weekly = arguments?.getBoolean("is_weekly") == true
            // Weekly divides the monthly save by 4, e.g. 4000 shows a formatted 1000 every week.
            val save = if (weekly) "${(r.saveAmount / 4).formatCurrency()} every week" else "${r.saveAmount.formatCurrency()} every month"
            result.text = "Save $save for ${r.durationInMonths} ${r.durationInMonths.monthLabel()}\n" +
                "Your savings: ${r.totalSaving.formatCurrency()}\nReturns: ${r.returns.formatCurrency()}"
        }
        // A positive key_months argument wins; otherwise the plan's own months are used.
        project(arguments?.getInt("key_months")?.takeIf { it > 0 } ?: planMonths())
    }

    fun project(months: Int) {
        // Zero or negative months make no request; 30 months goes as 2 years and 6 months.
        if (months > 0) returns.calculateSip(SipRequest(tenureMonths = months % 12, tenureYears = months / 12, montlySaveAmount = monthly(), schemeId = schemeId()))
    }
}

/** The projection of a plan that runs already: its auto-save amount over the months it has left. */
class ExistingPlanProjectionFragment : ProjectionFragment() {
    /**
     * The running plan's auto-save amount if it is positive, else the base derivation.
     */
    override fun monthly() = vm.currentPlan()?.siAmount?.toInt()?.takeIf { it > 0 } ?: super.monthly()
    /**
     * With no current plan, falls back to the plan details.
     */
    override fun planMonths() = vm.currentPlan()?.let { (it.tenureYears?.toIntOrNull() ?: 0) * 12 + (it.tenureMonths?.toIntOrNull() ?: 0) } ?: super.planMonths()
}

/** The months are typed. */
class CustomProjectionFragment : ProjectionFragment() {
    override fun addInputs(layout: LinearLayout) {
        layout.addView(EditText(layout.context).apply {
            id = R.id.editTextProjectionMonths
            hint = "Months"
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Each edit recalculates; empty or non-numeric text becomes 0, which project
                // ignores.
                override fun afterTextChanged(s: Editable?) { project(s.toString().toIntOrNull() ?: 0) }
            })
        })
    }
}

/** Safe Args of the plan-created screen: on into opening the mutual-fund account. */
object PlanCreatedAndCalculatorFragmentDirections {
    /**
     * Each direction pairs a destination id with its arguments bundle.
     */
    fun actionToAccountSetup(reference: String?, fromHome: Boolean) = Directions(R.id.folioScreenPersonalDetailsFragment, bundleOf("reference" to reference, "fromHome" to fromHome))
    fun actionToVerification() = Directions(R.id.kycStatusFragment)
    fun actionToRegistration(isNewAccount: Boolean = false) = Directions(R.id.collectDocsFragment, bundleOf("isNewAccount" to isNewAccount))
}
