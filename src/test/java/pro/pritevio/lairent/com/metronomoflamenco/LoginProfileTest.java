/*
 * Drives the log-in, sign-up, profile and landscape screens through Robolectric, chaining
 * MainActivity, LoginActivity and UserActivity by building each next activity from the Intent the
 * previous one started. A Geocoder shadow, registered in the class's @Config, answers every lookup
 * with the shared static list sAddresses, so a test sets that list before it triggers a location
 * search. The helpers must run in order: emailScreen stores the log-in Intent in mLogin, and
 * closeLogIn later hands the log-in result back to main under that same Intent before reading the
 * profile activity main starts. Accounts are made through FirebaseAuth, and saved records are read
 * back with Backend.get on the "_User" table.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.MusicianAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.login.FragmentUserLogin;
import pro.pritevio.lairent.com.metronomoflamenco.login.LoginActivity;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseGeoPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in screen, profile and the landscape while logged in. */
@Config(shadows = LoginProfileTest.CityGeocoder.class)
public class LoginProfileTest extends AppTest {
    /**
     * Intent that opened the log-in screen, set by emailScreen; closeLogIn delivers the result
     * under it, so closeLogIn only works after an emailScreen call in the same test.
     */
    Intent mLogin;

    /** The Geocoder answering with sAddresses (Robolectric's keeps them per instance). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static, so every Geocoder instance and every later test sees it; tests reassign it
         * before each lookup because a list left by an earlier test would otherwise answer.
         */
        static List<Address> sAddresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available whatever the host machine offers.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and max and returns the same list object; an empty list
            // stands for "no address found".
            return sAddresses;
        }
    }

    static Address address(String subLocality, String locality) {
        // Only the sub-locality and locality are set, and either may be null, which is how the
        // city-joining test builds its "Triana" and "Sevilla" cases.
        Address address = new Address(Locale.ROOT);
        address.setSubLocality(subLocality);
        address.setLocality(locality);
        return address;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a position of the picture / landscape grid shown last. */
    static void pick(int position) {
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, position, 0);
        idle();
    }

    static int shown(ImageView view) {
        // Yields the resource id the drawable was inflated from, so assertions compare against
        // R.drawable ids instead of pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A signed-in account that is the app's user, as after a log-in. */
    static UserData signedIn(String email) {
        // The password is fixed at "pw", so a later log-in with "pw" succeeds and any other
        // password fails.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "pw");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "pw");
        UserData user = new UserData();
        user.setEmail(email);
        user.setName("Bo");
        UserData.setNewUserData(user, false);
        return user;
    }

    /** More options > view profile; the activity this starts. */
    Intent viewProfile(MainActivity main) {
        click(main, R.id.option_more);
        click(main, R.id.view_profile_textview);
        // Pops the next started Intent, or null if none; depending on whether a user is signed in,
        // tests build either LoginActivity or UserActivity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The log-in screen from main, e-mail chosen in the account picker. */
    LoginActivity emailScreen(MainActivity main, String email) {
        mLogin = viewProfile(main);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, mLogin).setup().get();
        idle();
        click(login, R.id.email_login_button);
        // The e-mail button asks for an account with startActivityForResult; answering RESULT_OK
        // with KEY_ACCOUNT_NAME plays a user choosing that account, and the e-mail field must then
        // show it.
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        idle();
        assertEquals(email, text(login, R.id.user_email));
        return login;
    }

    /** Hands the log-in result to main; the profile it opens. */
    UserActivity closeLogIn(MainActivity main, LoginActivity login, boolean selectAficion) {
        assertTrue(login.isFinishing());
        Intent result = shadowOf(login).getResultIntent();
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing by chance.
        assertEquals(selectAficion, result.getBooleanExtra("selectAficion", !selectAficion));
        // The result goes back under mLogin, the Intent main used to start the log-in, with the
        // code the log-in screen set.
        shadowOf(main).receiveResult(mLogin, shadowOf(login).getResultCode(), result);
        idle();
        Intent profile = shadowOf(main).getNextStartedActivity();
        // After the log-in result, main must open UserActivity next, which is then built from that
        // Intent.
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        idle();
        return activity;
    }

    @Test
    public void signUpThenFirstLogInChainKeepsEachChoice() {
        MainActivity main = startMain();
        LoginActivity login = emailScreen(main, "ana@mail.example");
        ((EditText) login.findViewById(R.id.user_password)).setText("pw1");
        ((EditText) login.findViewById(R.id.user_password_retype)).setText("pw1");
        ((EditText) login.findViewById(R.id.user_name)).setText("Ana");
        click(login, R.id.user_sign_up);
        UserActivity profile = closeLogIn(main, login, true);

        Dialog aficion = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) aficion.findViewById(R.id.aficion_container);
        // Taps aficion rows 2 and 4 in that order, so the expected list is types[2], types[4] from
        // R.array.musician_type.
        rows.getChildAt(2).performClick();
        rows.getChildAt(4).performClick();
        aficion.findViewById(R.id.aficion_ok).performClick();
        idle();
        // After OK, two picture grids follow: the first pick (3) becomes profilePicIndex and the
        // second (2) windowImageIndex, as the saved record checks below.
        pick(3);
        pick(2);

        String[] types = main.getResources().getStringArray(R.array.musician_type);
        UserData user = UserData.getInstance();
        assertTrue(user.isAuthenticated());
        assertEquals(Arrays.asList(types[2], types[4]), user.getAficion());
        // The profile shows the aficion joined by a comma with no space.
        assertEquals(types[2] + "," + types[4], text(profile, R.id.musician_type));
        assertEquals("Ana", text(profile, R.id.user_name));
        assertEquals(R.drawable.landscape_2, shown((ImageView) profile.findViewById(R.id.profile_image_window)));
        Map<String, Object> saved = Backend.get("_User", user.getObjectId());
        assertEquals(Arrays.asList(types[2], types[4]), saved.get("aficion"));
        assertEquals(3, saved.get("profilePicIndex"));
        assertEquals(2, saved.get("windowImageIndex"));
        // The landscape chosen on the profile must also show on main once main is paused and
        // resumed.
        mController.pause().resume();
        assertEquals(R.drawable.landscape_2, shown(main.mViewPagerImage));
    }

    @Test
    public void signUpChecksRunInOrder() {
        // Each tap fixes one field: retype set but password empty gives pass_not_set, mismatched
        // passwords give pass_not_match, and matching passwords without a name give name_not_set.
        LoginActivity login = emailScreen(startMain(), "eva@mail.example");
        ((EditText) login.findViewById(R.id.user_password_retype)).setText("x");
        click(login, R.id.user_sign_up);
        assertEquals(login.getString(R.string.pass_not_set), toast());
        ((EditText) login.findViewById(R.id.user_password)).setText("y");
        click(login, R.id.user_sign_up);
        assertEquals(login.getString(R.string.pass_not_match), toast());
        ((EditText) login.findViewById(R.id.user_password)).setText("x");
        click(login, R.id.user_sign_up);
        assertEquals(login.getString(R.string.name_not_set), toast());
        assertFalse(login.isFinishing());
        // None of the rejected attempts created an account, so signing in with "x" fails.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("eva@mail.example", "x").isSuccessful());
    }

    @Test
    public void logInInFreshProcessLoadsTheUsersRecord() {
        // Saves a record with landscape 4, then signs out and installs a blank UserData, so the
        // later log-in has to load name "Bo" and the index from the stored record.
        UserData saved = signedIn("leo@mail.example");
        saved.setWindowImageIndex(4);
        saved.saveInBackground();
        FirebaseAuth.getInstance().signOut();
        UserData.setNewUserData(new UserData(), false);

        MainActivity main = startMain();
        LoginActivity login = emailScreen(main, "leo@mail.example");
        ((EditText) login.findViewById(R.id.user_password)).setText("pw");
        click(login, R.id.user_login);
        UserActivity profile = closeLogIn(main, login, false);

        assertTrue(UserData.getInstance().isAuthenticated());
        assertEquals(saved.getObjectId(), UserData.getInstance().getObjectId());
        assertEquals("Bo", text(profile, R.id.user_name));
        assertEquals(R.drawable.landscape_4, shown((ImageView) profile.findViewById(R.id.profile_image_window)));
        // closeLogIn was told selectAficion is false, so no aficion dialog appears for a returning
        // user.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.aficion_container));
    }

    @Test
    public void logInFailsAsCheckUserOrPassword() {
        signedIn("max@mail.example");
        FirebaseAuth.getInstance().signOut();
        MainActivity main = startMain();
        // A wrong password for an existing account and an unknown e-mail both answer
        // check_user_or_password, and the screen stays open unauthenticated.
        for (String email : new String[]{"max@mail.example", "nobody@mail.example"}) {
            LoginActivity login = emailScreen(main, email);
            ((EditText) login.findViewById(R.id.user_password)).setText("wrong");
            click(login, R.id.user_login);
            assertEquals(login.getString(R.string.check_user_or_password), toast());
            assertFalse(login.isFinishing());
            assertFalse(UserData.getInstance().isAuthenticated());
        }
    }

    @Test
    public void resetPasswordAnswersByAccount() {
        signedIn("sol@mail.example");
        FirebaseAuth.getInstance().signOut();
        MainActivity main = startMain();
        // An unknown account answers user_not_found, a known one email_sent; the second
        // emailScreen call replaces mLogin.
        LoginActivity login = emailScreen(main, "luz@mail.example");
        click(login, R.id.forgot_password);
        assertEquals(login.getString(R.string.user_not_found), toast());
        login = emailScreen(main, "sol@mail.example");
        click(login, R.id.forgot_password);
        assertEquals(login.getString(R.string.email_sent), toast());
    }

    @Test
    public void facebookCancelsAndGoogleFailsQuietly() {
        MainActivity main = startMain();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, viewProfile(main)).setup().get();
        idle();
        // Facebook log-in is cancelled, its toast shows and the dialog is gone; Google adds no
        // toast, so the count stays at the single Facebook one.
        click(login, R.id.facebookAuthButton);
        assertEquals("facebook login Canceled", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(login, R.id.google_log_in_button);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }

    @Test
    public void profileShowsLocationStatsAndShare() {
        signedIn("pia@mail.example");
        MainActivity main = startMain();
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, viewProfile(main)).setup().get();
        idle();
        assertEquals("Bo", text(profile, R.id.user_name));
        LocationManager manager = (LocationManager) profile.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.38);
        fix.setLongitude(-6.0);
        // First lookup with an empty list: the city becomes unknown_location.
        CityGeocoder.sAddresses = new ArrayList<>();
        click(profile, R.id.find_location);
        // Delivers the fix to the listener the find_location tap registered.
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals(profile.getString(R.string.unknown_location), text(profile, R.id.user_location));
        // Second lookup with only a locality: the city is "Sevilla", and the point and
        // cityUserLocation are stored on the user.
        CityGeocoder.sAddresses = Arrays.asList(address(null, "Sevilla"));
        click(profile, R.id.find_location);
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals("Sevilla", text(profile, R.id.user_location));
        assertEquals(37.38, UserData.getInstance().getGeoLocation().getLatitude(), 1e-9);
        assertEquals("Sevilla", Backend.get("_User", UserData.getInstance().getObjectId()).get("cityUserLocation"));

        click(profile, R.id.view_stats_textview);
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.statistics_container);
        // One statistics row per entry in MainActivity.mStatsItems.
        assertEquals(MainActivity.mStatsItems.size(), rows.getChildCount());
        click(profile, R.id.share_flamenco_pritevio);
        assertEquals(profile.getString(R.string.facebook_app_not_installed), toast());
    }

    @Test
    public void loggedInClocksExtraEntryAndMoreOptionsChangeLandscape() {
        signedIn("rio@mail.example");
        MainActivity main = startMain();
        ListView clocks = (ListView) main.mSectionsPagerAdapter.getCurrentFragment().getView()
                .findViewById(R.id.clocks_listview);
        // While logged in, the last clock row is an extra entry that opens the landscape grid;
        // picking 5 shows landscape_5 and saves windowImageIndex 5.
        clocks.performItemClick(null, clocks.getAdapter().getCount() - 1, 0);
        idle();
        pick(5);
        assertEquals(R.drawable.landscape_5, shown(main.mViewPagerImage));
        assertEquals(5, Backend.get("_User", UserData.getInstance().getObjectId()).get("windowImageIndex"));
        // The more-options route changes the landscape too, without starting any activity.
        click(main, R.id.option_more);
        click(main, R.id.change_landscape_photo);
        pick(1);
        assertEquals(R.drawable.landscape_1, shown(main.mViewPagerImage));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aficionListHasNoDuplicates() {
        UserData user = new UserData();
        // addAficion skips duplicates and keeps first insertion order; deleting an absent value
        // changes nothing.
        user.addAficion("a");
        user.addAficion("b");
        user.addAficion("a");
        user.deleteAficion("c");
        assertEquals(Arrays.asList("a", "b"), user.getAficion());
        user.deleteAficion("a");
        assertEquals(Arrays.asList("b"), user.getAficion());
    }

    @Test
    public void musicianAdapterShowsTheNamesItIsGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] names = activity.getResources().getStringArray(R.array.musician_type);
        MusicianAdapter adapter = new MusicianAdapter(activity, android.R.layout.simple_list_item_1, names);
        assertEquals(names.length, adapter.getCount());
        // Needs musician_type to hold at least nine names.
        assertEquals(names[8], adapter.getItem(8));
    }

    @Test
    public void cityFromPointJoinsSubLocalityAndLocality() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ParseGeoPoint point = new ParseGeoPoint(37.38, -6.0);
        // Results: "sub-locality, locality" when both exist, the sub-locality alone when locality
        // is null, and null for no address or a null point.
        CityGeocoder.sAddresses = Arrays.asList(address("Triana", "Sevilla"));
        assertEquals("Triana, Sevilla", FragmentUserLogin.getCityFromPoint(activity, point));
        CityGeocoder.sAddresses = Arrays.asList(address("Triana", null));
        assertEquals("Triana", FragmentUserLogin.getCityFromPoint(activity, point));
        CityGeocoder.sAddresses = new ArrayList<>();
        assertNull(FragmentUserLogin.getCityFromPoint(activity, point));
        assertNull(FragmentUserLogin.getCityFromPoint(activity, null));
    }
}
