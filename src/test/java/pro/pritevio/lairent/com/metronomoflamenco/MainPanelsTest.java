/*
 * Exercises MainActivity's option panels (palo list, clock types, speed trainer, BPM entry and
 * palo ordering) and checks that the pager, the tiles and MainActivity's static state stay in
 * step. Most state is static on MainActivity (mPalos, mStatsItems, mPagerPosition,
 * mPalosOrderIndex, mPalosSelectorOrder), so tests read and set it directly, and the restart test
 * clears it by hand. assertOnPage is the shared check: the pager item, mPagerPosition and the
 * highlighted tile must agree. Page p's tile is child p + 1 of palos_selector.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.LoopsHelper;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.Utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Palo list, types and tiles, the order of the palos and the state kept across a restart. */
public class MainPanelsTest extends AppTest {
    /**
     * Text colour of the highlighted tile; tests only compare against it.
     */
    static final int SELECTED = Color.parseColor("#ECF2FD");

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String text(Object root, int id) {
        // Accepts a Dialog, an Activity or a View as root; anything else is cast to View.
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id)
                : root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static JSONClasses.PaloItem palo() {
        // Indexes mPalos by getSelectedPalo() rather than by the pager position, which differ once
        // the palos are reordered.
        return MainActivity.mPalos.get(MainActivity.getSelectedPalo());
    }

    static View tile(MainActivity a, int page) {
        return ((ViewGroup) a.findViewById(R.id.palos_selector)).getChildAt(page + 1);
    }

    static void assertOnPage(MainActivity a, int page) {
        assertEquals(page, a.mViewPager.getCurrentItem());
        assertEquals(page, MainActivity.mPagerPosition);
        assertEquals(SELECTED, ((TextView) tile(a, page).findViewById(R.id.text_palo)).getCurrentTextColor());
        // Compares with page 1's tile, or page 0's when on page 0, so some other tile is always
        // checked as not highlighted.
        View other = tile(a, page == 0 ? 1 : 0).findViewById(R.id.text_palo);
        assertNotEquals(SELECTED, ((TextView) other).getCurrentTextColor());
    }

    @Test
    public void aPaloNameMovesThePagerAndTheTilesFollow() {
        MainActivity a = startMain();
        click(a, R.id.option_palos);
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.palos_options_name);
        assertEquals(a.mSectionsPagerAdapter.getCount(), rows.getChildCount());
        // One option row per page, each showing the page title in lower case.
        assertEquals(a.mSectionsPagerAdapter.getPageTitle(3).toString().toLowerCase(),
                ((TextView) rows.getChildAt(3)).getText().toString());
        click(rows.getChildAt(3));
        assertOnPage(a, 3);
        assertEquals(View.GONE, a.mFragmentOptionsContainer.getVisibility());
    }

    @Test
    public void aTileMovesThePager() {
        MainActivity a = startMain();
        click(tile(a, 4));
        assertOnPage(a, 4);
    }

    // Picks the second clock of the first palo (it has two) in the types panel.
    static JSONClasses.PaloItem pickSecondClock(MainActivity a) {
        click(a, R.id.option_types);
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.palos_options_name);
        // One row per clock of the current palo; row 1 is the second clock, so the palo needs at
        // least two.
        assertEquals(palo().clocks.size(), rows.getChildCount());
        click(rows.getChildAt(1));
        return palo();
    }

    @Test
    public void aTypeScrollsThePageToThatClock() {
        MainActivity a = startMain();
        JSONClasses.PaloItem palo = pickSecondClock(a);
        // Picking the second clock sets selectedAudio to 1, and the BPM label shows its defaultBPM
        // plus " BPM".
        assertEquals(1, palo.selectedAudio);
        assertEquals(palo.clocks.get(1).defaultBPM + " BPM", text(a, R.id.bpm_text));
        assertEquals(View.GONE, a.mFragmentOptionsContainer.getVisibility());
    }

    @Test
    public void aClearedSpeedTrainerFieldKeepsTheOldValues() {
        MainActivity a = startMain();
        click(a, R.id.option_speed_trainer);
        click(a, R.id.mode_enable);
        JSONClasses.Palos clock = MainActivity.getActualPalo();
        assertEquals(1, clock.STMode);
        // With start_bpm empty, leaving the panel keeps both old values, even though stop_bpm
        // holds a plausible 250.
        double from = clock.STCFrom, to = clock.STCTo;
        ((EditText) a.findViewById(R.id.start_bpm)).setText("");
        ((EditText) a.findViewById(R.id.stop_bpm)).setText("250");
        click(a, R.id.option_palos); // leaving the panel pushes its values
        assertEquals(from, clock.STCFrom, 0);
        assertEquals(to, clock.STCTo, 0);
    }

    @Test
    public void aClearedBpmFieldAnswersInvalidNumberToPlusMinusAndTapping() {
        MainActivity a = startMain();
        click(a, R.id.option_bpm);
        EditText bpm = (EditText) a.findViewById(R.id.textentrybpm);
        String invalid = a.getString(R.string.invalid_number);
        bpm.setText("");
        // Plus and minus on an empty field both answer invalid_number and leave the field empty.
        for (int id : new int[]{R.id.plusbuton, R.id.minusbuton}) {
            click(a, id);
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
            assertEquals("", bpm.getText().toString());
        }
        View tap = a.findViewById(R.id.tap_area);
        // Two taps 500 ms apart give 120, matching 60000 ms / 500 ms per beat.
        for (long t : new long[]{1000, 1500}) {
            tap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        assertEquals("120", bpm.getText().toString());
        bpm.setText("");
        ShadowToast.reset();
        // Toasts are cleared first so that only the toast raised after tapping ends counts; the
        // emptied field is then reported invalid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // tapping has finished
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
    }

    // Page titles, checked against the tiles.
    static ArrayList<String> titles(MainActivity a) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < a.mSectionsPagerAdapter.getCount(); i++) {
            titles.add(a.mSectionsPagerAdapter.getPageTitle(i).toString());
            // Each title upper-cased must equal its tile text, so the tiles follow every reorder.
            assertEquals(titles.get(i).toUpperCase(), text(tile(a, i), R.id.text_palo));
        }
        return titles;
    }

    // As DialogFragmentOrderPreference.setOrderPreference does behind the licence gate.
    static void order(MainActivity a, int orderIndex, String current) {
        // Remembers the palo on the current page; after re-sorting, it is looked up in
        // mPalosSelectorOrder and the pager moves there, so the same palo stays shown.
        int paloActual = MainActivity.mPalosSelectorOrder[MainActivity.mPagerPosition];
        MainActivity.setPalosOrder(orderIndex);
        a.mSectionsPagerAdapter.notifyDataSetChanged();
        a.createTabs(a);
        for (int i = 0; i < MainActivity.mPalosSelectorOrder.length; i++) {
            if (MainActivity.mPalosSelectorOrder[i] == paloActual) {
                a.mViewPager.setCurrentItem(i);
                break;
            }
        }
        idle();
        assertEquals(orderIndex, MainActivity.mPalosOrderIndex);
        assertEquals(current, palo().name);
        assertEquals(current, a.mSectionsPagerAdapter.getCurrentFragment().getName());
        assertOnPage(a, MainActivity.mPagerPosition);
    }

    @Test
    public void setPalosOrderSortsByTypeNameAndStatsKeepingThePalo() {
        MainActivity a = startMain();
        ArrayList<String> byType = titles(a);
        a.mViewPager.setCurrentItem(4);
        idle();
        MainActivity.mStatsItems.get(6).time = 30L;
        MainActivity.mStatsItems.get(2).time = 90L;
        MainActivity.mStatsItems.get(9).time = 30L;
        // Order 1 sorts by name ignoring case; order 2 sorts by stats; order 0 restores the type
        // order.
        order(a, 1, byType.get(4));
        ArrayList<String> sorted = new ArrayList<>(byType);
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, titles(a));
        order(a, 2, byType.get(4));
        ArrayList<String> byStats = titles(a);
        // Stats order: palo 2 (90) first, then 6 and 9 tied at 30 in type order, then the unplayed
        // 0, 1, 3 in type order.
        int[] first = {2, 6, 9, 0, 1, 3};
        for (int i = 0; i < first.length; i++) {
            assertEquals(byType.get(first[i]), byStats.get(i));
        }
        order(a, 0, byType.get(4));
        assertEquals(byType, titles(a));
    }

    @Test
    public void palosBpmPageOrderAndStatsAreKeptAcrossARestart() {
        MainActivity a = startMain();
        JSONClasses.PaloItem palo = pickSecondClock(a);
        // Seek-bar progress 7 means minBPM + 7; the listener is called directly with fromUser
        // true.
        int bpm = palo.clocks.get(1).minBPM + 7;
        shadowOf(a.mSeekBar).getOnSeekBarChangeListener().onProgressChanged(a.mSeekBar, 7, true);
        click(tile(a, 3));
        String name = palo().name;
        order(a, 2, name);
        MainActivity.mStatsItems.get(MainActivity.getSelectedPalo()).time = 42L;

        // Destroys the activity and clears the statics, so what the second startMain shows cannot
        // come from leftover fields.
        mController.pause().stop().destroy();
        MainActivity.mPalos = null;
        MainActivity.mStatsItems = null;
        MainActivity.mPagerPosition = 0;
        MainActivity.mPalosOrderIndex = 0;
        a = startMain();
        // Sorted by stats, the palo played most is now the first page.
        assertEquals(2, MainActivity.mPalosOrderIndex);
        assertOnPage(a, 0);
        assertEquals(name, palo().name);
        assertEquals(42L, (long) MainActivity.mStatsItems.get(MainActivity.getSelectedPalo()).time);
        // With the stats order, the first palo by type now sits on page 1, and it must have kept
        // its second clock and BPM.
        click(tile(a, 1));
        assertEquals(palo.name, palo().name);
        assertEquals(1, palo().selectedAudio);
        assertEquals(bpm + " BPM", text(a, R.id.bpm_text));
    }

    @Test
    public void selectedPosInStatsIsThePaloPlaceInTheStatsOrder() {
        startMain();
        // Stats order becomes 8 (20), 5 (10), then 0, 1, 2, 3...; so palo 5 is at 1, palo 3 at 5,
        // palo 8 at 0 and palo 0 at 2.
        MainActivity.mStatsItems.get(5).time = 10L;
        MainActivity.mStatsItems.get(8).time = 20L;
        for (int[] p : new int[][]{{5, 1}, {3, 5}, {8, 0}, {0, 2}}) {
            MainActivity.mPagerPosition = p[0];
            assertEquals(p[1], Utilities.getSelectedPosInStats());
        }
        // mPagerPosition is static, so it is reset for the tests that follow.
        MainActivity.mPagerPosition = 0;
    }

    @Test
    public void paloPositionFromIdFindsTheBundledPalo() {
        startMain();
        for (int i = 0; i < MainActivity.mPalos.size(); i++) {
            assertEquals(i, LoopsHelper.getPaloPositionFromId(MainActivity.mPalos.get(i).paloId));
        }
        // An unknown id gives -1 for the position and null for the palo.
        assertEquals(-1, LoopsHelper.getPaloPositionFromId(99));
        assertNull(LoopsHelper.getPaloFromId(99));
    }
}
