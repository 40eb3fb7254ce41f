/*
 * A mutable holder for one saving plan as it is built across screens. The first group is private
 * fields behind plain getters and setters. The later groups are public fields read and written
 * directly. No method checks or converts a value, so each screen owns the format it writes; for
 * example, the amount screen stores amountText as trimmed typed text.
 */
package app.core.main.data.plan;

/** The plan being created: its name, type, duration, amounts and the template it comes from. */
public class PlanDetails {
    /**
     * Strings start empty rather than null, so readers can call string methods without a null
     * check. recurring starts as Y.
     */
    private String name = "", type = "", months = "", years = "", installment = "", startDate = "", endDate = "", code = "",
            recurring = "Y", sourceCode = "", targetName = "", targetCode = "", status = "", monthlyAmount = "", dailyAmount = "", weeklyAmount = "";
    /**
     * Ints start at 0, so an unset amount, duration or installment count reads as 0.
     */
    private int amount, duration, installmentCount;

    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getType() { return type; }
    public void setType(String v) { type = v; }
    public String getMonths() { return months; }
    public void setMonths(String v) { months = v; }
    public String getYears() { return years; }
    public void setYears(String v) { years = v; }
    public String getInstallment() { return installment; }
    public void setInstallment(String v) { installment = v; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String v) { startDate = v; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String v) { endDate = v; }
    public String getCode() { return code; }
    public void setCode(String v) { code = v; }
    /**
     * Any string is accepted, and the default is Y.
     */
    public String getRecurring() { return recurring; }
    public void setRecurring(String v) { recurring = v; }
    public String getSourceCode() { return sourceCode; }
    public void setSourceCode(String v) { sourceCode = v; }
    public String getTargetName() { return targetName; }
    public void setTargetName(String v) { targetName = v; }
    public String getTargetCode() { return targetCode; }
    public void setTargetCode(String v) { targetCode = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    /**
     * The per-period amounts are strings, to be parsed by whoever reads them.
     */
    public String getMonthlyAmount() { return monthlyAmount; }
    public void setMonthlyAmount(String v) { monthlyAmount = v; }
    public String getDailyAmount() { return dailyAmount; }
    public void setDailyAmount(String v) { dailyAmount = v; }
    public String getWeeklyAmount() { return weeklyAmount; }
    public void setWeeklyAmount(String v) { weeklyAmount = v; }
    /** The target amount. */
    public int getAmount() { return amount; }
    /**
     * No range check is made: zero or negative values are stored as given.
     */
    public void setAmount(int v) { amount = v; }
    public int getDuration() { return duration; }
    public void setDuration(int v) { duration = v; }
    public int getInstallmentCount() { return installmentCount; }
    public void setInstallmentCount(int v) { installmentCount = v; }

    // The wallet's save-for-something plan: its goal, the amount as typed and its minimum, the duration chosen.
    public String title = "", goal = "", category = "", description = "", amountText = "", yearsText = "", monthsPart = "";
    /**
     * Starts at 0 until a screen sets it. Nothing in this class compares amountText against it.
     */
    public int minimumAmount;

    // The long-term plan's save-and-activate (the monthly amount is amountText): what activating it sends.
    public String selectedDate = "", autoSaveDay = "", autoSaveEnabled = "N", planName = "", reference = "", planCode = "", schedule = "",
            frequency = "", interval = "", days = "", flag = "", newPlanCode = "";
    /**
     * A whole-number installment, kept apart from the double savingAmount below.
     */
    public int installmentAmount;
    /**
     * A double, unlike the int amounts above, so fractional values survive.
     */
    public double savingAmount;
}
