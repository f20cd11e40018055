// Stand-in for Google Play services' GooglePlayServicesRepairableException
// (play-services-basement): thrown when Google Play services must be updated or enabled by the
// user. The stand-ins never throw it.
package com.google.android.gms.common;

/**
 * Extends Exception directly; Play services' version extends UserRecoverableException and carries
 * an Intent.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
