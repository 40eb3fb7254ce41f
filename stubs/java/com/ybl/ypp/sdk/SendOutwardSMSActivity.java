// Stand-in for the YES Bank SDK's activity (a vendor SDK no registry serves). Two services:
// ACTION_DEVICE_TOKEN answers a device token for a mobile number whose SIM was bound, else the
// error "DB009"; without that action it "sends" the binding SMS, which binds the number.
package com.ybl.ypp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SendOutwardSMSActivity extends Activity {
    public static final String ACTION_DEVICE_TOKEN = "com.ybl.ypp.sdk.DEVICE_TOKEN";
    private static final Set<String> BOUND = ConcurrentHashMap.newKeySet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String number = String.valueOf(in.getStringExtra("mobileNumber"));
        Intent out = new Intent();
        if (ACTION_DEVICE_TOKEN.equals(in.getAction())) {
            if (BOUND.contains(number)) {
                out.putExtra("result", "Device token generated").putExtra("status_code", "00")
                        .putExtra("deviceToken", UUID.nameUUIDFromBytes((number + in.getStringExtra("key")).getBytes(StandardCharsets.UTF_8)).toString())
                        .putExtra("yppReferenceNumber", in.getStringExtra("PartnerReferenceNumber"));
                setResult(RESULT_OK, out);
            } else {
                setResult(RESULT_CANCELED, out.putExtra("status_code", "DB009").putExtra("error_msg", "SIM binding required"));
            }
        } else if (number.isEmpty() || "null".equals(number)) {
            setResult(RESULT_CANCELED, out.putExtra("status_code", "DB010").putExtra("error_msg", "Mobile number missing"));
        } else {
            BOUND.add(number);
            setResult(RESULT_OK, out.putExtra("result", "SMS sent").putExtra("status_code", "00"));
        }
        finish();
    }
}
