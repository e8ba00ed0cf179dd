package pro.pritevio.lairent.com.metronomoflamenco;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does and, after each test, ends it and signs out, so the app's
 * statics (audio thread, open option) start afresh in the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> mController;

    protected MainActivity startMain() {
        // setup() runs create, start, resume and visible, as a real launch does.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mController.get();
    }

    protected static void idle() {
        // Runs everything queued on the main looper, such as posted Runnables and fragment
        // transactions, so assertions see their result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void endApp() {
        if (mController != null) {
            // Only when the test started MainActivity.
            mController.pause().stop().destroy();
        }
        FirebaseAuth.getInstance().signOut();
        // The static selection outlives the activity, so it is reset by hand.
        MainActivity.mSelectedOption = -1;
    }
}
