package ai.meltabex.android

import android.os.Looper
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Plays the JS host's part for the README example and the tests: launches the React Native
 * screen (the modules' current activity), gets the modules from [MyAppPackage], calls a
 * `@ReactMethod` by name and records the promise's outcome and the events emitted to JS.
 */
class JsHost {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val context = (activity.application as MeltabexNeobankApplication).reactNativeHost.getReactApplicationContext()
    val modules: Map<String, NativeModule> = MyAppPackage().createNativeModules(context).associateBy { it.name }
    val events = mutableListOf<Pair<String, Any?>>()

    init {
        context.addJSListener { method, args -> if (method == "emit") events += args[0] as String to args.getOrNull(1) }
    }

    class Result : Promise {
        var handedOver = false
        var settled = false
        var value: Any? = null
        var error: Throwable? = null
        override fun resolve(value: Any?) { settled = true; this.value = value }
        override fun reject(throwable: Throwable) { settled = true; error = throwable }
        override fun toString() = when { !handedOver -> "none (the method takes no promise)"; !settled -> "pending"; error != null -> "rejected: ${error!!.message}"; else -> "resolved: $value" }
    }

    /** Calls [module].[method] with [args] (converted to its parameter types), a promise last if it takes one. */
    fun call(module: String, method: String, args: List<Any?> = emptyList()): Result {
        val target = modules[module] ?: error("No module $module; modules: ${modules.keys}")
        val result = Result()
        val m = target.javaClass.methods.firstOrNull { m ->
            m.name == method && m.isAnnotationPresent(ReactMethod::class.java) &&
                m.parameterCount == args.size + if (m.parameterTypes.lastOrNull() == Promise::class.java) 1 else 0
        } ?: error("No @ReactMethod $module.$method taking ${args.size} argument(s)")
        val values = m.parameterTypes.mapIndexed { i, type ->
            if (type == Promise::class.java) result.also { it.handedOver = true } else convert(args[i], type)
        }
        m.invoke(target, *values.toTypedArray())
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value == null -> null
        type == Int::class.java || type == Integer::class.java -> (value as Number).toInt()
        type == Float::class.java || type == java.lang.Float::class.java -> (value as Number).toFloat()
        type == Double::class.java || type == java.lang.Double::class.java -> (value as Number).toDouble()
        type == String::class.java -> value.toString()
        else -> value
    }
}
