/*
 * Sets up the backend, the audio and the shared palo data when created, then drives the main
 * screen: a pager whose pages follow mPalosSelectorOrder, a BPM seek bar bound to the clock chosen
 * for the current palo, and option buttons that swap one panel fragment in a shared container.
 * Most lookups run pager position, then getSelectedPalo, then an index into mPalos, then
 * clocks.get(selectedAudio), so loadPalos must fill mPalos and the order before the adapter or the
 * seek bar are used. Page changes, clock picks reported through OnUpdatedPosition and Flamencolab
 * results all end in setSeekBar. Seconds played build up between setPlayingLook and setStopedLook,
 * and onPause hands saving to Utilities.saveToShared.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentStats;
import pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentWindowSelector;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseClock;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParsePalo;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentAudioControl;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentMoreOptions;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentPaloSelection;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentPaloTypeSelection;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentSpeedTrainer;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentTapBpmSelection;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.OptionsSelectionHelper;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.Utilities;
import pro.pritevio.lairent.com.metronomoflamenco.login.LoginActivity;
import pro.pritevio.lairent.com.metronomoflamenco.parse.Parse;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;

/**
 * Main screen: a pager of palos (one ClocksFragmentV2 page each), the palo tiles, the BPM bar and
 * the option panels. The palos, the stats and the order are kept in statics shared by the app.
 */
public class MainActivity extends ActionBarActivity implements ClocksFragmentV2.OnUpdatedPositionListener {

    /**
     * SharedPreferences key for the moment stats counting began; loadPalos writes it only when no
     * saved stats exist.
     */
    public static final String STATS_STARTING_TIMESTAMP = "stats_starting_timestamp";
    /**
     * Request codes that onActivityResult tells apart.
     */
    static final int LOGIN_REQUEST_CODE = 1;
    static final int FLAMENCOLAB_REQUEST_CODE = 2;

    // Option indexes; PlayAudioThread feeds the level bar only while the mixer (2) is open.
    static final int OPTION_PALOS = 0;
    static final int OPTION_TYPES = 1;
    static final int OPTION_MIXER = 2;
    static final int OPTION_BPM = 3;
    static final int OPTION_SPEED_TRAINER = 4;
    static final int OPTION_MORE = 5;

    /**
     * An index into this list is a palo's selected-palo number, which differs from its pager
     * position whenever the order is not by type.
     */
    public static ArrayList<JSONClasses.PaloItem> mPalos;
    public static ArrayList<StatsItem> mStatsItems;
    /**
     * Maps pager position to index in mPalos, rebuilt by setPalosOrder; for example [2, 0, 1]
     * shows mPalos[2] on page 0 and mPalos[0] on page 1.
     */
    public static int[] mPalosSelectorOrder;
    /**
     * 0 by type, 1 by name, 2 by time played, as set by setPalosOrder.
     */
    public static int mPalosOrderIndex = 0;
    public static int mPagerPosition = 0;
    /**
     * -1 means no option panel is open; optionClicked replaces the panel's fragment only when the
     * clicked option differs from this value.
     */
    public static int mSelectedOption = -1;
    public static boolean mLicenceChecked = false;
    /**
     * True for any build flavour whose name does not start with "demo".
     */
    public static boolean mProVersion = !BuildConfig.FLAVOR.startsWith("demo");
    public static int mScreenWidth;
    public static int mMargin;
    public static int mShadowSize;
    public static Typeface mTypeface;

    public ViewPager mViewPager;
    public SectionsPagerAdapter mSectionsPagerAdapter;
    public ImageView mViewPagerImage;
    public SeekBar mSeekBar;
    public View mFragmentOptionsContainer;
    public View coverWhilePlaying;
    public View mPlayingBackground;
    public ImageView mPauseAudio;
    public ImageView mStopAudio;
    public ProgressBar mVolumeIndicator;
    public SeekBar mGainIndicator;
    public ImageView mOverflowLed;

    LinearLayout mPalosSelector;
    TextView mBpmText;
    View mOptionsBar;
    Fragment mOptionFragment;
    /**
     * Epoch milliseconds when playing began; 0 means there is nothing to add to the stats on stop.
     */
    long mPlayingStartTime;

    /**
     * Seconds played per palo; jsonPos is the palo's thumbnail in DialogFragmentStats.getClockResource.
     */
    public static class StatsItem {
        public String paloName;
        /**
         * Whole seconds, increased by setStopedLook and compared as a Long when palos are ordered
         * by time.
         */
        public Long time;
        public int jsonPos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The backend and its object subclasses are set up before UserData is touched a few lines
        // below.
        Parse.enableLocalDatastore(getApplication());
        Parse.initialize(getApplication(), BuildConfig.APPLICATION_ID, BuildConfig.FLAVOR);
        ParseObject.registerSubclass(JSONParseClasses.AudioLoop.class);
        ParseObject.registerSubclass(JSONParseClasses.AudioPattern.class);
        ParseObject.registerSubclass(ParseClock.class);
        ParseObject.registerSubclass(ParsePalo.class);
        ParseObject.registerSubclass(UserData.class);
        UserData.setUserDataGeneral(mProVersion, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
        UserData.getInstance().setAppVersion();

        // Sizes follow the screen width: on a 1080 px wide screen mMargin is 108 and mShadowSize
        // is 6, since 1080 / 160 = 6.75 is truncated.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mMargin = mScreenWidth / 10;
        mShadowSize = mScreenWidth / 160;
        mTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);

        // Audio and palos load before the pager and the seek bar are built, because both read
        // mPalos and mPalosSelectorOrder.
        AudioPalos.loadAudioFiles(getResources(), 0);
        loadPalos();
        PlayAudioThread.getInstance(this);

        mViewPagerImage = (ImageView) findViewById(R.id.view_pager_image);
        mSeekBar = (SeekBar) findViewById(R.id.bpm_seekbar);
        mBpmText = (TextView) findViewById(R.id.bpm_text);
        mFragmentOptionsContainer = findViewById(R.id.options_container);
        coverWhilePlaying = findViewById(R.id.cover_while_playing);
        mPlayingBackground = findViewById(R.id.playing_background);
        mPauseAudio = (ImageView) findViewById(R.id.pause_audio);
        mStopAudio = (ImageView) findViewById(R.id.stop_audio);
        mPalosSelector = (LinearLayout) findViewById(R.id.palos_selector);
        mOptionsBar = findViewById(R.id.options_bar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Restores the page that loadPalos read back from shared preferences.
        mViewPager.setCurrentItem(mPagerPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Closing the panel on every page change keeps a panel built for the previous palo
                // from staying open over the new one, and it also pushes the speed trainer's
                // values.
                OptionsSelectionHelper.paloSelectedInSelector(position, mPalosSelector);
                hideOptionsFragment();
                mPagerPosition = position;
                // mPagerPosition has to be updated on the line before, because getSelectedPalo
                // reads it.
                setSeekBar(MainActivity.this, mPalos.get(getSelectedPalo()).selectedAudio);
            }
        });
        createTabs(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is the BPM less minBPM: with minBPM 60, progress 40 shows 100 BPM and,
                // only when the user dragged it, stores 100 as the clock's defaultBPM. Changes
                // made by setSeekBar update the text alone.
                JSONClasses.Palos palo = getActualPalo();
                if (fromUser) {
                    palo.defaultBPM = progress + palo.minBPM;
                }
                mBpmText.setText((progress + palo.minBPM) + " BPM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Initial sync for the restored page, since the page listener fires only on later page
        // changes.
        setSeekBar(this, mPalos.get(getSelectedPalo()).selectedAudio);

        findViewById(R.id.option_palos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option builds its panel from the current palo on every click, and
                // optionClicked leaves that fragment unused when the same option is already open.
                optionClicked(OPTION_PALOS, FragmentPaloSelection.newInstance(mPalos, mPagerPosition));
            }
        });
        findViewById(R.id.option_types).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONClasses.PaloItem paloItem = mPalos.get(getSelectedPalo());
                optionClicked(OPTION_TYPES, FragmentPaloTypeSelection.newInstance(paloItem.name,
                        paloItem.clocks, paloItem.selectedAudio));
            }
        });
        findViewById(R.id.option_bpm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONClasses.Palos palo = getActualPalo();
                optionClicked(OPTION_BPM, FragmentTapBpmSelection.newInstance(mPalos.get(getSelectedPalo()).selectedAudio,
                        palo.maxBPM, palo.minBPM, palo.defaultBPM));
            }
        });
        findViewById(R.id.option_speed_trainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionClicked(OPTION_SPEED_TRAINER, FragmentSpeedTrainer.newInstance());
            }
        });
        findViewById(R.id.option_mixer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionClicked(OPTION_MIXER, FragmentAudioControl.newInstance(getActualPalo(),
                        mPalos.get(getSelectedPalo()).selectedAudio));
            }
        });
        findViewById(R.id.option_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionClicked(OPTION_MORE, FragmentMoreOptions.newInstance());
            }
        });
        findViewById(R.id.gain_boost_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayAudioThread.getInstance(MainActivity.this).increaseAudioGainBy3db(
                        (ImageView) findViewById(R.id.gain_boost), Color.parseColor("#80D74914"));
            }
        });
        findViewById(R.id.option_flamencolab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flamencolab opens on the loops pager at the current page, and its answer comes
                // back to onActivityResult under FLAMENCOLAB_REQUEST_CODE.
                Intent intent = new Intent(MainActivity.this, UserActivity.class);
                intent.putExtra(UserActivity.SHOW_LOOPS, true);
                intent.putExtra(UserActivity.SELECTED_PAGE, mPagerPosition);
                startActivityForResult(intent, FLAMENCOLAB_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that a window image chosen in another screen shows on
        // return.
        DialogFragmentWindowSelector.setProfileImage(mViewPagerImage, UserData.getInstance().getWindowImageIndex());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause keeps the user's edits even when the process is later killed in the
        // background without onDestroy.
        Utilities.saveToShared(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the shared audio thread is released.
        PlayAudioThread playAudioThread = PlayAudioThread.getInstance(this);
        playAudioThread.stopPlaying();
        playAudioThread.releaseAudioThread();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful log-in opens the profile with the result's selectAficion flag;
        // loginIfNeeded is false, so this path cannot start the log-in screen again.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            openUserProfile(this, data.getBooleanExtra("selectAficion", false), false);
        } else if (requestCode == FLAMENCOLAB_REQUEST_CODE) {
            // Loops enabled in Flamencolab are new clocks: rebuild the pages.
            mSectionsPagerAdapter.notifyDataSetChanged();
            // Result 1 means a loop was picked: the pager moves to the returned page, or stays on
            // the current one when the extra is absent. setSeekBar is called directly as well,
            // because moving to the page already shown fires no page change.
            if (resultCode == 1 && data != null) {
                mViewPager.setCurrentItem(data.getIntExtra("pagerPos", mPagerPosition));
                setSeekBar(this, mPalos.get(getSelectedPalo()).selectedAudio);
            }
        }
    }

    /**
     * The saved palos (with the user's edits) win over the bundled ones; patterns always come from
     * the assets, since the clocks only keep their ids.
     */
    private void loadPalos() {
        Gson gson = new GsonBuilder().create();
        // Clocks and patterns are parsed from the resources on every start, whether or not saved
        // palos exist.
        ParseHelper.readAndParseClocks(getResources());
        ParseHelper.readAndParseAudioPatterns(getResources());
        String palosJson = Utilities.loadStringFromShared(this, Utilities.PALOS_JSON_SHARED);
        // No saved palos, as on a first run: they are built from the resources.
        if (palosJson == null) {
            mPalos = ParseHelper.putAudioLoopInClass(getResources());
        } else {
            // The TypeToken carries the generic list type, which Gson cannot recover from the
            // class alone.
            mPalos = gson.fromJson(palosJson, new TypeToken<ArrayList<JSONClasses.PaloItem>>() {}.getType());
        }
        String statsJson = Utilities.loadStringFromShared(this, Utilities.STATS_JSON_SHARED);
        // No saved stats: one item with zero seconds per palo, in mPalos order, and the stats
        // start time is stored now.
        if (statsJson == null) {
            mStatsItems = new ArrayList<>();
            for (int i = 0; i < mPalos.size(); i++) {
                StatsItem statsItem = new StatsItem();
                statsItem.paloName = mPalos.get(i).name;
                statsItem.time = 0L;
                // The stats dialog orders its thumbnails its own way: find this palo's there.
                int thumb = ParseHelper.getThumbClockResource(mPalos.get(i).paloId);
                // jsonPos starts at 0 and climbs until the dialog's resource at that index equals
                // this palo's thumbnail; if that thumbnail sits at index 3, jsonPos ends as 3.
                while (DialogFragmentStats.getClockResource(statsItem.jsonPos) != thumb) {
                    statsItem.jsonPos++;
                }
                mStatsItems.add(statsItem);
            }
            // apply() writes the preference in the background without blocking start-up.
            getSharedPreferences(Utilities.SHARED_FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putLong(STATS_STARTING_TIMESTAMP, System.currentTimeMillis()).apply();
        } else {
            mStatsItems = gson.fromJson(statsJson, new TypeToken<ArrayList<StatsItem>>() {}.getType());
        }
        // A negative stored value is raised to 0, so order and page both fall back to their first
        // entries.
        setPalosOrder(Math.max(0, Utilities.loadIntFromShared(this, Utilities.ORDER_TYPE_INDEX_SHARED)));
        mPagerPosition = Math.max(0, Utilities.loadIntFromShared(this, Utilities.PAGER_POSITION_SHARED));
    }

    /**
     * 0 keeps the palos by type (their order in mPalos), 1 sorts them by name, 2 by time played,
     * most first, in the same stable order as Utilities.getSelectedPosInStats.
     */
    public static void setPalosOrder(int orderIndex) {
        mPalosOrderIndex = orderIndex;
        // Starts from the identity order 0 to n-1, which any orderIndex other than 1 or 2 keeps.
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < mPalos.size(); i++) {
            order.add(i);
        }
        if (orderIndex == 1) {
            // Collections.sort is stable, so palos whose names differ only in case keep their type
            // order.
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return mPalos.get(lhs).name.compareToIgnoreCase(mPalos.get(rhs).name);
                }
            });
        } else if (orderIndex == 2) {
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    // Comparing rhs against lhs gives descending time, and a palo without a stats
                    // item counts as 0 seconds. Times [5, 20, 5] give the order [1, 0, 2].
                    return getStatsTime(rhs).compareTo(getStatsTime(lhs));
                }
            });
        }
        mPalosSelectorOrder = new int[order.size()];
        for (int i = 0; i < mPalosSelectorOrder.length; i++) {
            mPalosSelectorOrder[i] = order.get(i);
        }
    }

    /**
     * Linear search by name; the first item with an equal name wins, and null comes back when none
     * matches.
     */
    private static StatsItem getStatsItem(String paloName) {
        for (StatsItem statsItem : mStatsItems) {
            if (statsItem.paloName.equals(paloName)) {
                return statsItem;
            }
        }
        return null;
    }

    private static Long getStatsTime(int paloPosition) {
        StatsItem statsItem = getStatsItem(mPalos.get(paloPosition).name);
        return statsItem == null ? 0L : statsItem.time;
    }

    public static int getSelectedPalo() {
        return getSelectedPalo(mPagerPosition);
    }

    /**
     * An array lookup, so a pagerPosition outside 0 to mPalos.size() - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getSelectedPalo(int pagerPosition) {
        return mPalosSelectorOrder[pagerPosition];
    }

    /**
     * The clock currently chosen for the palo on the page being shown.
     */
    public static JSONClasses.Palos getActualPalo() {
        JSONClasses.PaloItem paloItem = mPalos.get(getSelectedPalo());
        return paloItem.clocks.get(paloItem.selectedAudio);
    }

    /**
     * Analytics can't be had here: events are only logged.
     */
    public static void sendEvent(Activity activity, String category, String action, String label) {
        Log.d("event", category + "/" + action + "/" + label);
    }

    /**
     * Logged as category/action/label=value, for example "a/b/c=3".
     */
    public static void sendEvent(Activity activity, String category, String action, String label, long value) {
        Log.d("event", category + "/" + action + "/" + label + "=" + value);
    }

    public static void showDialogDenied(Activity activity, String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Called when playback stopped by itself: without a licence that is the demo limit.
     */
    public static void isDemoVersionStopPlaying(Activity activity) {
        // Nothing is shown once the licence has been checked, or when no activity is given.
        if (!mLicenceChecked && activity != null) {
            showDialogDenied(activity, activity.getString(R.string.demo_mode_title),
                    activity.getString(R.string.demo_stop_message));
        }
    }

    /**
     * Opens the profile of the logged-in user; otherwise, when loginIfNeeded, the log-in screen,
     * whose result opens the profile (see onActivityResult).
     */
    public static void openUserProfile(Activity activity, boolean isLoggingIn, boolean loginIfNeeded) {
        if (UserData.getInstance().isAuthenticated()) {
            Intent intent = new Intent(activity, UserActivity.class);
            // isLoggingIn travels as the selectAficion extra, which UserActivity passes to the
            // profile fragment.
            intent.putExtra("selectAficion", isLoggingIn);
            activity.startActivity(intent);
        } else if (loginIfNeeded) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), LOGIN_REQUEST_CODE);
        }
    }

    /**
     * The fragment is kept in mOptionFragment so pushSpeedTrainer can reach it later; commit()
     * runs the replace asynchronously.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        mOptionFragment = fragment;
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.options_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Opens the option's panel, or closes it when it is the one open; leaving the speed trainer
     * pushes its values.
     */
    public void optionClicked(int option, Fragment fragment) {
        // Pushed before anything else because the trainer panel is about to be replaced or
        // toggled.
        pushSpeedTrainer();
        if (mSelectedOption != option) {
            // When the same option is clicked again, the fragment passed in is never added and the
            // open one stays.
            replaceFragment(fragment, false);
        }
        OptionsSelectionHelper.openOptionWithAnimation(option, mFragmentOptionsContainer,
                mScreenWidth / 2, mFragmentOptionsContainer.getHeight());
    }

    public void hideOptionsFragment() {
        // Hiding the container leaves the fragment in place; resetting mSelectedOption to -1 makes
        // the next click on any option replace it.
        pushSpeedTrainer();
        mFragmentOptionsContainer.setVisibility(View.GONE);
        mSelectedOption = -1;
    }

    private void pushSpeedTrainer() {
        // The type is checked as well, since mOptionFragment holds whichever panel was placed
        // last.
        if (mSelectedOption == OPTION_SPEED_TRAINER && mOptionFragment instanceof FragmentSpeedTrainer) {
            ((FragmentSpeedTrainer) mOptionFragment).hidingFragment();
        }
    }

    /**
     * The palo tiles, with an empty tile at each end so the first and last can be centred.
     */
    public void createTabs(MainActivity activity) {
        // Cleared first so a second call does not duplicate tiles. Index -1 marks the blank end
        // tiles, so 12 palos give the selector 14 children.
        mPalosSelector.removeAllViews();
        OptionsSelectionHelper.createBottomTileAndAddIt(activity, mPalosSelector, -1);
        for (int i = 0; i < mPalos.size(); i++) {
            OptionsSelectionHelper.createBottomTileAndAddIt(activity, mPalosSelector, i);
        }
        OptionsSelectionHelper.createBottomTileAndAddIt(activity, mPalosSelector, -1);
    }

    /**
     * The bar's progress is the clock's BPM less its minimum.
     */
    public void setSeekBar(Activity activity, int selectedAudio) {
        // Reads the current page's palo with the clock index given by the caller. With minBPM 60,
        // maxBPM 240 and defaultBPM 120, the bar gets max 180 and progress 60.
        JSONClasses.Palos palo = mPalos.get(getSelectedPalo()).clocks.get(selectedAudio);
        mSeekBar.setMax(palo.maxBPM - palo.minBPM);
        mSeekBar.setProgress(palo.defaultBPM - palo.minBPM);
        mSeekBar.setSecondaryProgress(0);
        mBpmText.setText(palo.defaultBPM + " BPM");
    }

    public void setPlayingLook(Activity activity) {
        // Start time for the seconds that setStopedLook adds to the stats.
        mPlayingStartTime = System.currentTimeMillis();
        mPlayingBackground.setVisibility(View.VISIBLE);
        mPauseAudio.setVisibility(View.VISIBLE);
        mStopAudio.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the palo strip's space, so the layout does not shift
        // while playing.
        findViewById(R.id.palos_scroll).setVisibility(View.INVISIBLE);
    }

    /**
     * Back to the stopped controls; the time played is added to the palo's stats.
     */
    public void setStopedLook(Activity activity) {
        mPlayingBackground.setVisibility(View.GONE);
        mPauseAudio.setVisibility(View.GONE);
        mStopAudio.setVisibility(View.GONE);
        findViewById(R.id.palos_scroll).setVisibility(View.VISIBLE);
        // Guards a stop without a start and a repeated stop, since the start time is zeroed after
        // use. The seconds go to the palo on the page shown at stop time, and 95,400 ms played
        // adds 95 seconds with the remainder dropped.
        if (mPlayingStartTime > 0) {
            StatsItem statsItem = getStatsItem(mPalos.get(getSelectedPalo()).name);
            if (statsItem != null) {
                statsItem.time += (System.currentTimeMillis() - mPlayingStartTime) / 1000;
            }
            mPlayingStartTime = 0;
        }
    }

    @Override
    public void OnUpdatedPosition(int posx, int posY) {
        // posx is a pager position mapped to its palo, and posY is a clock index that is ignored
        // when out of range. The seek bar follows only when the reporting page is the one shown,
        // since the pager also keeps neighbouring pages alive.
        JSONClasses.PaloItem paloItem = mPalos.get(getSelectedPalo(posx));
        if (posY >= 0 && posY < paloItem.clocks.size()) {
            paloItem.selectedAudio = posY;
            if (posx == mPagerPosition) {
                setSeekBar(this, posY);
            }
        }
    }

    /**
     * One ClocksFragmentV2 per palo in the selector order; pages are rebuilt on every
     * notifyDataSetChanged, since the order and the clocks can change.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Set in setPrimaryItem to the page shown now, and null until the pager first sets a
         * primary item.
         */
        ClocksFragmentV2 mCurrentFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its pager position and the clocks of the palo at that slot in the
            // order, so reordering changes which palo a position shows.
            return ClocksFragmentV2.newInstance(position,
                    JSONClasses.ClocksToStrings(mPalos.get(getSelectedPalo(position))));
        }

        @Override
        public int getCount() {
            return mPalos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPalos.get(getSelectedPalo(position)).name;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The cast holds because getItem only ever returns ClocksFragmentV2 pages.
            mCurrentFragment = (ClocksFragmentV2) object;
        }

        public ClocksFragmentV2 getCurrentFragment() {
            return mCurrentFragment;
        }
    }
}
