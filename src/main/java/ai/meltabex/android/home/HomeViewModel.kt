package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.onboarding.v2.EventRequest
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executors

/** The home screens' state: the selected tab, the saving badge, the summary, spending from SMS. */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as MeltabexNeobankApplication
    private val authRepo = app.repoProvider.authRepo
    private val session = app.sharedPrefSource
    private val selectTabEvent = MutableLiveData<Int>()
    private val savingBadgeCount = MutableLiveData<Int>()

    /** A tab (0 summary, 1 wellness, 2 spending, 3 saving) that HomeActivity is asked to select. */
    fun selectTabEvent() = selectTabEvent

    fun savingBadgeCount() = savingBadgeCount

    fun isSmsStepDone() = session.getBoolean(KEY_SMS_STEP_DONE)

    fun sendEvent(event: EventRequest) = background { authRepo.sendEvent(event) }

    fun trackEvent(name: String) = app.tracker.trackEvent(name)

    private fun background(block: () -> Unit) = executor.execute { runCatching(block) }

    companion object {
        const val KEY_SMS_STEP_DONE = "sms_step_done"
        private val executor = Executors.newCachedThreadPool()
    }
}
