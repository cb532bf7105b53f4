// Stand-in for Play services' Api: a token naming an API that a GoogleApiClient is built with.
// Every API is always served here, so the token carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
