/*
 * Checks MainActivity's start-up against the bundled palos.bak.json asset, and that a clock view
 * with a 16-number face and no accents can draw.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;

import static org.junit.Assert.assertEquals;

public class MainActivityStartTest extends AppTest {

    @Test
    public void everyBundledPaloHasItsPageAndTileInOrder() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("palos.bak.json");
        // The "\\A" delimiter makes the whole stream one token, so the file is read in one piece.
        JSONArray palos = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());

        MainActivity activity = startMain();

        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.palos_selector);
        assertEquals(palos.length(), activity.mSectionsPagerAdapter.getCount());
        // The tile row has two children besides the pages, so page i's tile is child i + 1.
        assertEquals(palos.length() + 2, tiles.getChildCount());
        for (int i = 0; i < palos.length(); i++) {
            // Each page title is the palo name looked up by paloId, and its tile shows that name
            // in upper case.
            String name = ParseHelper.getPalos().get(palos.getJSONObject(i).getInt("paloId"));
            assertEquals(name, activity.mSectionsPagerAdapter.getPageTitle(i));
            TextView tile = (TextView) tiles.getChildAt(i + 1).findViewById(R.id.text_palo);
            assertEquals(name.toUpperCase(), tile.getText().toString());
        }
        assertEquals(0, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void aClockWithoutAccentsAndSixteenNumbersDraws() {
        DrawNumbersView view = new DrawNumbersView(startMain());
        JSONClasses.Palos clock = new JSONClasses.Palos();
        clock.clockFace = new JSONClasses.ClockFace();
        clock.clockFace.clockNumbers = new String[16];
        for (int i = 0; i < 16; i++) clock.clockFace.clockNumbers[i] = "" + (i + 1);
        view.setAccents(clock);
        view.readyToDrawNumbers();
        view.mSelectedNumber = 13;
        // Passes as long as drawing with number 13 selected throws nothing.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
