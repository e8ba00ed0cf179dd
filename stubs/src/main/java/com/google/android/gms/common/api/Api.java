// Stand-in for the Play services Api token: names an API to add to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
