// Stand-in for Play services' status codes (Play services can't run on this machine).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
