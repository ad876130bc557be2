// Stand-in for Google Play services' common ConnectionResult: only the success code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
