// Stand-in for the Branch deep-link SDK (its service can't be had), with the obfuscated members
// the splash calls. The referring params are read from the link the app was opened with: its
// query parameters, plus "+clicked_branch_link". a(Uri, Activity) takes the link; initSession
// reports the params on the main thread; c() and d_4.w() give the latest ones.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    public enum SESSION_STATE { INITIALISED, INITIALISING, UNINITIALISED }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    /** The stored params, as the SDK's preference helper keeps them. */
    public static final class Prefs {
        String latest = "{}";

        public String w() {
            return latest;
        }
    }

    private static Branch instance;

    public CountDownLatch r;
    public SESSION_STATE m = SESSION_STATE.UNINITIALISED;
    public final Prefs d_4 = new Prefs();
    private Uri link;

    public static synchronized Branch getInstance() {
        if (instance == null) instance = new Branch();
        return instance;
    }

    /** Starts a new session. */
    public static void l() {
        getInstance().m = SESSION_STATE.UNINITIALISED;
    }

    public void a(Uri data, Activity activity) {
        link = data;
    }

    public JSONObject a(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject a(JSONObject params) {
        return params;
    }

    public JSONObject c() {
        return a(d_4.latest);
    }

    public void initSession(BranchReferralInitListener listener, Activity activity) {
        m = SESSION_STATE.INITIALISING;
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", link != null && !link.isOpaque());
            if (link != null && !link.isOpaque()) {
                for (String name : link.getQueryParameterNames()) params.put(name, link.getQueryParameter(name));
            }
        } catch (JSONException ignored) {
        }
        d_4.latest = params.toString();
        m = SESSION_STATE.INITIALISED;
        if (r != null) r.countDown();
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
    }
}
