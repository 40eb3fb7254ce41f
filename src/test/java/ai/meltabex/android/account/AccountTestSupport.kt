package ai.meltabex.android.account

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.account.create.CreateAccountActivity
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.domain.account.AccountRepository
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import meltabex.server.AccountRoutes
import meltabex.server.OnboardingRoutes
import meltabex.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

const val PHONE = "9876543210"

/** Signs the seeded user in: a session on the stand-in server and its token in the app. */
fun login(server: StubServer) {
    // The default view model factory is a static singleton that keeps the first test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    OnboardingRoutes.state(server).sessions["token-1"] = PHONE
    app().sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "token-1")
}

fun app() = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication

/** The user's application on the server, at [state], and the app resuming there. */
fun application(server: StubServer, state: String): JsonObject {
    app().sharedPrefSource.putString(AccountRepository.KEY_ACCOUNT_STATE, state)
    return AccountRoutes.state(server).applications.getOrPut(PHONE) { JsonObject() }.apply { addProperty("state", state) }
}

fun launchFlow(): CreateAccountActivity = Robolectric.buildActivity(CreateAccountActivity::class.java).setup().get()

fun FragmentActivity.destination() =
    (supportFragmentManager.findFragmentById(R.id.createAccountNavFragment) as NavHostFragment).navController.currentDestination?.id

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.type(id: Int, text: String) = view<TextView>(id).setText(text)

fun Activity.click(id: Int) = view<View>(id).performClick()

fun Activity.error(id: Int) = view<TextView>(id).error?.toString()

fun string(id: Int) = app().getString(id)
