/*
 * Starts the app process by building the data layer in a fixed chain: the private preferences
 * file, then SharedPrefSource, SharedPrefStore and DataSources, then ServiceProvider and
 * RepoProvider. After that it installs crash reporting, analytics, the chat image loader, a
 * periodic background job and the link-key setup. smsRepo, dataStoreSource and the foreground
 * callback all read objects that only onCreate assigns, so they must not be used before it runs.
 * Uncaught exceptions are reported first and then passed to whatever default handler existed
 * before.
 */
package ai.meltabex.android

import a0.w.b
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.analytics.EventTracker
import ai.meltabex.android.chat.ImageLoader
import ai.meltabex.android.data.AppPreferences
import ai.meltabex.android.data.DataSources
import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.local.ProviderSource
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.local.SharedPrefStore
import ai.meltabex.android.domain.RepoProvider
import ai.meltabex.android.domain.sms.SmsRepository
import ai.meltabex.android.util.workers.MyPeriodicWorker
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import b0.f.g
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.freshchat.consumer.sdk.Freshchat
import d0.a.b.a0_2
import d0.a.b.d
import d0.a.b.h
import d0.a.b.l
import java.util.concurrent.TimeUnit

class MeltabexNeobankApplication : b(), LifecycleObserver, ProviderSource, Configuration.Provider, ReactApplication {

    companion object {
        /**
         * Reports the throwable, then passes it on to the captured previous handler.
         */
        fun handleUncaught(application: MeltabexNeobankApplication, thread: Thread, e: Throwable, handler: Thread.UncaughtExceptionHandler?) {
            try {
                application.reportCrash(e)
            } finally {
                // Because this is in finally, the earlier handler still runs when reportCrash
                // itself throws, for example its NullPointerException when the component lookup
                // finds nothing. With no earlier handler, nothing more happens.
                handler?.uncaughtException(thread, e)
            }
        }
    }

    /**
     * Evaluated on first access; reading it before onCreate assigns repoProvider throws
     * UninitializedPropertyAccessException.
     */
    override val smsRepo: SmsRepository by lazy { repoProvider.smsRepo }

    /**
     * Read only by onAppForegrounded; while it is false, every foregrounding of a verified user
     * triggers the PIN request.
     */
    var launchHandled = false
    var ready = false
    var pinEnabled = false
    var fingerprintEnabled = false
    var faceEnabled = false
    var locked = false
    lateinit var dataSources: DataSources
    lateinit var serviceProvider: ServiceProvider

    lateinit var tracker: EventTracker

    override lateinit var repoProvider: RepoProvider
    /**
     * Keeps onCreate from wrapping the default handler a second time, which would chain this
     * handler to itself.
     */
    private var crashHandlerInstalled = false

    var currentScreen: String? = null

    /**
     * One shared instance, so SharedPrefSource and SharedPrefStore both work with the same
     * CryptoHelper.
     */
    private val cryptoHelper by lazy { CryptoHelper() }

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MyAppPackage())
    }

    /**
     * Assigned once in onCreate and also exposed through dataStoreSource.
     */
    lateinit var sharedPrefSource: SharedPrefSource
    private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    /**
     * Called on every process ON_START, but only after onCreate has registered this observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Log.d("cnra", "app foregrounded ${repoProvider.authRepo.getCustomerEmailStatus().emailVerified && !launchHandled}")
        // Ask for the security PIN when a verified user returns to the app
        if (repoProvider.authRepo.getCustomerEmailStatus().emailVerified && !launchHandled) {
            // Handler() binds to the calling thread's looper, and ON_START is dispatched on the
            // main thread, so the broadcast goes out there 500 ms later. The intent has only an
            // action, so any receiver registered for that action gets it.
            Handler().postDelayed({
                sendBroadcast(Intent("ai.meltabex.android.data.security_pin_request"))
            }, 500)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val prefs =
            getSharedPreferences(
                "new_shared_pref",
                MODE_PRIVATE
            )
        // The global preferences handle is set before any data-layer object is built.
        AppPreferences.preferences = prefs
        sharedPrefSource = SharedPrefSource(this, cryptoHelper)
        // The same sharedPrefSource goes into DataSources twice: once directly and once inside the
        // store.
        dataSources = DataSources(
            SharedPrefStore(
                context = this,
                sharedPrefSource = sharedPrefSource,
                cryptoHelper = cryptoHelper
            ),
            sharedPrefSource
        )

        g.a(true)
        g.b()

        serviceProvider = ServiceProvider(dataSources)

        // RepoProvider depends on ServiceProvider, which depends on DataSources, so these
        // assignments must keep this order.
        repoProvider = RepoProvider(serviceProvider)
        if (!crashHandlerInstalled) {
            // The existing handler is captured before it is replaced, so the new one can forward
            // to it.
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e -> handleUncaught(this, t, e, defaultHandler) }
            crashHandlerInstalled = true
        }

        tracker = AnalyticsTracker.getInstance(this, sharedPrefSource)
        Freshchat.setImageLoader(ImageLoader())

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // The work name is the worker's class name; KEEP leaves an already enqueued request under
        // that name in place and drops this one. 15 minutes is WorkManager's minimum periodic
        // interval.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(MyPeriodicWorker::class.java.name, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<MyPeriodicWorker>(15, TimeUnit.MINUTES).build())

        //branch
        d.z = true
        // If both calls to l.a return the same value, l.b ends up equal to it: true gives liveMode
        // false and l.b true, while false gives l.b false.
        val liveMode = !l.a(this)
        // The key setup runs only while d.y is still null, so a second pass skips it.
        if (d.y == null) {
            d.y = d(applicationContext)
            val testMode = l.a(this)
            l.b = if (liveMode) false else testMode

            // Starts as null, so the lookup below always runs.
            var branch_key: String? = null
            if (TextUtils.isEmpty(branch_key)) {
                val keyName: String
                if (l.b) {
                    // If we are in Test Mode, use the Test Key
                    keyName = "io.branch.sdk.BranchKey.test"
                } else {
                    keyName = "io.branch.sdk.BranchKey"
                }
                try {

                    val pName: String = packageName
                    // Reads the manifest meta-data. The bundle is null when the app declares none,
                    // and the key then stays null.
                    val ai = packageManager.getApplicationInfo(pName, PackageManager.GET_META_DATA)
                    val bundle = ai.metaData
                    if (bundle != null) {
                        branch_key = bundle.getString(keyName)
                        // Falls back to the live key only in the l.b case when the test key is
                        // missing.
                        if (branch_key == null && l.b) {
                            // Instead of failing, try to grab the live key
                            branch_key = bundle.getString("io.branch.sdk.BranchKey")
                        }
                    }
                } catch (e: Exception) {
                    // Just continue, we'll catch this with the code below
                }
                if (TextUtils.isEmpty(branch_key)) {
                    try {
                        // When no such string resource exists, getIdentifier returns 0 and
                        // getString(0) throws Resources.NotFoundException. That is caught, and the
                        // key stays empty.
                        val resourceId = resources.getIdentifier(keyName, "string", packageName)
                        branch_key = resources.getString(resourceId)
                    } catch (e: Exception) {
                        // Just continue, we'll catch this with the code below
                    }
                }
            }
            var shouldResetLinkDebug = false
            // With no key found, the placeholder "bnc_no_value" is passed instead. Either way, the
            // boolean result decides whether the block below clears state.
            if (TextUtils.isEmpty(branch_key)) {
                a0_2.m("Warning: Please enter your branch_key in your project's Manifest file!")
                shouldResetLinkDebug = d.y.d_4.h("bnc_no_value")
            } else {
                shouldResetLinkDebug = d.y.d_4.h(branch_key)
            }
            if (shouldResetLinkDebug) {
                d.y.k_2.clear()
                d.y.h.a()
            }
            d.y.f_3 = applicationContext
            d.z = true
            d.y.a(this)
        }
        val branch = d.y
        if (branch != null) {
            var pre_install_path : String? = null
            try {
                // SystemProperties is reached by reflection. Any failure, including a blocked
                // hidden API, is swallowed and leaves the path null.
                pre_install_path = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String::class.java)
                    .invoke(null, "io.branch.preinstall.apps.path") as String

            } catch (ignored: Exception) {
            }
            if (!TextUtils.isEmpty(pre_install_path)) {
                // A background thread is started only when a non-empty path was read.
                Thread(h(pre_install_path, branch, this)).start()
            }
        }

        a0_2.k = true
    }

    /**
     * A null throwable does nothing. Otherwise it looks up a component by class and records the
     * throwable against the current thread, or throws if the lookup returns null.
     */
    fun reportCrash(t: Throwable?) {
        t?.also {
            val app = b0.j.c.c_2.f()
            app.a()
            val crashlytics = app.d_4.a(b0.j.c.l.d::class.java)
            if (crashlytics != null) {
                crashlytics.a.g_3.a(Thread.currentThread(), t)
            } else {
                throw NullPointerException("FirebaseCrashlytics component is not present.")
            }
        }
    }

    /**
     * Hands ProviderSource users the same instance that onCreate created.
     */
    override val dataStoreSource: SharedPrefSource
       get() = sharedPrefSource

    override fun reset() {

    }

    /**
     * WorkManager configuration with the minimum logging level set to DEBUG.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return when {
            else -> Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG)
                .build()
        }
    }

}
