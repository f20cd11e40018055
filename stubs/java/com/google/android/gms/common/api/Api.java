// Stand-in for Google Play services' Api (play-services-base): names an API that a
// GoogleApiClient is built with, such as LocationServices.API.
package com.google.android.gms.common.api;

/**
 * Empty here; Play services' Api holds a name and client builder.
 */
public final class Api<O> {
}
