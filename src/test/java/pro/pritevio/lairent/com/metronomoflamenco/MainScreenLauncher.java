/*
 * Builds MainActivity through Robolectric's full setup, then reads the tile labels, the current
 * page title, the clocks of the selected palo and the BPM label and prints them. It then renders
 * the whole window into a bitmap with native graphics and saves it as a PNG file.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: launches MainActivity as Android would, prints what the main screen shows and
 * writes target/main-screen.png. Run it with the README's start command; the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLauncher {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.palos_selector);
        StringBuilder names = new StringBuilder();
        // Covers every child of the tile row, including the two that are not pages.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            names.append(((TextView) tiles.getChildAt(i).findViewById(R.id.text_palo)).getText()).append(' ');
        }
        System.out.println("Palos: " + names.toString().trim());
        System.out.println("Page " + activity.mSectionsPagerAdapter.getPageTitle(MainActivity.mPagerPosition) + ":");
        for (JSONClasses.Palos clock : MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks) {
            System.out.println("  clock " + clock.name + " (" + clock.clockFace.clockNumbers.length + " tempos)");
        }
        System.out.println("BPM: " + ((TextView) activity.findViewById(R.id.bpm_text)).getText());
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist for FileOutputStream to open it.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the stream even if compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
