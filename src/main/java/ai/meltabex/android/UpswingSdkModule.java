package ai.meltabex.android;

import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import one.upswing.sdk.FailureCustomerInitiationResponse;
import one.upswing.sdk.SuccessCustomerInitiationResponse;
import one.upswing.sdk.UpswingSdk;
import one.upswing.sdk.UpswingSdkKt;
import one.upswing.sdk.partner.UpswingTheme;

public class UpswingSdkModule extends ReactContextBaseJavaModule {

    ReactApplicationContext context;

    public UpswingSdkModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        // JS looks this module up under this exact name in NativeModules.
        return "UpswingSdkModule";
    }

    @ReactMethod
    public void invokeUpswing(){
        // The SDK screen starts from the current activity; with none there is nothing to start it from.
        if (this.getCurrentActivity() == null) return;
        UpswingSdk upswingSdk = this.getUpswingSDK();
        upswingSdk.initializeSdkViaDeepLink(Uri.parse("https://upswing.access.partner/WZMO?action=webview&redirect=launch/fd"));
    }

    @ReactMethod
    public void invokeUpswingViaDeeplink(String deepLink){
        // A malformed or rejected deep link is only logged, and JS receives no error.
        try {
            UpswingSdk upswingSdk = this.getUpswingSDK();
            upswingSdk.initializeSdkViaDeepLink(Uri.parse(deepLink));
        } catch (Exception ex) {
          Log.e("invokeUpswingViaDeeplink", "invokeUpswingViaDeeplink: " + ex.getMessage());
        }
    }

    @ReactMethod
    public void upswingLogout() {
        Log.d(this.getName(), "upswingLogout invoke");
        // Uses the React application context, so no current activity is needed.
        UpswingSdkKt.upswingSdkLogout(this.context.getApplicationContext());
    }

    /**
     * Builds a new UpswingSdk on every call, tied to the current activity and to the JS event
     * emitter.
     */
    private UpswingSdk getUpswingSDK(){
        DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter = this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        PartnerInitCustomerImpl partnerInitCustomer = new PartnerInitCustomerImpl(deviceEventEmitter);
        return new UpswingSdk.Builder(this.getCurrentActivity(), "WZMO", partnerInitCustomer)
                .setUIMode(UpswingTheme.SYSTEM)
                .build();
    }

    /**
     * JS calls this in reply to "upswingApiCall", completing the pending callback with id and
     * token.
     */
    @ReactMethod
    public void upswingSuccess(String customerId, String token){
        Holder.getInstance().getUpswingCallback().invoke(new SuccessCustomerInitiationResponse(customerId, token));
    }
    /**
     * Completes the same pending callback with the shared failure response.
     */
    @ReactMethod
    public void upswingFailure(){
        Holder.getInstance().getUpswingCallback().invoke(FailureCustomerInitiationResponse.INSTANCE);
    }
}
