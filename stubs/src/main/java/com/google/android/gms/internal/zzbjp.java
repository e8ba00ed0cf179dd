// Stand-in for the Play services internal token type that FirebaseUser names.
package com.google.android.gms.internal;

public class zzbjp {
}
