package pro.pritevio.lairent.com.metronomoflamenco.parse;

import android.support.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Map;

import backend.Backend;

/**
 * A "_User" object, authenticated while the Firebase Auth stand-in has its e-mail signed in.
 */
public class ParseUser extends ParseObject {
    /**
     * Read by UserData.signUpInBackground; the password is never stored as a field.
     */
    public String email;
    public String password;

    /**
     * The objectId while this user is authenticated, else null.
     */
    public String getSessionToken() {
        return isAuthenticated() ? getObjectId() : null;
    }

    public boolean isAuthenticated() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null && user.getEmail().equals(getEmail());
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setEmail(String email) {
        this.email = email;
        put("email", email);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * True until the user is first saved.
     */
    public boolean isNew() {
        return getObjectId() == null;
    }

    /**
     * Goes through the Firebase Auth stand-in; an unknown e-mail gives EMAIL_NOT_FOUND.
     */
    public static void requestPasswordResetInBackground(String email, final RequestPasswordResetCallback callBack) {
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(task -> callBack.done(task.isSuccessful()
                ? null : new ParseException(ParseException.EMAIL_NOT_FOUND, task.getException().getMessage())));
    }

    /**
     * Answers with the saved user whose session token this is.
     */
    public static void becomeInBackground(String token, final LogInCallback callBack) {
        Map<String, Object> record = token == null ? null : Backend.get("_User", token);
        final ParseUser user = record == null ? null : (ParseUser) create("_User", token).fill(record);
        post(() -> callBack.done(user, user != null ? null
                : new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid session token")));
    }

    @Override
    @Nullable
    public String getEmail() {
        return getString("email");
    }
}
