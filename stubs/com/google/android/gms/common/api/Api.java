/*
 * Stand-in for Google Play services: the name of an API a client is built for.
 */
package com.google.android.gms.common.api;

public class Api {
}
