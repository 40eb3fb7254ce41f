/*
 * Each step keeps its form in fields, and its submit runs the repository call through load on a
 * shared background pool, then posts a Resource to that step's LiveData on the main thread. Steps
 * that advance the flow go through step, which feeds the server's StepReply to onStep so that
 * result gets the new state. Lookups, once loaded, back the option lists and the state and city
 * adapters, and they must be in place before the professional step submits.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.account.create.AddressDetails
import ai.meltabex.android.data.account.create.AddressForm
import ai.meltabex.android.data.account.create.BankDetails
import ai.meltabex.android.data.account.create.BasicDetails
import ai.meltabex.android.data.account.create.Lookups
import ai.meltabex.android.data.account.create.NomineeForm
import ai.meltabex.android.data.account.create.Options
import ai.meltabex.android.data.account.create.PersonalDetails
import ai.meltabex.android.data.account.create.StepReply
import ai.meltabex.android.data.network.Resource
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.common.core.data.account.bank.signup.SubmitAccount
import java.util.concurrent.Executors

/**
 * The account opening flow, shared by its screens through the activity: each step's form, its
 * save on the server, and [result], which tells the host where the flow moved to.
 */
class AccountCreateViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws ClassCastException unless the app runs with MeltabexNeobankApplication as
     * its Application.
     */
    private val repo = (application as MeltabexNeobankApplication).repoProvider.accountRepo
    /**
     * Set on the worker thread when prepare or loadLookupData succeeds, and null until then.
     */
    private var lookups: Lookups? = null

    val result = MutableLiveData<Resource<AccountCreateState>?>()
    val state get() = repo.state()

    // Basic details
    val basicDetails = BasicDetails()
    private val basicDetailsResult = MutableLiveData<Resource<StepReply>?>()
    fun basicDetailsResult(): LiveData<Resource<StepReply>?> = basicDetailsResult
    fun fullName() = basicDetails.fullName
    fun email() = basicDetails.email
    fun dateOfBirth() = basicDetails.dateOfBirth
    fun submitBasicDetails() = step(basicDetailsResult) { repo.submitBasicDetails(basicDetails) }

    // Aadhaar number and its OTP
    var aadhaarNumber = ""
    var otp = ""
    var otpMobile: String? = null
    val otpState = MutableLiveData<Resource<StepReply>?>()
    /**
     * otpMobile is set on the worker thread before the success reaches otpState.
     */
    fun submitAadhaar() = step(otpState) { repo.submitAadhaar(aadhaarNumber).also { otpMobile = it.mobile } }
    /**
     * Uses load, not step, so a resent OTP does not move the flow.
     */
    fun resendOtp() = load(otpState) { repo.resendOtp() }
    fun submitOtp() = step(otpState) { repo.verifyOtp(otp) }

    // Personal details from Aadhaar
    var personalDetails = PersonalDetails()
    var maritalStatus = 0
    val loading = MutableLiveData<Resource<Lookups>?>()
    val personalDetailsState = MutableLiveData<Resource<PersonalDetails>?>()
    val salutationOptions get() = lookups?.salutations ?: Options()
    fun lookups() = lookups
    fun prepare() {
        if (lookups == null) load(loading) { repo.lookups().also { lookups = it } }
    }
    /**
     * The fetched details replace personalDetails before personalDetailsState reports success.
     */
    fun fetchPersonalDetails() = load(personalDetailsState, { personalDetails = it }) { repo.personalDetails() }
    fun submitPersonalDetails() {
        // The block must return the PersonalDetails that the state LiveData holds, so the
        // StepReply is kept aside here and handed to onStep on the main thread. If the call
        // throws, reply stays null and onStep does not run.
        var reply: StepReply? = null
        load(personalDetailsState, { reply?.let(::onStep) }) {
            reply = repo.submitPersonalDetails(personalDetails)
            personalDetails
        }
    }

    // Address
    private val addressForm = AddressForm()
    var sameAsPermanent = false
    private val addressResult = MutableLiveData<Resource<*>?>()
    private val stateAdapter by lazy { ArrayAdapter<String>(getApplication(), android.R.layout.simple_list_item_1) }
    private val cityAdapter by lazy { ArrayAdapter<String>(getApplication(), android.R.layout.simple_list_item_1) }
    inner class LookupData { fun current(): String? = lookups?.version }
    fun lookupData() = LookupData()
    fun loadLookupData() = load(loading, { fill(stateAdapter, it.states.items.map { s -> s.label }) }) { repo.lookups().also { lookups = it } }
    fun addressForm() = addressForm
    fun addressResult(): LiveData<Resource<*>?> = addressResult
    /**
     * Each call refills the adapter from the lookups once they are loaded; before loading, the
     * adapter stays as it was.
     */
    fun stateAdapter() = stateAdapter.also { a -> lookups?.let { fill(a, it.states.items.map { s -> s.label }) } }
    fun cityAdapter() = cityAdapter
    /**
     * Picking a state clears the city and lists only that state's cities. A label not found in the
     * lookups leaves the city list empty.
     */
    fun onStateSelected(i: Int) {
        val state = stateAdapter.getItem(i).orEmpty()
        addressForm.permanentState(state)
        addressForm.permanentCity("")
        fill(cityAdapter, lookups?.states?.items?.firstOrNull { it.label == state }?.cities.orEmpty())
    }
    fun onCitySelected(i: Int) = addressForm.permanentCity(cityAdapter.getItem(i).orEmpty())
    fun submitAddress() = step(addressResult) {
        // The flag is added to the form's values, and Map plus replaces any sameAsPermanent key
        // the form already holds.
        repo.submitAddress(addressForm.values + ("sameAsPermanent" to sameAsPermanent))
    }
    fun addressDetails() = AddressDetails(addressForm, sameAsPermanent)

    // Professional details and nominee
    var occupation = -1
    var annualIncome = -1
    var incomeSource = -1
    var nomineeRelation = -1
    private val nomineeForm = NomineeForm()
    private val professionalResult = MutableLiveData<Resource<*>?>()
    fun loadData() = prepare()
    /**
     * state and errors return the same LiveData.
     */
    fun state(): LiveData<Resource<*>?> = professionalResult
    fun errors(): LiveData<Resource<*>?> = professionalResult
    fun occupationIndex() = occupation
    fun annualIncomeIndex() = annualIncome
    fun incomeSourceIndex() = incomeSource
    fun nomineeRelationIndex() = nomineeRelation
    fun isNomineeRequired() = nomineeForm.nomineeOptedIn() == "Y"
    fun nomineeForm() = nomineeForm
    fun submit() = step(professionalResult) {
        // Without loaded lookups this throws, and load turns the exception into an error result.
        val options = lookups!!
        repo.submitProfessional(mapOf(
            "occupation" to options.occupations.items[occupation].value,
            "annualIncome" to options.annualIncomes.items[annualIncome].value,
            "incomeSource" to options.incomeSources.items[incomeSource].value,
            "nominee" to nomineeForm.values
        ))
    }

    // eSign
    val eSignState = MutableLiveData<Resource<StepReply>?>()
    /**
     * Uses load, so starting eSign does not change result; the flow moves on when onStatus sees a
     * created account.
     */
    fun submitESign() = load(eSignState) { repo.startESign() }

    // The accounts the bank holds for the user, to pick the one to sign up with
    var bankDetails: BankDetails? = null
    val accountsResult = MutableLiveData<Resource<StepReply>?>()
    val signupResult = MutableLiveData<Resource<StepReply>?>()
    fun finishAccountFlow() = step(accountsResult) { repo.accounts() }
    fun signup(account: SubmitAccount) = step(signupResult) { repo.signup(account.accountNumber) }

    /** The account status the server gave after eSign moves the flow on once the account exists. */
    fun onStatus(reply: StepReply) {
        // Compares enum order, so only ACCOUNT_CREATED_SELECT_AC_NO and ACCOUNT_CREATED pass and
        // earlier states from polling are ignored.
        if (reply.state >= AccountCreateState.ACCOUNT_CREATED_SELECT_AC_NO) onStep(reply)
    }

    private fun onStep(reply: StepReply) {
        // Bank details change only when the reply lists account numbers; otherwise the earlier
        // ones stay.
        if (reply.accountNumbers != null) bankDetails = BankDetails(reply.accountNumbers, reply.accountNumber)
        result.value = Resource.success(reply.state)
    }

    private fun <T> step(target: MutableLiveData<Resource<T>?>, block: () -> StepReply) =
        @Suppress("UNCHECKED_CAST") load(target as MutableLiveData<Resource<StepReply>?>, ::onStep, block)

    /** Runs [block] off the main thread; on the main thread, [done] gets its data, then [target] the result. */
    private fun <T> load(target: MutableLiveData<Resource<T>?>, done: (T) -> Unit = {}, block: () -> T) {
        // This uses setValue, so load must be called on the main thread.
        target.value = Resource.loading()
        executor.execute {
            // Any Exception becomes an error resource carrying its message, which may be null.
            val resource = try { Resource.success(block()) } catch (e: Exception) { Resource.error<T>(e.message) }
            main.post {
                // done runs first, so observers of target already see the updated fields and
                // result.
                resource.data?.let(done)
                target.value = resource
            }
        }
    }

    private fun fill(adapter: ArrayAdapter<String>, items: List<String>) {
        adapter.clear()
        adapter.addAll(items)
    }

    companion object {
        /**
         * One pool is shared by every instance; it creates threads on demand and reuses idle ones.
         */
        private val executor = Executors.newCachedThreadPool()
        /**
         * Posting through the main looper lets the worker's result be set on the LiveData with
         * setValue.
         */
        private val main = Handler(Looper.getMainLooper())
    }
}
