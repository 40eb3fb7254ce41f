package ai.meltabex.android.upi

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.network.Resource
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlin.concurrent.thread

/** The UPI screens' state, shared by the fragments of one activity: the UPI id form, the debit card, transfers. */
class UpiViewModel(application: Application) : AndroidViewModel(application) {

    private val upiRepo = (application as MeltabexNeobankApplication).repoProvider.upiRepo
    private val submitResult = MutableLiveData<Resource<String>?>()
    private val toastMessage = MutableLiveData<String?>()
    private var upiId = ""
    private var name = ""
    @Volatile private var cardAccepted = false
    @Volatile private var payeeUpiId = ""

    var amount = 0.0
        private set
    var last6Digits = ""
        private set
    var expiryMonth = ""
        private set
    var expiryYear = ""
        private set

    fun setUpiId(id: String) { upiId = id }

    fun setName(value: String) { name = value }

    fun setAmount(value: Double) { amount = value }

    fun setLast6Digits(digits: String) { last6Digits = digits }

    fun setExpiryMonth(month: String) { expiryMonth = month }

    fun setExpiryYear(year: String) { expiryYear = year }

    /** A UPI id can be made once the debit card that sets its UPI PIN was accepted. */
    fun isReady() = cardAccepted

    fun getSubmitResult(): LiveData<Resource<String>?> = submitResult

    fun getToastMessage(): LiveData<String?> = toastMessage

    fun submit() = Resource.load(submitResult) {
        upiRepo.createUpiId(upiId, name).also { toastMessage.postValue("Your UPI id $it is ready") }
    }

    fun submitDebitCardDetails() = background({}) {
        upiRepo.submitDebitCard(last6Digits, expiryMonth, expiryYear)
        cardAccepted = true
    }

    /** Transfer in from a UPI app: the account's own UPI id, which the payer's app pays into. */
    fun chooseUpiApp(onResult: (Resource<String>) -> Unit) {
        onResult(Resource.loading())
        background({ main.post { onResult(it) } }) { upiRepo.upiId().also { payeeUpiId = it } }
    }

    /** Asks the server to collect [amount] into the account's UPI id; the request then waits for the payer. [onError] tells why it was not asked. */
    fun awaitTransferInApproval(onError: (String) -> Unit) =
        background<String>({ main.post { if (it.status == Resource.Status.ERROR) onError(it.message.orEmpty()) } }) { upiRepo.requestTransferIn(payeeUpiId, amount) }

    private fun <T> background(post: (Resource<T>) -> Unit, block: () -> T) = thread {
        post(try { Resource.success(block()) } catch (e: Exception) { Resource.error(e.message) })
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
    }
}
