package pro.pritevio.lairent.com.metronomoflamenco.parse;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.internal.zzbjp;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseClock;

/**
 * Subclasses FirebaseUser only to satisfy its abstract methods; none return real data.
 */
public class ParseObject extends FirebaseUser {
    /**
     * Always null, so chaining getQuery() on the result throws NullPointerException.
     */
    public ParseRelation getRelation(String userLandLoops) {
        // Stub method
        return null;
    }

    public void unpinAllInBackground(String label) {
        // Stub method
    }

    public static void pinAllInBackground(String label, List list, SaveCallback callback) {
        // Stub method
    }

    public static void pinAllInBackground(String label, List list) {
        // Stub method
    }

    public static void unpinAllInBackground(String label, DeleteCallback callback) {
        // Stub method
    }

    public void pinInBackground(String label) {
        // Stub method
    }

    public void unpin(String label) throws ParseException{
        // Always throws, so callers must catch ParseException on every unpin.
        throw new ParseException();
    }

    public static void saveAllInBackground(List setOfObjects) {
        // Stub method
    }

    public static void saveAllInBackground(List setOfObjects, SaveCallback callback) {
        // Stub method
    }

    public void saveInBackground() {
        // Stub method
    }

    public void saveInBackground(SaveCallback callback) {
        // Stub method
    }
    public void saveEventually() {
        // Stub method
    }

    /**
     * Always null; callers must not dereference the result.
     */
    public static ParseObject createWithoutData(Class myClass, String id) {
        return null;
    }

    /**
     * Always null, so it cannot serve as a key or equality check.
     */
    public String getObjectId() {
        return null;
    }

    public void put(String field, boolean value){
        // Stub method
    }

    public void put(String field, int value){
        // Stub method
    }

    public void put(String field, String value){
        // Stub method
    }

    public void put(String field, double value){
        // Stub method
    }

    public void put(String field, JSONArray value){
        // Stub method
    }

    public void put(String field, ParseClock value){
        // Stub method
    }

    public void put(String field, List value){
        // Stub method
    }

    public void put(String field, ParseGeoPoint value){
        // Stub method
    }

    public void put(String field, ParseUser value){
        // Stub method
    }

    /**
     * With both List and ArrayList overloads, an ArrayList argument binds to this more specific
     * one.
     */
    public void put(String likedUsers, ArrayList value) {

    }

    public boolean getBoolean(String isParseInitialized) {
        // Always true, unlike ParseUser.getBoolean, which always returns false.
        return true;
    }

    public int getInt(String loopActuallyPlaying) {
        // Always 0; ParseUser.getInt returns -1 instead.
        return 0;
    }

    public double getDouble(String userLatitude) {
        return 0;
    }

    public String getString(String actualInstrument) {
        return null;
    }

    public JSONArray getJSONArray(String currentTrackTitle) {
        return null;
    }

    public HashMap<String,Object> getMap(String trackLoops) {
        return null;
    }

    public List getList(String likedUsers) {
        return null;
    }

    public ParseObject getParseObject(String audioLoop) {
        return null;
    }

    public List get(String userLandLoops) {
        return null;
    }

    public static void registerSubclass(Class myClass) {
        // Stub method
    }

    @Override
    @NonNull
    public String getUid() {
        // Returns null despite @NonNull, so callers trusting the annotation can fail.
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

    /**
     * Ignores the data it receives.
     */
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

}
