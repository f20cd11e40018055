// Stand-in for Google Play services' GooglePlayServicesNotAvailableException
// (play-services-basement): thrown when Google Play services is missing from the device. The
// stand-ins never throw it.
package com.google.android.gms.common;

/**
 * Has no error code here; Play services' constructor takes one.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
