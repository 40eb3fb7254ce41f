/*
 * Sets up the home tests under Robolectric. signIn registers a server session for the seeded
 * phone, stores its token and user id in preferences, and registers an in-memory SMS table under
 * the authority "sms". It can also grant the two SMS permissions. addSms then writes rows into
 * that table, so signIn must run first in each test. launchHome checks that the HOME action
 * resolves to HomeActivity and installs a lenient fragment factory before setup. The nav, current
 * and texts extensions report where navigation landed and what the screen shows.
 */
package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.util.navHostFragment
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import org.robolectric.RuntimeEnvironment
import meltabex.server.OnboardingRoutes
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The device's SMS store for the tests: a table the app's queries run against. */
class SmsProvider : ContentProvider() {
    /**
     * Set in onCreate, which Robolectric.setupContentProvider calls when it registers the
     * provider.
     */
    private lateinit var db: SQLiteDatabase
    override fun onCreate(): Boolean {
        // A null path gives an in-memory database, so every provider instance starts with an empty
        // table.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)")
        return true
    }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query("sms", projection, selection, args, null, null, sort)
    /**
     * Returns the uri it was given rather than a row uri; the row keeps the _id its values carry,
     * and a duplicate _id makes SQLiteDatabase.insert return -1 without adding the row.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = uri.also { db.insert("sms", null, values) }
    override fun getType(uri: Uri): String? = null
    /**
     * Delete and update change nothing and report zero affected rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * Read anew on each access, so each test gets its own Application; the cast throws if the test
 * application is of another type.
 */
val app get() = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication

/** Signs the seed user in (a session the stand-in server knows) and sets up the SMS store. */
fun ServerRule.signIn(smsPermission: Boolean = true) {
    // The factory keeps the first Application it was given; each test has its own.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // Maps the token to the phone number that SpendingTest later uses to look up this user's
    // transactions on the server.
    OnboardingRoutes.state(server).sessions["test-token"] = "9876543210"
    app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "test-token")
    app.sharedPrefSource.putString(SharedPrefSource.KEY_USER_ID, "u-1001")
    Robolectric.setupContentProvider(SmsProvider::class.java, "sms")
    // With false, HomeActivity lands on the no-permission gate instead of the summary.
    if (smsPermission) shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
}

/**
 * date defaults to now, so seeded messages count toward this month's totals; ids must differ
 * within a test.
 */
fun addSms(id: Long, body: String, date: Long = System.currentTimeMillis()) {
    app.contentResolver.insert(Uri.parse("content://sms/inbox"), ContentValues().apply {
        // Every message gets the same sender address; only the body varies.
        put("_id", id); put("address", "AX-HDFCBK"); put("body", body); put("date", date)
    })
}

/**
 * HomeActivity as the action HOME starts it. Screens of areas not yet in the build stand in as
 * empty fragments, so reaching their destination can be seen.
 */
fun launchHome(extras: Intent.() -> Unit = {}): ActivityController<HomeActivity> {
    // extras runs on the intent before resolution, so a test can add extras that HomeActivity
    // reads in onCreate.
    val intent = Intent("ai.meltabex.android.HOME").setPackage(app.packageName).apply(extras)
    // Resolving through the package manager checks that the manifest maps the HOME action to
    // HomeActivity; the !! throws if nothing resolves, and check throws if another activity
    // answers.
    val resolved = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    check(resolved == HomeActivity::class.java.name)
    val controller = Robolectric.buildActivity(HomeActivity::class.java, intent)
    // The factory is set before setup because setup runs onCreate, which creates the navigation
    // fragments.
    controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
        // Any fragment class that fails to instantiate becomes a blank Fragment, so navigating to
        // it still changes the current destination.
        override fun instantiate(loader: ClassLoader, name: String): Fragment =
            runCatching { super.instantiate(loader, name) }.getOrElse { Fragment() }
    }
    return controller.setup()
}

val HomeActivity.nav: NavController get() = navHostFragment(R.id.mainNavigationFragment)

/**
 * The nav host's primary navigation fragment is the screen on top; both !! throw if the host or a
 * destination is missing.
 */
val HomeActivity.current: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.mainNavigationFragment)!!.childFragmentManager.primaryNavigationFragment!!

fun View.texts(): List<String> = ai.meltabex.android.Start.visibleTexts(this)
