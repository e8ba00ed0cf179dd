// Stand-in for the Play services OAuth Scope token.
package com.google.android.gms.common.api;

public final class Scope {
}
