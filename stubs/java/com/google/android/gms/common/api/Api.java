// Stand-in for Google Play services' Api token (play-services-base is not on the class path): names an API for GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O> {
}
