package ai.meltabex.android;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import one.upswing.sdk.CustomerInitiationResponse;

/**
 * Holds the latest initiateCustomer callback until JS answers through upswingSuccess or
 * upswingFailure. Each new request overwrites the previous one.
 */
public class Holder {

    private static Holder instance;

    private Function1<? super CustomerInitiationResponse, Unit> callback;

    private Holder(){}

    public static Holder getInstance(){
        if(instance == null) instance = new Holder();
        return instance;
    }

    public Function1<? super CustomerInitiationResponse, Unit> getUpswingCallback(){return this.callback;}

    public void setUpswingCallback(Function1<? super CustomerInitiationResponse, Unit> callback){
        this.callback = callback;
    }
}
