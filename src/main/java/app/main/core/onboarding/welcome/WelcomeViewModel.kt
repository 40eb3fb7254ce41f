package app.main.core.onboarding.welcome

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.v2.EventRequest
import ai.meltabex.android.util.printLog
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import java.util.concurrent.Executors

/** The welcome screen: the events it sends to the server, under the device id. */
class WelcomeViewModel(application: Application) : AndroidViewModel(application) {

    private val authRepo = (application as MeltabexNeobankApplication).repoProvider.authRepo
    private val dataState = MutableLiveData<Resource<String>?>()

    fun eventUserId(): String? = authRepo.deviceId().ifEmpty { null }

    fun dataState(): LiveData<Resource<String>?> = dataState

    /** The device id the events go under. */
    fun loadData() = Resource.load(dataState) { authRepo.deviceId() }

    fun sendEvent(event: EventRequest) {
        val copy = event.copy()
        events.execute { runCatching { authRepo.sendEvent(copy) }.onFailure { printLog("Event not sent: ${it.message}") } }
    }

    companion object {
        private val events = Executors.newSingleThreadExecutor()
    }
}

/** Logs a failed load of the welcome data; the screen works without it. */
class WelcomeViewModelObserver(private val observer: Observer<*>) : Resource.Handler<String> {
    override fun onSuccess(data: String) = printLog("Welcome: device $data")

    override fun onError(message: String) = printLog("Welcome: $message")
}

/** Safe Args: where the welcome screen leads. */
object NavigationAction {
    fun nextAction() = ActionOnlyNavDirections(R.id.action_to_destPhoneNumberFragment)
}
