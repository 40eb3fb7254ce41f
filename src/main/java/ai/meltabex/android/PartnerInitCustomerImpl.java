package ai.meltabex.android;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import one.upswing.sdk.CustomerInitiationResponse;
import one.upswing.sdk.IUpswingInitiateCustomer;

public class PartnerInitCustomerImpl implements IUpswingInitiateCustomer {

    DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter;

    PartnerInitCustomerImpl(DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter){
        this.deviceEventEmitter = deviceEventEmitter;
    }
    @Override
    public void initiateCustomer(Function1<? super CustomerInitiationResponse, Unit> callback) {
        // The callback is stored before the event fires, so a JS reply finds it in Holder.
        Holder.getInstance().setUpswingCallback(callback);
        try{
            // The event carries no payload. JS must answer it, and an emit failure is swallowed.
            this.deviceEventEmitter.emit("upswingApiCall", null);
        }catch(Exception ex){
            //ignore
        }
    }
}
