/*
 * Shows and edits the signed-in user's profile: picture, window image, hobbies ("afición"), name
 * and city, plus a +1 button, a Facebook like box, a stats dialog and a Facebook share link. All
 * profile values are read from and written to the shared UserData singleton. Each picker dialog
 * updates a view and then calls saveInBackground. The one exception is the first-login chain
 * started from onCreateView, where hobbies lead to the profile picture and then the window image,
 * and only that last step saves. A location search asks the GPS and network providers for a single
 * fix each. The first fix to arrive cancels both requests and stores the coordinates and city.
 * Lifecycle callbacks are forwarded to the Facebook UiLifecycleHelper.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LikeView;
import com.google.android.gms.plus.PlusOneButton;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.UserActivity;
import pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentStats;
import pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentWindowSelector;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.login.DialogFragmentAficion;
import pro.pritevio.lairent.com.metronomoflamenco.login.DialogFragmentProfilePicSelector;
import pro.pritevio.lairent.com.metronomoflamenco.login.FragmentUserLogin;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseFacebookUtils;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseGeoPoint;

/**
 * Must be attached to a UserActivity; its fragment manager hosts every picker and stats dialog.
 */
public class FragmentUserProfile extends Fragment {


    /**
     * Host activity cast in onAttach; the click handlers and dialogs use it as their fragment
     * manager source.
     */
    UserActivity mActivity;
    /**
     * Released in onPause and looked up again from the view in onResume.
     */
    PlusOneButton mPlusOneButton;

    ImageView mUserImage;
    ImageView mWindowImage;

    TextView mMusicianType;
    TextView mUserLocation;
    TextView mFindLocation;
    TextView mUserName;
    RelativeLayout mChangeWindowPic;
    Button mLogout;

    /**
     * Null until the first location search; onPause and both listeners use it to cancel pending
     * requests.
     */
    LocationManager mLocationManager;
    /**
     * Single "searching location" dialog shared by both provider requests; closed on the first fix
     * or in onDestroy.
     */
    ProgressDialog mProgressDialog;

    /**
     * Receives every lifecycle call so pending Facebook share dialogs can report back through
     * onActivityResult.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Request code handed to the +1 button when it is initialized.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * True while the first-login chain of pickers runs; it defers saving until the window image is
     * chosen.
     */
    private boolean isLoggingIn = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is built only when an activity is present, and the later lifecycle methods
        // use it without a null check.
        Activity activity = getActivity();
        if (activity != null) {
            uiHelper = new UiLifecycleHelper(getActivity(), null);
            uiHelper.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Completes any share dialog tracked by uiHelper; both callbacks are empty, so the result
        // changes nothing here.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                if (FacebookDialog.getNativeDialogDidComplete(data)) {
                }
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();
        uiHelper.onResume();

        // onPause libera el botón; se vuelve a tomar de la vista, si la hay
        if (mPlusOneButton == null && getView() != null) {
            mPlusOneButton = (PlusOneButton) getView().findViewById(R.id.plus_one_button);
        }
        if (mPlusOneButton == null) {
            return;
        }

        // The page the button +1s depends on the static pro-version flag in MainActivity.
        if (MainActivity.mProVersion){
            mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.lairent.pritevio.pro", PLUS_ONE_REQUEST_CODE);
        } else {
            mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.lairent.pritevio", PLUS_ONE_REQUEST_CODE);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        uiHelper.onPause();

        // Cancels pending single-fix requests so no location callback reaches a paused fragment.
        if (mLocationManager != null){
            mLocationManager.removeUpdates(mLocationGPSListener);
            mLocationManager.removeUpdates(mLocationNetWorkListener);
        }

        if (mPlusOneButton != null){
            mPlusOneButton.setOnClickListener(null);
            mPlusOneButton.setOnPlusOneClickListener(null);
            mPlusOneButton = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // Prevents the progress dialog from outliving the fragment if a location search is still
        // running.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Joins the hobbies with commas and trims the trailing one, so ["A","B"] builds "A,B," and
     * shows "A,B"; an empty list shows the prompt text.
     */
    private void putAficion(){
        ArrayList<String> aficiones = UserData.getInstance().getAficion();
        if (aficiones.size() > 0) {
            String aficionOfMusician = "";
            for (int i = 0; i < aficiones.size(); i++) {
                aficionOfMusician += aficiones.get(i) + ",";
            }
            mMusicianType.setText(aficionOfMusician.substring(0, aficionOfMusician.length() - 1));
        } else {
            mMusicianType.setText(("¿Tu afición?"));
        }
    }

    /**
     * Returns without doing anything once the fragment is detached, because it may run from a late
     * location callback and getString needs an attached fragment.
     */
    private void refreshViews(){

        if (isAdded()){

            if (FragmentUserLogin.isLoggedIn()){

                // Picture and window indices stored in UserData are mapped to drawables by the
                // selector dialogs' static helpers.
                int profileIndex = UserData.getInstance().getProfilePicIndex();
                DialogFragmentProfilePicSelector.setProfileImage(mUserImage, profileIndex);

                int windowIndex = UserData.getInstance().getWindowImageIndex();
                DialogFragmentWindowSelector.setProfileImage(mWindowImage, windowIndex);

                putAficion();

                String name = UserData.getInstance().getName();
                if (name != null){
                    mUserName.setText(name);
                }

                // City from the last location search takes priority, then the social-account
                // location, then the "unknown" string.
                String location = UserData.getInstance().getCityUserLocation();
                if (location == null ){
                    location = UserData.getInstance().getSocialUserLocation();
                }
                if (location != null){
                    mUserLocation.setText(location);
                } else {
                    mUserLocation.setText(getString(R.string.unknown_location));
                }

            } else {
                // Logged-out users see a name prompt and the picture for index 0.
                mUserName.setText("¿Tu nombre?");
                DialogFragmentProfilePicSelector.setProfileImage(mUserImage, 0);
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host is not a UserActivity.
        mActivity = (UserActivity) activity;

    }

    /**
     * The callback is set after show(); it only fires later, when the user confirms a selection.
     */
    private void selectAficion(){

        final DialogFragmentAficion dialogFragmentAficion = DialogFragmentAficion.newInstance();
        dialogFragmentAficion.show(mActivity.getSupportFragmentManager(), null);
        dialogFragmentAficion.setOnSelectionFinished(new DialogFragmentAficion.OnSelectionFinished() {
            @Override
            public void onSelectionFinished() {

                UserData userData = UserData.getInstance();
                putAficion();
                dialogFragmentAficion.getDialog().dismiss();

                // During login the choice is not saved yet; the chain moves on to the profile
                // picture picker.
                if (isLoggingIn){
                    openImageProfileSelector();
                } else {
                    userData.saveInBackground();
                }
            }
        });
    }

    /**
     * Opened from a tap on the picture or as the second login step; the image view is updated
     * before the dialog closes.
     */
    private void openImageProfileSelector(){

        final DialogFragmentProfilePicSelector dialogFragmentProfilePicSelector = DialogFragmentProfilePicSelector.newInstance();
        dialogFragmentProfilePicSelector.show(mActivity.getSupportFragmentManager(), null);
        dialogFragmentProfilePicSelector.setOnSelectionFinished(new DialogFragmentProfilePicSelector.OnSelectionFinished() {
            @Override
            public void onSelectionFinished(int index) {

                DialogFragmentProfilePicSelector.setProfileImage(mUserImage, index);
                UserData userData = UserData.getInstance();
                userData.setProfilePicIndex(index);
                dialogFragmentProfilePicSelector.getDialog().dismiss();

                // Clears the login flag before the last step, so later picker uses save
                // immediately.
                if (isLoggingIn){
                    isLoggingIn = false;
                    openImageWindowSelector(mActivity, mWindowImage);
                } else {
                    userData.saveInBackground();
                }

            }
        });
    }

    /**
     * Converts the fix into a geo point, resolves its city with FragmentUserLogin, then redraws
     * and saves, so the city takes effect in refreshViews.
     */
    private void setNewLocation(Location location){

        ParseGeoPoint parseGeoPoint = new ParseGeoPoint();
        parseGeoPoint.setLatitude(location.getLatitude());
        parseGeoPoint.setLongitude(location.getLongitude());

        UserData.getInstance().setGeoLocation(parseGeoPoint);
        String city = FragmentUserLogin.getCityFromPoint(getActivity(), parseGeoPoint);
        UserData.getInstance().setCityUserLocation(city);
        Toast.makeText(getActivity(), getString(R.string.location_found), Toast.LENGTH_LONG).show();

        refreshViews();

        UserData.getInstance().saveInBackground();
    }

    /**
     * Static so other activities can reuse it; imageView may be null, and then only the stored
     * index changes. Unlike the other pickers, it always saves, which also makes it the point
     * where the login chain persists.
     */
    public static void openImageWindowSelector(final AppCompatActivity activity, final ImageView imageView){

        final DialogFragmentWindowSelector dialogFragmentWindowSelector = DialogFragmentWindowSelector.newInstance();
        dialogFragmentWindowSelector.show(activity.getSupportFragmentManager(), null);
        dialogFragmentWindowSelector.setOnSelectionFinished(new DialogFragmentWindowSelector.OnSelectionFinished() {
            @Override
            public void onSelectionFinished(int index) {

                UserData userData = UserData.getInstance();
                userData.setWindowImageIndex(index);
                userData.saveInBackground();

                dialogFragmentWindowSelector.getDialog().dismiss();

                if (imageView != null){
                    DialogFragmentWindowSelector.setProfileImage(imageView, index);
                }
            }
        });
    }

    /**
     * Stats are serialized to JSON with Gson. The login flag is stored under the "selectAficion"
     * key, which onCreateView reads back.
     */
    public static FragmentUserProfile newInstance(ArrayList<MainActivity.StatsItem> statsItems, boolean isLoggingIn){

        Bundle bdl = new Bundle();
        bdl.putString("stats", new GsonBuilder().create().toJson(statsItems));
        bdl.putBoolean("selectAficion", isLoggingIn);

        FragmentUserProfile userProfileFragment = new FragmentUserProfile();
        userProfileFragment.setArguments(bdl);

        return userProfileFragment;
    }

    /**
     * Whichever provider delivers first cancels both requests, so setNewLocation runs at most once
     * per search.
     */
    LocationListener mLocationGPSListener = new LocationListener() {
        public void onLocationChanged(Location location) {

            mLocationManager.removeUpdates(mLocationGPSListener);
            mLocationManager.removeUpdates(mLocationNetWorkListener);

            // With a null fix the dialog stays open and nothing is stored; the user can cancel it
            // because the dialog is cancelable.
            if (location != null) {

                if (mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }

                setNewLocation(location);
            }
        }
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        public void onProviderEnabled(String s) {}
        public void onProviderDisabled(String s) {}
    };

    /**
     * Same handling as the other listener: the first fix cancels both requests, closes the dialog
     * and stores the location.
     */
    LocationListener mLocationNetWorkListener = new LocationListener() {
        public void onLocationChanged(Location location) {

            mLocationManager.removeUpdates(mLocationGPSListener);
            mLocationManager.removeUpdates(mLocationNetWorkListener);

            if (location != null){

                if (mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }

                setNewLocation(location);
            }
        }
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        public void onProviderEnabled(String s) {}
        public void onProviderDisabled(String s) {}
    };

    /**
     * Returns false and shows a toast when the device has no such provider; otherwise it requests
     * one fix delivered on the calling thread's looper.
     */
    public boolean getGeoPointFromProviders(String provider, LocationListener locationListener) {

        boolean okToContinue = true;
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Checks all providers, enabled or not, so a disabled provider still gets a request and
        // the dialog opens.
        if (!mLocationManager.getAllProviders().contains(provider)){
            okToContinue = false;
            Toast.makeText(getActivity(), getString(R.string.no_location_found), Toast.LENGTH_LONG).show();
        } else {

            // El progress no tiene por qué estar abierto, ergo debemos ponerlo manualmente

            if (mProgressDialog == null){

                mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.searching_location), true);

            } else if (!mProgressDialog.isShowing()) {

                mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.searching_location), true);

            }

            // Being cancelable lets the user dismiss a search that never returns a fix.
            mProgressDialog.setCancelable(true);

            mLocationManager.requestSingleUpdate(provider, locationListener, null);
        }

        return okToContinue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inicializamos Parse junto con Facebook
        ParseFacebookUtils.initialize(getString(R.string.facebook_app_id));

        RelativeLayout viewGroup = (RelativeLayout) inflater.inflate(R.layout.fragment_user_profile, container, false);

        // getArguments() must be set, as newInstance does; otherwise this throws.
        isLoggingIn = getArguments().getBoolean("selectAficion");

        // Also looked up again in onResume after onPause clears it.
        mPlusOneButton = (PlusOneButton) viewGroup.findViewById(R.id.plus_one_button);
        mChangeWindowPic = (RelativeLayout) viewGroup.findViewById(R.id.profile_image_window_container);

        mUserImage = (ImageView) viewGroup.findViewById(R.id.user_image_badge);
        mMusicianType = (TextView) viewGroup.findViewById(R.id.musician_type);
        mUserLocation = (TextView) viewGroup.findViewById(R.id.user_location);
        mFindLocation = (TextView) viewGroup.findViewById(R.id.find_location);
        mUserName = (TextView) viewGroup.findViewById(R.id.user_name);

        mUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageProfileSelector();
            }
        });

        mWindowImage = (ImageView) viewGroup.findViewById(R.id.profile_image_window);

        mChangeWindowPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageWindowSelector(mActivity, mWindowImage);
            }
        });

        // Fills hobbies for logged-out users too; refreshViews repeats this for logged-in ones.
        putAficion();

        mMusicianType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAficion();
            }
        });

        mFindLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both providers are queried together and share one progress dialog; the first
                // listener to fire ends the search.
                getGeoPointFromProviders(LocationManager.GPS_PROVIDER, mLocationNetWorkListener);
                getGeoPointFromProviders(LocationManager.NETWORK_PROVIDER, mLocationGPSListener);

            }
        });

        refreshViews();

        LikeView likeView = (LikeView) viewGroup.findViewById(R.id.like_view);
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.RIGHT);
        likeView.setForegroundColor(Color.BLACK);
        likeView.setObjectId("https://www.facebook.com/mf.metronomoflamenco");

        TextView statsText = (TextView) viewGroup.findViewById(R.id.view_stats_textview);
        statsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity.sendEvent(mActivity, "ProfileFragment", "ItemSelection", "viewStats");

                // The stats dialog reads the static list in MainActivity, not the JSON stored in
                // this fragment's arguments.
                DialogFragmentStats dialogFragmentStats = DialogFragmentStats.newInstance(MainActivity.mStatsItems);
                dialogFragmentStats.show(mActivity.getSupportFragmentManager(), null);
            }
        });

        TextView shareAppText = (TextView) viewGroup.findViewById(R.id.share_flamenco_pritevio);
        shareAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity.sendEvent(getActivity(), "ProfileFragment", "ItemSelection", "shareApp");

                // Comprobamos que se pueda compartir mediante el FacebookSDK
                if (FacebookDialog.canPresentShareDialog(getActivity().getApplicationContext(),
                        FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){

                    // Share the link using the share dialog.
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                            .setLink("https://play.google.com/store/apps/details?id=com.lairent.pritevio")
                            .build();

                    // Tracking the pending call lets uiHelper match the result that comes back
                    // through onActivityResult.
                    uiHelper.trackPendingDialogCall(shareDialog.present());

                } else {

                    Toast.makeText(getActivity(), getString(R.string.facebook_app_not_installed), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starts the login chain: hobbies, then profile picture, then window image.
        if (isLoggingIn){
            selectAficion();
        }

        return viewGroup;
    }
}
