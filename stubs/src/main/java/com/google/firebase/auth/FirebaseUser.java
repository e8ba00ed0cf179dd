// Stand-in for the Firebase Auth user: the abstract members the app's ParseObject implements.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.internal.zzbjp;
import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Holds only abstract members, where the Firebase class also has concrete ones such as delete and
 * updateProfile.
 */
public abstract class FirebaseUser {
    public abstract String getUid();
    public abstract String getProviderId();
    public abstract boolean isAnonymous();
    public abstract List<String> getProviders();
    public abstract List<? extends UserInfo> getProviderData();
    public abstract FirebaseUser zzR(List<? extends UserInfo> list);
    public abstract FirebaseUser zzaT(boolean b);
    public abstract FirebaseApp zzTV();
    public abstract String getDisplayName();
    public abstract Uri getPhotoUrl();
    public abstract String getEmail();
    public abstract boolean isEmailVerified();
    public abstract zzbjp zzTW();
    public abstract void zza(zzbjp data);
    public abstract String zzTX();
    public abstract String zzTY();
}
