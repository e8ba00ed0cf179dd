/*
 * Drives the shared-loops screen and the rhythm creator end to end under Robolectric, starting
 * from MainActivity and passing results back to it by hand. openLoops and openCreate build the
 * second activity from the intent the previous screen started and keep its controller in mOther.
 * endOther destroys that controller after stopping any playing thread. find and row locate views
 * by their visible text, and resId tells icons apart by the resource they were made from.
 * savedLoop reads back what a save stored in the Backend. Several tests act between
 * executePendingTransactions and idle() to reach states before queued answers arrive.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.LoopsAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.PatternsAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses.AudioLoop;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses.AudioPattern;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.LoopsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Flamencolab's shared loops (UserActivity + FlamencolabLoopsPager) and "Crear ritmo"
 * (CreateLoopActivity), reached from the main screen.
 */
public class FlamencolabTest extends AppTest {
    static final String LOOP_X = "Bulerías a contratiempo"; // loop00x: not a bundled clock
    /**
     * Controller of the second activity a test opens. endOther destroys it, and a test that
     * destroys it itself sets it to null.
     */
    ActivityController<? extends Activity> mOther;
    /**
     * Intent that MainActivity started for a result, kept so the result can be delivered back to
     * MainActivity with the same request.
     */
    Intent mIntent;
    /**
     * Tab index of the palo opened by openLoops. It keeps its earlier value if no tab title
     * matches.
     */
    int mTab;

    @After
    public void endOther() throws Exception {
        // Runs before AppTest.endApp, since JUnit runs a subclass's @After methods first, so
        // playback ends before MainActivity is torn down.
        PlayAudioThread player = PlayAudioThread.mPlayAudioThread;
        if (player != null && player.mThread != null) {
            player.stopPlaying();
            // Waits at most 10 seconds for the audio thread to end, so it cannot keep playing into
            // the next test.
            player.mThread.join(10000);
        }
        if (mOther != null) {
            mOther.pause().stop().destroy();
        }
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the given text
     * exactly. Returns null if none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row (of a RecyclerView) showing that text. */
    static View row(View parent, String text) {
        View v = find(parent, text);
        // Climbs until the view's grandparent is a ScrollView, so the result is a direct child of
        // the list inside it. The text must exist and have such an ancestor, or this dereferences
        // null.
        while (!(v.getParent().getParent() instanceof ScrollView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static int resId(ImageView v) {
        // Robolectric's shadow records the resource a drawable was made from, which lets tests
        // tell the play, pause and star icons apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    UserActivity openLoops(MainActivity main) {
        return openLoops(main, 0);
    }

    /** Flamencolab button, then the tab of that palo. */
    UserActivity openLoops(MainActivity main, int paloId) {
        main.findViewById(R.id.option_flamencolab).performClick();
        // Hands the intent MainActivity started for a result to a fresh UserActivity, as Android
        // would.
        mIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        mOther = Robolectric.buildActivity(UserActivity.class, mIntent).setup();
        idle();
        UserActivity user = (UserActivity) mOther.get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) user.findViewById(R.id.sliding_tabs_palos)).getChildAt(0);
        // Expects one tab per palo, titled and ordered as on the main screen's pager.
        assertEquals(MainActivity.mPalos.size(), tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            CharSequence title = ((TextView) tabs.getChildAt(i)).getText();
            assertEquals(main.mSectionsPagerAdapter.getPageTitle(i), title);
            if (title.equals(LoopsHelper.getPaloFromId(paloId).name)) {
                mTab = i;
            }
        }
        // Clicking the tab moves the loops pager to that palo, and idle lets its list load.
        tabs.getChildAt(mTab).performClick();
        idle();
        return user;
    }

    @Test
    public void enabledLoopReturnsToTheMainScreenAsTheSelectedClockOfItsPalo() {
        MainActivity main = startMain();
        UserActivity user = openLoops(main);
        View row = row(user.getWindow().getDecorView(), LOOP_X);
        ViewGroup list = (ViewGroup) row.getParent();
        // Rows are ordered by likes. The two bundled loops are already clocks of palo 0 and so are
        // switched on, while LOOP_X is off.
        String[] byLikes = {"Bulerías", "Bulerías con remate", LOOP_X};
        for (int i = 0; i < 3; i++) {
            View r = list.getChildAt(i);
            assertEquals(byLikes[i], ((TextView) r.findViewById(R.id.loop_name)).getText().toString());
            assertEquals(i < 2, ((Switch) r.findViewById(R.id.loop_checkbox)).isChecked());
        }
        ArrayList<JSONClasses.Palos> clocks = LoopsHelper.getPaloFromId(0).clocks;
        int n = clocks.size();
        row.findViewById(R.id.loop_checkbox).performClick();
        // Switching LOOP_X on appends it to palo 0's clocks at index n.
        assertEquals("loop00x", clocks.get(n).objectId);

        row.findViewById(R.id.palo_logo).performClick();
        assertTrue(user.isFinishing());
        // Tapping the logo finishes UserActivity with result code 1. That result is then fed to
        // MainActivity by hand with the same intent.
        assertEquals(1, shadowOf(user).getResultCode());
        shadowOf(main).receiveResult(mIntent, 1, shadowOf(user).getResultIntent());
        idle();
        assertEquals(mTab, main.mViewPager.getCurrentItem());
        // The main screen moves to the loop's palo tab and selects the new clock at index n.
        assertEquals(n, LoopsHelper.getPaloFromId(0).selectedAudio);
        ListView shown = (ListView) main.mSectionsPagerAdapter.getCurrentFragment().getView()
                .findViewById(R.id.clocks_listview);
        assertEquals(n + 2, shown.getAdapter().getCount());

        // Switched off again, the palo's selection stays on one of its clocks.
        mOther.pause().stop().destroy();
        user = openLoops(main);
        row(user.getWindow().getDecorView(), LOOP_X).findViewById(R.id.loop_checkbox).performClick();
        shadowOf(main).receiveResult(mIntent, Activity.RESULT_CANCELED, null);
        idle();
        // After LOOP_X is switched off, the palo's selection falls back to loop00b, the clock
        // before it.
        assertEquals("loop00b", MainActivity.getActualPalo().objectId);
    }

    @Test
    public void playOnALoopRowPlaysThatLoopUntilAnotherOrItIsPressed() throws Exception {
        // alegrías has no demo limit: it plays until stopped
        Map<String, Object> second = new HashMap<>(Backend.get("AudioLoop", "loop05a"));
        // A copy of loop05a under a new id and name gives palo 5 a second loop to switch to.
        second.put("objectId", "loop05t");
        second.put("loopName", "Alegrías 2");
        Backend.save("AudioLoop", second);
        UserActivity user = openLoops(startMain(), 5);
        View pager = user.findViewById(R.id.flamencolabs_viewPager_palos);
        ImageView play = (ImageView) row(pager, "Alegrías").findViewById(R.id.play_loop);
        ImageView other = (ImageView) row(pager, "Alegrías 2").findViewById(R.id.play_loop);
        // The same player instance is used throughout, so its state reflects each click.
        PlayAudioThread player = PlayAudioThread.getInstance(user);
        play.performClick();
        idle();
        assertTrue(player.isPlaying());
        assertEquals("loop05a", PlayAudioThread.mPaloPlaying.objectId);
        assertEquals(android.R.drawable.ic_media_pause, resId(play));
        other.performClick();
        // Waits for the player's thread, then idle runs the icon updates, before the state is
        // checked.
        player.mThread.join();
        idle();
        assertEquals("loop05t", PlayAudioThread.mPaloPlaying.objectId);
        assertEquals(android.R.drawable.ic_media_play, resId(play));
        assertEquals(android.R.drawable.ic_media_pause, resId(other));
        other.performClick();
        player.mThread.join();
        idle();
        // A second click on the playing row stops playback and resets its icon.
        assertFalse(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, resId(other));
    }

    @Test
    public void likeStarTogglesAndTheShownCountFollows() {
        MainActivity main = startMain();
        UserData.getInstance().saveInBackground(); // the backend knows the user, as after log-in
        UserActivity user = openLoops(main);
        View row = row(user.getWindow().getDecorView(), LOOP_X);
        TextView count = (TextView) row.findViewById(R.id.likes_count);
        int n = Integer.parseInt(count.getText().toString());
        // Starts from the count shown in the row. The first click adds a like and the next takes
        // it away, with the star icon following.
        for (int liked = 1; liked >= 0; liked--) {
            row.findViewById(R.id.likes_container).performClick();
            idle();
            assertEquals(String.valueOf(n + liked), count.getText().toString());
            assertEquals(liked == 1 ? android.R.drawable.star_on : android.R.drawable.star_off,
                    resId((ImageView) row.findViewById(R.id.like_loop)));
        }
    }

    @Test
    public void enablingAndDisablingALoopTwiceAddsAndRemovesItsClock() {
        UserActivity user = openLoops(startMain());
        Switch sw = (Switch) row(user.getWindow().getDecorView(), LOOP_X).findViewById(R.id.loop_checkbox);
        ArrayList<JSONClasses.Palos> clocks = LoopsHelper.getPaloFromId(0).clocks;
        int n = clocks.size();
        // Two rounds show the switch can be repeated. Each switch-on appends loop00x at index n,
        // and each switch-off removes it and leaves loop00b last.
        for (int i = 0; i < 2; i++) {
            sw.performClick();
            assertEquals(n + 1, clocks.size());
            assertEquals("loop00x", clocks.get(n).objectId);
            sw.performClick();
            assertEquals(n, clocks.size());
            assertEquals("loop00b", clocks.get(n - 1).objectId);
        }
    }

    @Test
    public void aPalosOnlyLoopStaysSwitchedOn() {
        // Switching the Tangos row of palo 12 leaves it on and leaves the palo with exactly one
        // clock.
        UserActivity user = openLoops(startMain(), 12);
        Switch sw = (Switch) row(user.findViewById(R.id.flamencolabs_viewPager_palos), "Tangos")
                .findViewById(R.id.loop_checkbox);
        sw.performClick();
        idle();
        assertTrue(sw.isChecked());
        assertEquals(1, LoopsHelper.getPaloFromId(12).clocks.size());
    }

    @Test
    public void loopsAdapterFindsThePagerPositionOfAPaloAndAClockById() {
        MainActivity main = startMain();
        // Order 1 changes the pager order, and each palo id still maps to the position titled with
        // its name.
        MainActivity.setPalosOrder(1);
        LoopsAdapter adapter = new LoopsAdapter(main, new ArrayList<AudioLoop>());
        for (JSONClasses.PaloItem palo : MainActivity.mPalos) {
            assertEquals(palo.name, main.mSectionsPagerAdapter.getPageTitle(adapter.getPaloPagerPositionFromId(palo.paloId)));
        }
        MainActivity.setPalosOrder(0);
        // An id with no tab in the pager gives -1.
        assertEquals(-1, adapter.getPaloPagerPositionFromId(100));
        ArrayList<JSONClasses.Palos> clocks = LoopsHelper.getPaloFromId(0).clocks;
        // getClockFromId gives the clock's index in the list, 1 for loop00b, and -1 for a loop
        // that is not a clock.
        assertEquals(1, adapter.getClockFromId(clocks, "loop00b"));
        assertEquals(-1, adapter.getClockFromId(clocks, "loop00x"));
    }

    /** "Crear ritmo" from the loops screen's action bar; Next shows the patterns. */
    CreateLoopActivity openCreate(boolean next) {
        UserActivity user = openLoops(startMain());
        Menu menu = shadowOf(user).getOptionsMenu();
        // Item 0 of the loops screen's options menu is the create-loop entry.
        assertEquals(user.getString(R.string.create_loop), menu.getItem(0).getTitle());
        user.onOptionsItemSelected(menu.getItem(0));
        Intent intent = shadowOf(user).getNextStartedActivity();
        // UserActivity is destroyed before the creator is built, so mOther holds only one
        // controller for endOther.
        mOther.pause().stop().destroy();
        mOther = Robolectric.buildActivity(CreateLoopActivity.class, intent).setup();
        idle();
        CreateLoopActivity create = (CreateLoopActivity) mOther.get();
        if (next) {
            create.findViewById(R.id.next).performClick();
            idle();
        }
        return create;
    }

    static RecyclerView.Adapter patterns(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.loops_list)).getAdapter();
    }

    @Test
    public void createRhythmPicksPatternsPlaysThemAtTheBarsTempoAndSaves() {
        CreateLoopActivity create = openCreate(false);
        View clocks = create.findViewById(R.id.clock_selection);
        // The clock list shows every Palos record the backend holds, found with no filters.
        assertEquals(Backend.find("Palos", null, Collections.<String, Object>emptyMap(),
                Collections.<String, String>emptyMap(), Collections.<String>emptyList()).size(),
                ((RecyclerView) clocks).getAdapter().getItemCount());
        assertEquals(R.drawable.thumb_clock_jaleos,
                resId((ImageView) row(clocks, "Jaleos").findViewById(R.id.clock_thumb)));
        Spinner spinner = (Spinner) create.findViewById(R.id.palo_selection);
        assertEquals("Bulerías", spinner.getAdapter().getItem(0));
        ((EditText) create.findViewById(R.id.loop_name)).setText("Bulerías de Jerez");

        // Next shows the patterns, and 43 are listed before any is picked.
        create.findViewById(R.id.next).performClick();
        idle();
        assertEquals(43, patterns(create).getItemCount());
        ViewGroup picked = (ViewGroup) create.findViewById(R.id.selected_patterns_container);
        for (String name : new String[] {"Palmas bulerías", "Cajón bulerías"}) {
            row(create.findViewById(R.id.loops_list), name).findViewById(R.id.loop_checkbox).performClick();
        }
        // Each picked pattern becomes a track row in selected_patterns_container.
        assertEquals(2, picked.getChildCount());
        assertEquals(82, ((SeekBar) picked.getChildAt(1).findViewById(R.id.volume)).getProgress());
        assertEquals(3, patterns(create).getItemCount()); // the other bulerías patterns

        ((SeekBar) create.findViewById(R.id.bpm_seekbar)).setProgress(150);
        // With the tempo seekbar at 150 the mix plays at 200 BPM. Track 1 holds the second pattern
        // picked.
        create.findViewById(R.id.play_patterns).performClick();
        assertTrue(PlayAudioThread.getInstance(create).isPlaying());
        JSONClasses.Palos mix = PlayAudioThread.mPaloPlaying;
        assertEquals(200, mix.defaultBPM);
        assertEquals("pat00b", mix.tracks[1].patternSequenceIds[0]);

        // Saving stores an AudioLoop under the typed name, with paloId 0 and a volume of 0.5 for
        // each track.
        create.findViewById(R.id.save_rhythm).performClick();
        idle();
        assertEquals("Loop Saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> loop = savedLoop("Bulerías de Jerez");
        assertEquals(0, loop.get("paloId"));
        assertEquals(Arrays.asList(0.5, 0.5), loop.get("trackVolumes"));

        create.findViewById(R.id.previous).performClick();
        idle();
        // Previous returns to step one. It hides itself, and the patterns container leaves the
        // view tree.
        assertEquals(View.GONE, create.findViewById(R.id.previous).getVisibility());
        assertEquals(null, create.findViewById(R.id.selected_patterns_container));
        ((EditText) create.findViewById(R.id.loop_name)).setText("Tangos de Triana");
        ((Spinner) create.findViewById(R.id.palo_selection)).setSelection(12);
        create.findViewById(R.id.next).performClick();
        idle();
        create.findViewById(R.id.save_rhythm).performClick();
        idle();
        // Spinner position 12 saves paloId 12, while position 14 saves 100, so the stored id comes
        // from the palo and not from the position.
        assertEquals(12, savedLoop("Tangos de Triana").get("paloId"));
        create.findViewById(R.id.previous).performClick();
        idle();
        ((EditText) create.findViewById(R.id.loop_name)).setText("Palmas de Utrera");
        ((Spinner) create.findViewById(R.id.palo_selection)).setSelection(14); // Palmas, paloId 100
        create.findViewById(R.id.next).performClick();
        idle();
        create.findViewById(R.id.save_rhythm).performClick();
        idle();
        assertEquals(100, savedLoop("Palmas de Utrera").get("paloId"));
    }

    @Test
    public void recreatedCreateRhythmShowsOneFirstStep() {
        openCreate(false);
        // Recreating must restore step one without adding it again, leaving a single child.
        mOther.recreate();
        idle();
        ViewGroup steps = (ViewGroup) mOther.get().findViewById(R.id.fragment_container);
        assertEquals(1, steps.getChildCount());
    }

    @Test
    public void crearRitmoListsThePalosTheQueryReturnsAndStepOneMayBeLeftBeforeThey() {
        ParseHelper.getPalos().put(101, "Palo nuevo"); // one more than the backend holds
        try {
            CreateLoopActivity create = openCreate(false);
            // The spinner's count equals the backend query's count, so the extra local entry 101
            // is not listed.
            assertEquals(Backend.find("Palos", null, Collections.<String, Object>emptyMap(),
                    Collections.<String, String>emptyMap(), Collections.<String>emptyList()).size(),
                    ((Spinner) create.findViewById(R.id.palo_selection)).getAdapter().getCount());
        } finally {
            // Removed in finally so the shared palos map is back as it was for later tests.
            ParseHelper.getPalos().remove(101);
        }
        // Next, previous and next again before step one's palos arrive.
        CreateLoopActivity create = (CreateLoopActivity) mOther.get();
        for (int id : new int[] {R.id.next, R.id.previous, R.id.next}) {
            create.findViewById(id).performClick();
            // Transactions run at once but idle does not, so queued answers arrive only after the
            // third click.
            create.getSupportFragmentManager().executePendingTransactions();
        }
        idle();
        // After idle, the patterns step shows all 43.
        assertEquals(43, patterns(create).getItemCount());
    }

    @Test
    public void patternsPlayAndSaveNothingBeforeTheyArriveAndTheSaveMayOutliveTheScreen() {
        CreateLoopActivity create = openCreate(false);
        create.findViewById(R.id.next).performClick();
        create.getSupportFragmentManager().executePendingTransactions(); // patterns not here yet
        create.findViewById(R.id.play_patterns).performClick();
        create.findViewById(R.id.save_rhythm).performClick();
        // Play and save pressed before the patterns arrive start nothing.
        assertFalse(PlayAudioThread.getInstance(create).isPlaying());
        idle();
        ViewGroup picked = (ViewGroup) create.findViewById(R.id.selected_patterns_container);
        assertEquals(0, picked.getChildCount());
        create.findViewById(R.id.play_patterns).performClick(); // none picked
        assertFalse(PlayAudioThread.getInstance(create).isPlaying());

        row(create.findViewById(R.id.loops_list), "Palmas bulerías").findViewById(R.id.loop_checkbox).performClick();
        create.findViewById(R.id.save_rhythm).performClick();
        mOther.pause().stop().destroy();
        // Set to null so endOther does not destroy the activity a second time.
        mOther = null;
        ShadowToast.reset();
        idle(); // the save answers after the screen has gone
        // The late save answer shows no toast once the screen has gone.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The one AudioLoop stored under that name. */
    static Map<String, Object> savedLoop(String name) {
        // Exact match on loopName with no other filters. The assertion requires exactly one
        // result.
        List<Map<String, Object>> loops = Backend.find("AudioLoop", null, Collections.<String, Object>singletonMap("loopName", name),
                Collections.<String, String>emptyMap(), Collections.<String>emptyList());
        assertEquals(1, loops.size());
        return loops.get(0);
    }

    static AudioPattern pattern(String name, int paloId) {
        AudioPattern p = new AudioPattern();
        p.setPatternName(name);
        p.setPaloId(paloId);
        // Every test pattern uses instrument 6; only the name and the palo vary.
        p.setInstrumentId(6);
        return p;
    }

    @Test
    public void pickingAPatternFiltersToItsPaloKeepingPatternsOfEveryPalo() {
        CreateLoopActivity create = openCreate(true);
        List<AudioPattern> list = Arrays.asList(pattern("a3", 3), pattern("b5", 5), pattern("c-1", -1),
                pattern("d3", 3), pattern("e3", 3));
        // e3 is marked checked before the adapter sees it, so filter leaves it out and 4 of the 5
        // are shown.
        list.get(4).put("checked", true);
        PatternsAdapter adapter = new PatternsAdapter(create, list);
        RecyclerView view = new RecyclerView(create);
        view.setLayoutManager(new LinearLayoutManager(create));
        view.setAdapter(adapter);
        adapter.filter();
        assertEquals(4, adapter.getItemCount());
        row(view, "a3").findViewById(R.id.loop_checkbox).performClick();
        // Picking a3 of palo 3 narrows the list to palo 3 and palo -1, leaving c-1 and d3 while b5
        // is hidden.
        assertEquals(2, adapter.getItemCount());
        assertNotNull(find(view, "c-1"));
        assertNotNull(find(view, "d3"));
        ViewGroup picked = (ViewGroup) create.findViewById(R.id.selected_patterns_container);
        picked.getChildAt(0).findViewById(R.id.loop_checkbox).performClick(); // drops the track
        assertEquals(0, picked.getChildCount());
        // Dropping the track from the picked list brings the shown count back to 3.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void setAudioPatternsGivesEveryTrackHalfVolume() {
        AudioLoop loop = new AudioLoop();
        loop.setAudioPatterns("Mi ritmo", 3, new ArrayList<>(Arrays.asList(pattern("a", 3), pattern("b", 3))));
        // Two patterns give two tracks, each at 0.5, which are also stored as the trackVolumes
        // list.
        assertEquals(0.5, loop.getTrackVolume(0), 0);
        assertEquals(0.5, loop.getTrackVolume(1), 0);
        assertEquals(Arrays.asList(0.5, 0.5), loop.getList("trackVolumes"));
        assertEquals("Mi ritmo", loop.getName());
        assertEquals(3, loop.getPaloId());
    }
}
