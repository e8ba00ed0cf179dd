// Stand-in for Firebase Auth: e-mail accounts kept in memory for the life of the process, no network.
package com.google.firebase.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.zzbjp;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.List;

/**
 * Checks and stores accounts at once under the instance lock and returns a Task that already holds
 * the outcome, where Firebase asks its servers.
 */
public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();
    private final HashMap<String, Account> mAccounts = new HashMap<>();
    private Account mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /** Creates the account and signs it in; refuses an empty field or a taken e-mail. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return new Task<>(new Exception("The e-mail or the password is empty."));
        }
        if (mAccounts.containsKey(email)) {
            return new Task<>(new Exception("The email address is already in use by another account."));
        }
        // Any non-empty password is accepted here, unlike Firebase, which rejects one under six
        // characters; the uid is a counter, so the first account gets uid1.
        mCurrentUser = new Account(email, password, "uid" + (mAccounts.size() + 1));
        mAccounts.put(email, mCurrentUser);
        return new Task<>(null);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = mAccounts.get(email);
        if (account == null) {
            return new Task<>(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!account.mPassword.equals(password)) {
            return new Task<>(new Exception("The password is invalid."));
        }
        mCurrentUser = account;
        return new Task<>(null);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        // No e-mail is sent; only whether the account exists is checked.
        return new Task<>(mAccounts.containsKey(email) ? null
                : new Exception("There is no user record corresponding to this identifier."));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    private static class Account extends FirebaseUser {
        final String mEmail, mPassword, mUid;

        Account(String email, String password, String uid) {
            mEmail = email;
            mPassword = password;
            mUid = uid;
        }

        @Override public String getUid() { return mUid; }
        @Override public String getEmail() { return mEmail; }
        @Override public String getProviderId() { return "password"; }
        @Override public boolean isAnonymous() { return false; }
        @Override public List<String> getProviders() { return null; }
        @Override public List<? extends UserInfo> getProviderData() { return null; }
        @Override public FirebaseUser zzR(List<? extends UserInfo> list) { return this; }
        @Override public FirebaseUser zzaT(boolean b) { return this; }
        @Override public FirebaseApp zzTV() { return null; }
        @Override public String getDisplayName() { return null; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public boolean isEmailVerified() { return false; }
        @Override public zzbjp zzTW() { return null; }
        @Override public void zza(zzbjp data) { }
        @Override public String zzTX() { return null; }
        @Override public String zzTY() { return null; }
    }
}
