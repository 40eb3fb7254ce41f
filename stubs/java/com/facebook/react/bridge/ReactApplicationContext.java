// Stand-in for React Native's module context (its runtime can't load on the JVM): a Context
// with the current activity, and JS modules that hand what native code sends them to the
// listeners the JS host (the README's example, the tests) adds.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    /** What the JS side receives: the JS module's method name and its arguments. */
    public interface JSListener {
        void onCall(String method, Object[] args);
    }

    private final List<JSListener> listeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void addJSListener(JSListener listener) {
        listeners.add(listener);
    }

    public <T> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            for (JSListener listener : listeners) listener.onCall(method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }
}
