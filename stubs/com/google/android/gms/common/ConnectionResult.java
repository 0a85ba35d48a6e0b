/*
 * Stand-in for Google Play services (the served client needs the Play services app on the
 * device, which no host here has): the result of a connection attempt.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
