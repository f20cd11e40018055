// Stand-in for Google Play services' ConnectionResult (play-services-base): the reason a
// GoogleApiClient failed to connect. The stand-in client always connects, so none is made.
package com.google.android.gms.common;

/**
 * Empty here; Play services' ConnectionResult carries an error code.
 */
public final class ConnectionResult {
}
