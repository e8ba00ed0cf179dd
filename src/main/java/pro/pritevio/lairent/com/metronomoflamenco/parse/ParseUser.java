package pro.pritevio.lairent.com.metronomoflamenco.parse;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.internal.zzbjp;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.List;

import org.json.JSONArray;

public class ParseUser extends FirebaseUser {
    public ParseUser() {
        // Each construction overwrites the static shared by all instances with the current
        // Firebase user, which is null when no one is signed in.
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Static, so every ParseUser instance sees the most recently constructed one's user.
     */
    static FirebaseUser mFirebaseUser;
    /**
     * These fields are the only state kept; getEmail() does not read email and returns null.
     */
    public String email;
    public String password;
    public String userName;
    

    public static void logOut() {
        // Stub method
    }

    public String getSessionToken() {
        // Stub method
        return null;
    }

    public boolean isAuthenticated() {
        // Stub method
        return false;
    }

    public void setUsername(String testMail) {
        // Stores into userName only; getString or getDisplayName never return it.
        this.userName = testMail;
    }

    public void setEmail(String testMail) {
        this.email = testMail;
    }

    public void setPassword(String testPass) {
        this.password = testPass;
    }

    public boolean isNew() {
        // Always true, so every login is treated as a first-time user.
        return true;
    }

    /**
     * Does nothing; the reset callback is never invoked.
     */
    public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callBack) {
        // Stub method
    }

    /**
     * Does nothing with the token, so the login callback never runs.
     */
    public static void becomeInBackground(String token, LogInCallback callBack) {
        // Stub method
    }

    @Override
    @NonNull
    public String getUid() {
        return null;
    }

    @Override
    @NonNull
    public String getProviderId() {
        return null;
    }

    @Override
    public boolean isAnonymous() {
        return false;
    }

    @Override
    @Nullable
    public List<String> getProviders() {
        return null;
    }

    @Override
    @NonNull
    public List<? extends UserInfo> getProviderData() {
        return null;
    }

    @Override
    @NonNull
    public FirebaseUser zzR(@NonNull List<? extends UserInfo> list) {
        return null;
    }

    @Override
    public FirebaseUser zzaT(boolean b) {
        return null;
    }

    @Override
    @NonNull
    public FirebaseApp zzTV() {
        return null;
    }

    @Override
    @Nullable
    public String getDisplayName() {
        return null;
    }

    @Override
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    @Nullable
    public String getEmail() {
        // Returns null even after setEmail; read the public email field to get the stored value.
        return null;
    }

    @Override
    public boolean isEmailVerified() {
        return false;
    }

    @Override
    @NonNull
    public zzbjp zzTW() {
        return null;
    }

    @Override
    public void zza(@NonNull zzbjp data) {
        // Stub method
    }

    @Override
    @NonNull
    public String zzTX() {
        return null;
    }

    @Override
    @NonNull
    public String zzTY() {
        return null;
    }

    public void unpinAllInBackground(String classUserLoops) {
        // Stub method
    }

    public static void pinAllInBackground(String classUserLoops, List myAudioLoops,SaveCallback callBack) {
        // Stub method
    }

    public static void pinAllInBackground(String classUserLoops, List myAudioLoops) {
        // Stub method
    }

    public static void unpinAllInBackground(String classUserLoops, DeleteCallback callBack) {
        // Stub method
    }

    public void pinInBackground(String classUserLoops) {
        // Stub method
    }

    public void unpin(String classUserLoops) throws ParseException {
        // Always throws, so callers must handle ParseException on every unpin.
        throw new ParseException();
    }

    public void saveInBackground() {
        // Stub method
    }

    public void saveInBackground(SaveCallback callBack) {
        // Stub method
    }

    public String getString(String field) {
        // Stub method
        return null;
    }

    public int getInt(String field) {
        // Returns -1 for any field, a value callers can distinguish from a stored 0.
        return -1;
    }

    public JSONArray getJSONArray(String field) {
        // Stub method
        return null;
    }

    public boolean getBoolean(String field) {
        // Always false for any field.
        return false;
    }

    public void put(String field, String value) {
        // Stub method
    }

    public void put(String field, boolean bPublic) {
        // Stub method
    }

    public void put(String field, JSONArray jArray) {
        // Stub method
    }

    public void put(String field, int value) {
        // Stub method
    }

    public void put(String field, ParseGeoPoint value) {
        // Stub method
    }

    public String getObjectId() {
        // Stub method
        return null;
    }

    public ParseRelation getRelation(String userLandLoops) {
        // Stub method
        return null;
    }
}
