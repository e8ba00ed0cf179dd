/*
 * Keeps the app's current user record as a process-wide singleton, with accessors that read and
 * write profile fields by string key. Static app data set through setUserDataGeneral feeds
 * setAppVersion. setNewUserData swaps the singleton for another record, moves the local pin under
 * USER_DATA_SHARED_FILE to it, and can carry over version and language. Sign-up and log-in go
 * through FirebaseAuth with email and password and report back through the app's parse callback
 * interfaces. The aficion list is stored as a JSONArray and always rewritten whole.
 */
package pro.pritevio.lairent.com.metronomoflamenco.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pro.pritevio.lairent.com.metronomoflamenco.parse.LogInCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseGeoPoint;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseQuery;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseUser;
import pro.pritevio.lairent.com.metronomoflamenco.parse.SignUpCallback;

/**
 * Class containing methods to manage the "UserData" class in the Parse SDK, this class list the procedure
 * to interact with the database.
 */

public class UserData extends ParseUser{
    /**
     * Package-private and replaced by setNewUserData; getInstance creates it on first use.
     */
    static UserData mUserData;
    static public final String USER_DATA_SHARED_FILE= "user_data_shared_file";
    /**
     * These three statics are read only by setAppVersion, so setUserDataGeneral must run first or
     * the version reads Android-DEMO-(0).
     */
    private static boolean mProVersion =false;
    private static String mVersionName="";
    private static int mVersionCode=0;

    /**
     * Created lazily; a fresh instance is marked with userActive false.
     */
    static public UserData getInstance() {
        if (mUserData == null) {

            mUserData = new UserData();
            mUserData.setUserActive(false);
        }
        return mUserData;
    }
    static public void setUserDataGeneral(boolean proVersion,String versionName, int versionCode){
        mProVersion=proVersion;
        mVersionName=versionName;
        mVersionCode=versionCode;
    }
    /**
     * Reads the outgoing user before replacing it, and getInstance creates a fresh one first if
     * none exists. setLanguage ignores null, so the new user keeps its own language whenever the
     * outgoing one has none.
     */
    static public void setNewUserData(UserData userData,boolean carryOverVariables){
        UserData cameFromUserData= UserData.getInstance();
        try {
            // A failed unpin is only printed; the swap still goes ahead.
            cameFromUserData.unpin(USER_DATA_SHARED_FILE);
        }catch (ParseException ex){
            ex.printStackTrace();
        }
        if (carryOverVariables) {
            // The version string is rebuilt from the current static data, not copied from the old
            // user.
            userData.setAppVersion();
            userData.setLanguage(cameFromUserData.getLanguage());

        }
        mUserData=userData;
        mUserData.pinInBackground(USER_DATA_SHARED_FILE);
    }

    public String getProfilePicUrl(){
            return getString("profilePicUrl");
    }
    /**
     * Presence is judged only by whether getPackageInfo throws NameNotFoundException; the returned
     * info is discarded.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Stores one boolean per listed package name, true when that package is installed on this
     * device.
     */
    public void setInstalledApps(Context context){
        put("pritevioPro",isPackageInstalled("com.lairent.pritevio.pro",context));
        put("pritevioDemo",isPackageInstalled("com.lairent.pritevio",context));
        put("palmasPro", isPackageInstalled("com.lairent.palmas.pro",context));
        put("palmasDemo",isPackageInstalled("com.lairent.palmas.demo",context));
        put("cajonPro",isPackageInstalled("com.lairent.cajon.pro",context));
        put("cajonDemo",isPackageInstalled("com.lairent.cajon.demo",context));
        put("flamencoClockWidget",isPackageInstalled("com.lairent.widgets.flamencoclock",context));
    }

    public void setProfilePicUrl(String profilePicUrl){
        if (profilePicUrl!=null){
            put("profilePicUrl",profilePicUrl);
        }
    }
    public boolean getUserActive(){
        return getBoolean("userActive");
    }
    public void setUserActive(boolean flag){
        put("userActive",flag);
    }
    public String getLanguage(){
        return getString("language");
    }
    public void setLanguage(String language){
        if (language!=null){
            put("language",language);
        }
    }
    public String getAppVersion(){
        return getString("appVersion");
    }
    /**
     * For example, with the pro flag set, versionName "2.1" and versionCode 21, the stored value
     * is Android-PRO-2.1(21); without the flag it reads Android-DEMO-2.1(21).
     */
    public void setAppVersion(){
        String proVersion="DEMO";
        if (mProVersion){
            proVersion="PRO";
        }
        put("appVersion","Android-"+proVersion+"-" + mVersionName+"("+ mVersionCode+")");
    }
    public String getSocialUserLocation(){
        return getString("socialUserLocation");
    }
    public void setSocialUserLocation(String socialUserLocation){
        if (socialUserLocation!=null){
            put("socialUserLocation",socialUserLocation);
        }
    }
    public String getSocialUserId(){
        return getString("socialUserId");
    }
    public void setSocialUserId(String socialUserId){
        if (socialUserId!=null){
            put("socialUserId",socialUserId);
        }
    }
    public String getFacebookUserName(){
        return getString("facebookUsername");
    }
    public void setFacebookUserName(String facebookUserName){
        if (facebookUserName!=null){
            put("facebookUsername",facebookUserName);
        }
    }
    /**
     * Reads, changes and writes back the whole list; adding an entry that is already present
     * leaves the list unchanged but still rewrites the key.
     */
    public void addAficion(String aficion){
        ArrayList<String> aficiones=getAficion();
        if (!aficiones.contains(aficion)){
            aficiones.add(aficion);
        }
        setAficion(aficiones);
    }
    public void deleteAficion(String aficion){
        ArrayList<String> aficiones=getAficion();
        // remove(Object) drops only the first match, but addAficion does not add duplicates.
        if (aficiones.contains(aficion)){
            aficiones.remove(aficion);
        }
        setAficion(aficiones);
    }
    /**
     * A missing key gives an empty list; if reading an element fails, the entries read before it
     * are returned.
     */
    public ArrayList<String> getAficion(){
        JSONArray array = getJSONArray("aficion");
        ArrayList<String> stringArrayList=new ArrayList<>();
        if (array !=null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    stringArrayList.add(array.getString(i));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    return stringArrayList;
    }
    /**
     * Copies the list into a new JSONArray in order, replacing the stored value; an empty list
     * stores an empty array.
     */
    public void setAficion(ArrayList<String> aficion){
        JSONArray array= new JSONArray();
        for (int i = 0; i< aficion.size(); i++){
            array.put(aficion.get(i));
        }

        put("aficion",array);
    }
    public String getName(){
    return getString("name");
    }
    public void setName(String name){
        if (name!=null){
            put("name",name);
        }
    }
    public String getScreenName(){
        return getString("screenName");
    }
    public void setScreenName(String screenName){
        if (screenName!=null){
            put("screenName",screenName);
        }
    }
    public int getProfilePicIndex(){
        return getInt("profilePicIndex");
    }
    public void setProfilePicIndex(int profilePicIndex){
        put("profilePicIndex",profilePicIndex);
    }
    public int getWindowImageIndex(){
        return getInt("windowImageIndex");
    }
    public void setWindowImageIndex(int windowImageIndex){
        put("windowImageIndex",windowImageIndex);
    }

    public String getSocialEmail(){
        return getString("socialEmail");
    }
    public void setSocialEmail(String socialEmail){
        if (socialEmail!=null){
            put("socialEmail",socialEmail);
        }
    }
    public void setGeoLocation(ParseGeoPoint geolocation){
        if (geolocation!=null){
            put("location",geolocation);
        }
    }
    public ParseGeoPoint getGeoLocation(){
        return getParseGeoPoint("location");
    }
    public String getCityUserLocation(){
        return getString("cityUserLocation");
    }
    public void setCityUserLocation(String userLocation){
        if (userLocation!=null){
            put("cityUserLocation",userLocation);
        }
    }

    /**
     * Uses this object's email and password and creates a Firebase account.
     * Failure is reported as a bare ParseException, with the Firebase message only logged.
     */
    public void signUpInBackground(Activity activity,final SignUpCallback callback){
        FirebaseAuth mAuth= FirebaseAuth.getInstance();
        // The listener is bound to the activity, so the Tasks API drops it when that activity
        // stops, and the callback may then never run.
        mAuth.createUserWithEmailAndPassword(email,password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The two checks are exclusive, so the callback runs exactly once per
                        // completed task.
                        if (task.isSuccessful()) {
                            callback.done(null);
                        }

                        if (!task.isSuccessful()) {
                            Log.d("firebase",task.getException().getMessage());
                            callback.done(new ParseException());
                        }
                    }
                });
    }

    /**
     * Passes the signed-in account's _User record (a new user with that e-mail when none is saved)
     * to the callback; on failure the singleton with a bare ParseException.
     */
    public static void logInInBackground(Activity activity, String email, String password, final LogInCallback callback){
        FirebaseAuth mAuth= FirebaseAuth.getInstance();
        mAuth.signInWithEmailAndPassword(email,password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The signed-in account is matched to its record by email alone.
                            ParseQuery<UserData> query = ParseQuery.getQuery(UserData.class);
                            query.whereEqualTo("email", email);
                            UserData user = new UserData();
                            user.setEmail(email);
                            try {
                                // Any ParseException from getFirst is swallowed, leaving the
                                // placeholder user with only the email set and the error argument
                                // null.
                                user = query.getFirst();
                            } catch (ParseException e) {
                            }
                            // The found user is handed over without becoming the singleton;
                            // setNewUserData is what installs it.
                            callback.done(user,null);
                        }

                        if (!task.isSuccessful()) {
                            Log.d("firebase",task.getException().getMessage());
                            // On failure the current singleton is passed, which is null if
                            // getInstance has never run.
                            callback.done(mUserData,new ParseException());
                        }
                    }
                });
    }

}
