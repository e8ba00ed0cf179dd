/*
 * Tests play a clock from the main screen and compare the UI, the demo limit, the tempo panels and
 * the mixer with the samples written to the shadow AudioTrack. start registers mListener, which
 * copies each written buffer into mOut. Once mOut passes mHoldAt frames, the listener releases
 * mHeld and blocks the audio thread on mGo. Tests set a hold, wait for it with held, change
 * something, then call go with the next hold, or -1 to run freely. mix, peak and limit rebuild the
 * expected samples from AudioPalos state, and release unblocks and stops the player after each
 * test.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playing a clock from the main screen; the written-data listener can hold playback at a frame. */
public class PlayTest extends AppTest {
    /**
     * All bytes written to shadow AudioTracks, as interleaved 16-bit left and right samples, 4
     * bytes per frame.
     */
    final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    /**
     * Frame count at which the listener holds the audio thread once; values of 0 or less never
     * hold. It is volatile because the test thread sets it and the audio thread reads it.
     */
    volatile int mHoldAt = -1;
    /**
     * The audio thread releases mHeld when it stops at a hold, and the test releases mGo to let it
     * go on.
     */
    final Semaphore mHeld = new Semaphore(0), mGo = new Semaphore(0);
    final ShadowAudioTrack.OnAudioDataWrittenListener mListener = (t, b, f) -> {
        mOut.write(b, 0, b.length);
        if (mHoldAt > 0 && mOut.size() >= mHoldAt * 4) {
            // Cleared before blocking so the same hold is not taken twice; go sets the next one.
            mHoldAt = -1;
            mHeld.release();
            mGo.acquireUninterruptibly();
        }
    };
    MainActivity mA;
    PlayAudioThread mP;

    void start(int page) {
        mA = startMain();
        mA.mViewPager.setCurrentItem(page);
        idle();
        mP = PlayAudioThread.getInstance(mA);
        // Removed again in release.
        ShadowAudioTrack.addAudioDataListener(mListener);
    }

    ListView list() {
        return (ListView) mA.mSectionsPagerAdapter.getCurrentFragment().getView().findViewById(R.id.clocks_listview);
    }

    View clock(int id) {
        return list().getChildAt(0).findViewById(id);
    }

    void click(int id) {
        mA.findViewById(id).performClick();
        idle();
    }

    /**
     * Sends one event with down time now and event time now + dt. dt is the elapsed time that
     * gesture code sees, such as the tap-tempo intervals below.
     */
    static void touch(View v, int x, int y, long dt, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, y, 0));
    }

    /** Taps the clock shown (its list's gesture clicks it); playback is held at frame `hold`. */
    void tapClock(int hold) throws Exception {
        // Set before the touch so the hold is in place before the first buffer is written.
        mHoldAt = hold;
        touch(list(), 5, 5, 0, MotionEvent.ACTION_DOWN);
        touch(list(), 5, 5, 10, MotionEvent.ACTION_UP);
        idle();
        if (hold > 0) held();
    }

    static void drag(View v, float fraction) {
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            touch(v, (int) (v.getWidth() * fraction), 5, 0, a);
        idle();
    }

    void held() throws Exception {
        // Fails if the audio thread doesn't reach the hold within 10 s.
        assertTrue(mHeld.tryAcquire(10, TimeUnit.SECONDS));
    }

    void go(int next) throws Exception {
        // The next hold is set before releasing, so the resumed thread sees it; -1 lets it run to
        // the end.
        mHoldAt = next;
        mGo.release();
        if (next > 0) held();
    }

    static void until(BooleanSupplier done) throws Exception {
        // Polls up to 1000 times, 10 ms apart, running the main looper each time so posted UI
        // updates land, then asserts the condition.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void waitEnd() throws Exception {
        // Waits up to 20 s for the audio thread to end, then runs the UI work it posted on
        // finishing.
        mP.mThread.join(20000);
        idle();
    }

    short[] written() {
        byte[] b = mOut.toByteArray();
        short[] s = new short[b.length / 2];
        // Even indexes are left samples and odd ones right, so frame i's left sample is s[2 * i].
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /** fillAudioBuffer's sum for frame i of the playing clock's first compás, before the limiter. */
    static double mix(int i, double g, int factor) {
        // Each track adds its first pattern's sample times notMute, volume and general gain g. i
        // wraps at the pattern length, and factor is the gain boost.
        double s = 0;
        for (JSONClasses.Track t : AudioPalos.mTracks) {
            float[] p = AudioPalos.mPatternsArrayEven[t.patternSequence[0]];
            s += t.notMute * t.trackVolume * g * p[i % p.length];
        }
        return s * factor;
    }

    static double peak(int from, int to, double g, int factor) {
        double max = 0;
        // Largest absolute mix over frames [from, to).
        for (int i = from; i < to; i++) max = Math.max(max, Math.abs(mix(i, g, factor)));
        return max;
    }

    /** The tanh limiter (another tanh in a JIT may give 1 less). */
    static short limit(double s) {
        // Soft-clips below 32766: s = 0 gives 0, s = 32766 gives about 24954, and large s approach
        // 32766.
        return (short) (32766.0 * Math.tanh(s / 32766.0));
    }

    /** Compás 0 and 1 of a ramp take c0 and c1 frames; the seek bar shows `progress` in compás 1. */
    void playRamp(int c0, int c1, int progress) throws Exception {
        // Holds at 256 frames so the first compás's even buffer length can be checked early.
        tapClock(256);
        assertEquals(c0, AudioPalos.mBufferSizeEven);
        until(() -> AudioPalos.mBufferSizeOdd == c1);
        // Runs 2048 frames into compás 1 and holds there while the seek bar catches up.
        go(c0 + 2048);
        until(() -> mA.mSeekBar.getProgress() == progress);
        go(-1);
        waitEnd();
        // The two compases make 24 tempos, the demo's limit, so playback ends there.
        assertWritten(c0 + c1);
    }

    void assertWritten(int frames) {
        int n = written().length / 2;
        // Allows up to 255 extra frames for a write that ends past the exact count.
        assertTrue(n >= frames && n < frames + 256);
    }

    @After
    public void release() throws Exception {
        // Releases plenty of permits so an audio thread blocked in the listener can go on and be
        // stopped.
        mGo.release(100);
        if (mP != null && mP.mThread != null) {
            mP.stopPlaying();
            mP.mThread.join(20000);
        }
        // Keeps later tests from feeding this listener.
        ShadowAudioTrack.removeAudioDataListener(mListener);
    }

    /**
     * Playing covers the screen and hides the play button. Pause keeps the playback head still
     * while isPlaying stays true. Tapping the cover resumes, and stop ends without a dialog.
     */
    @Test
    public void tapPlaysPauseHoldsCoverResumesStopStops() throws Exception {
        start(0);
        // Frames per tempo at 32000 Hz, kept even: 2 * int(16000 * 60 / bpm), so 200 BPM gives
        // 9600.
        int tempo = 2 * (int) (16000.0 * 60 / MainActivity.getActualPalo().defaultBPM);
        // Holds 5.5 tempos in.
        tapClock(tempo * 11 / 2);
        assertEquals(View.VISIBLE, mA.coverWhilePlaying.getVisibility());
        assertEquals(View.GONE, clock(R.id.play_button).getVisibility());
        short[] w = written();
        // The first 256 left samples equal the limited mix at gain 1 with no boost, within 1.
        for (int i = 0; i < 256; i++) assertEquals(limit(mix(i, 1, 1)), w[2 * i], 1);
        mA.mPauseAudio.performClick();
        assertEquals(View.VISIBLE, clock(R.id.play_button).getVisibility());
        int head = mP.mAudioTrackCajon.getPlaybackHeadPosition();
        go(-1);
        DrawNumbersView numbers = (DrawNumbersView) clock(R.id.numbers_view);
        until(() -> numbers.mSelectedNumber == 5);
        assertEquals(head, mP.mAudioTrackCajon.getPlaybackHeadPosition());
        assertTrue(mP.isPlaying());

        // The next hold is at 8 tempos, taken after the cover click resumes playback.
        mHoldAt = tempo * 8;
        mA.coverWhilePlaying.performClick();
        assertEquals(View.VISIBLE, mA.mPauseAudio.getVisibility());
        held();
        mA.mStopAudio.performClick();
        go(-1);
        waitEnd();
        assertEquals(View.GONE, mA.coverWhilePlaying.getVisibility());
        assertEquals(View.VISIBLE, clock(R.id.play_button).getVisibility());
        // Stopping before the demo limit shows no demo dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * In demo mode page 0 stops itself after 24 tempos, after showing the Compás and Remate toasts
     * and then the demo dialog.
     */
    @Test
    public void demoStopsAfter24TemposWithLabelsAndDialog() throws Exception {
        start(0);
        touch(list(), 50, 600, 0, MotionEvent.ACTION_DOWN);
        touch(list(), 50, 400, 10, MotionEvent.ACTION_MOVE);
        touch(list(), 50, 200, 20, MotionEvent.ACTION_UP);
        idle();
        tapClock(-1);
        waitEnd();
        assertWritten(24 * AudioPalos.mTempoSize);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Compás") && ShadowToast.showedToast("Remate"));
        assertEquals(mA.getString(R.string.demo_mode_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.GONE, mA.coverWhilePlaying.getVisibility());
    }

    /**
     * Page 5, and page 9 once a user is signed in, keep playing past the 24-tempo limit until the
     * cover is tapped, with no demo dialog.
     */
    @Test
    public void demoLimitSparesPalo5AndPalo9LoggedIn() throws Exception {
        String mail = UserData.getInstance().getEmail();
        for (int page : new int[]{5, 9}) {
            if (page == 9) {
                UserData.getInstance().setEmail("demo4@x.es");
                FirebaseAuth.getInstance().createUserWithEmailAndPassword("demo4@x.es", "pw");
                FirebaseAuth.getInstance().signInWithEmailAndPassword("demo4@x.es", "pw");
            }
            start(page);
            tapClock(-1);
            // 24 tempos plus 512 frames, at 4 bytes per frame.
            int bytes = 4 * (24 * AudioPalos.mTempoSize + 512);
            until(() -> mOut.size() > bytes);
            assertTrue(mP.isPlaying());
            mA.coverWhilePlaying.performClick();
            waitEnd();
            assertEquals(View.GONE, mA.coverWhilePlaying.getVisibility());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Ends this activity and clears the controller so start builds a fresh one for the
            // next page, and mOut is emptied for it.
            endApp();
            mController = null;
            mOut.reset();
        }
        // Restores the shared user's email for other tests.
        UserData.getInstance().setEmail(mail);
    }

    @Test
    public void seekBarDragSetsTheTempoThePlayUses() throws Exception {
        start(0);
        JSONClasses.Palos palo = MainActivity.getActualPalo();
        // A quarter of the bar sets the palo's default BPM, with progress equal to BPM minus
        // minBPM.
        drag(mA.mSeekBar, 0.25f);
        int bpm = palo.defaultBPM;
        assertTrue(bpm < 200);
        assertEquals(bpm, mA.mSeekBar.getProgress() + palo.minBPM);
        tapClock(256);
        // Tempo frames at 32000 Hz for that BPM, within 2 to allow for the even rounding.
        assertEquals(32000 * 60.0 / bpm, AudioPalos.mTempoSize, 2);
    }

    @Test
    public void bpmPanelRangeBadTextTapTempoAndOk() throws Exception {
        start(0);
        JSONClasses.Palos palo = MainActivity.getActualPalo();
        click(R.id.option_bpm);
        EditText text = (EditText) mA.findViewById(R.id.textentrybpm);
        text.setText("" + palo.maxBPM);
        // At maxBPM, plus stays there and minus steps down by one.
        click(R.id.plusbuton);
        assertEquals("" + palo.maxBPM, text.getText().toString());
        click(R.id.minusbuton);
        assertEquals("" + (palo.maxBPM - 1), text.getText().toString());
        text.setText("abc");
        click(R.id.textentryok);
        assertEquals(mA.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());

        View tapArea = mA.findViewById(R.id.tap_area);
        // Taps 500 ms apart read 120 BPM (60000 / 500).
        for (int t : new int[]{0, 500, 1000}) touch(tapArea, 5, 5, t, MotionEvent.ACTION_DOWN);
        assertEquals("120", text.getText().toString());
        touch(tapArea, 5, 5, 2000, MotionEvent.ACTION_DOWN);
        assertEquals("100", text.getText().toString());
        // The result toast is posted 1800 ms after the last tap, so at 1799 ms the latest toast is
        // still the invalid-number one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1799));
        assertEquals(mA.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(mA.getString(R.string.tempo_calculated) + " = 100", ShadowToast.getTextOfLatestToast());
        // After a 7 s gap a new count starts, and taps 400 ms apart read 150 BPM.
        touch(tapArea, 5, 5, 9000, MotionEvent.ACTION_DOWN);
        touch(tapArea, 5, 5, 9400, MotionEvent.ACTION_DOWN);
        assertEquals("150", text.getText().toString());

        // OK with 230 sets the default BPM, moves the seek bar to 230 - minBPM and closes the
        // panel.
        text.setText("230");
        click(R.id.textentryok);
        assertEquals(230, palo.defaultBPM);
        assertEquals(230 - palo.minBPM, mA.mSeekBar.getProgress());
        assertEquals(View.GONE, mA.mFragmentOptionsContainer.getVisibility());
    }

    @Test
    public void speedTrainerPanelSetsStepwiseAndPlayRamps() throws Exception {
        start(0);
        JSONClasses.Palos palo = MainActivity.getActualPalo();
        click(R.id.option_speed_trainer);
        click(R.id.mode_enable);
        // Enabling selects mode 1, and spinner item 1 selects mode 2, the stepwise ramp below.
        assertEquals(1, palo.STMode);
        ((Spinner) mA.findViewById(R.id.mode_selection)).setSelection(1);
        idle();
        assertEquals(2, palo.STMode);
        int[] ids = {R.id.start_bpm_2, R.id.stop_bpm_2, R.id.step, R.id.every_bars};
        String[] values = {"200", "230", "10", "1"};
        // Start at 200, stop at 230, and go up 10 BPM every bar.
        for (int i = 0; i < 4; i++) ((EditText) mA.findViewById(ids[i])).setText(values[i]);
        click(R.id.option_speed_trainer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, mA.mFragmentOptionsContainer.getVisibility());
        // Progress 40 for 200 BPM and secondary progress 70 for 230 BPM, both offset by this
        // palo's minBPM of 160.
        assertEquals(40, mA.mSeekBar.getProgress());
        assertEquals(70, mA.mSeekBar.getSecondaryProgress());

        // Compás 0 at 200 BPM is 12 tempos of 9600 frames, and compás 1 is at 210 BPM. While
        // compás 1 plays, the bar shows 210 - 160 = 50.
        playRamp(12 * 2 * 4800, 12 * 2 * (int) (16000.0 * 60 / 210), 50);
    }

    @Test
    public void continuousTrainerRampsAndSeekBarFollows() throws Exception {
        start(0);
        MainActivity.getActualPalo().STMode = 1;
        AudioPalos.setNewSpeedTrainerContinuousMode(mA, 200, 260, 4);
        // BPM squared grows linearly over 4 compases from 200 to 260, with 27600 = 260² - 200².
        // After one compás the BPM is sqrt(46900) ≈ 216.6, and after two it is sqrt(53800) ≈
        // 231.9.
        double b1 = Math.sqrt(40000 + 27600 / 4.0), b2 = Math.sqrt(40000 + 27600 / 2.0);
        // Each compás lasts 12 tempos at the mean of its start and end BPM, so compás 0 runs at
        // (200 + 216.6) / 2 ≈ 208.3.
        playRamp((int) (32000 * 60.0 * 12 / ((200 + b1) / 2)), (int) (32000 * 60.0 * 12 / ((b1 + b2) / 2)), 57);
        // compás 1 was highlighted on the clock's own numbers
        assertTrue(((DrawNumbersView) clock(R.id.numbers_view)).mSelectedNumber < 12);
    }

    /**
     * Mixer changes made while playback is held are heard in every frame after the first 256.
     * Overflow lights the red LED and fills the level bar.
     */
    @Test
    public void mixerChangesWhatIsWritten() throws Exception {
        start(0);
        tapClock(256);
        click(R.id.option_mixer);
        JSONClasses.Palos palo = PlayAudioThread.mPaloPlaying;
        click(R.id.gain_checkbox);
        drag(mA.mGainIndicator, 0.3f);
        // The manual general gain is the bar's progress plus 1.
        assertEquals(mA.mGainIndicator.getProgress() + 1, palo.tracksGeneralGain, 0);
        ViewGroup rows = (ViewGroup) mA.findViewById(R.id.channels_container);
        rows.getChildAt(0).findViewById(R.id.mute_checkbox).performClick();
        assertEquals(0, palo.tracks[0].notMute);
        SeekBar volume = (SeekBar) rows.getChildAt(1).findViewById(R.id.audio_seekbar);
        drag(volume, 0.5f);
        // Track volume is exp(-4 * (1 - p / 100)): 100 gives 1 and 50 gives e^-2 ≈ 0.135.
        assertEquals(Math.exp(-(1 - volume.getProgress() / 100.0) * 4), palo.tracks[1].trackVolume, 1e-9);
        // The boost button steps through 2, 4, 8, 16, then back to 1. Its arc sweeps 90° per
        // doubling: 0° at 1 and 360° at 16.
        for (int f : new int[]{2, 4, 8, 16, 1, 2}) {
            click(R.id.gain_boost_button);
            assertEquals(f, mP.simpleGainFactor);
            ArcShape arc = (ArcShape) ((ShapeDrawable) mA.findViewById(R.id.gain_boost).getBackground()).getShape();
            assertEquals(90 * Math.log(f) / Math.log(2), arc.getSweepAngle(), 1e-3);
        }
        double g = palo.tracksGeneralGain;

        int b = 1;
        while (peak(b * 256, b * 256 + 256, g, 2) <= 32767) b++;
        go(b * 256 + 256);
        idle();
        assertEquals(R.drawable.gain_led_red, shadowOf(mA.mOverflowLed.getDrawable()).getCreatedFromResId());
        // The level bar shows that block's peak as a percentage of 32767, capped at 100.
        int level = (int) ((int) peak(b * 256, b * 256 + 256, g, 2) / 32767.0 * 100);
        assertEquals(Math.min(100, level), mA.mVolumeIndicator.getProgress());
        go(-1);
        waitEnd();
        short[] w = written();
        // From frame 256 on, every left sample is the limited mix with the new gain, boost 2, mute
        // and volume.
        for (int i = 256; i < w.length / 2; i++) assertEquals(limit(mix(i, g, 2)), w[2 * i], 1);
        // After the end the LED is green again and the level is 0.
        assertEquals(R.drawable.gain_led_green, shadowOf(mA.mOverflowLed.getDrawable()).getCreatedFromResId());
        assertEquals(0, mA.mVolumeIndicator.getProgress());
    }

    /**
     * Automatic gain sets the general gain so the peak lands at 32767. It redoes this on each
     * mixer change and shows the result on the gain bar.
     */
    @Test
    public void automaticGainPeaksAt32767OnTheGainBar() throws Exception {
        start(0);
        MainActivity.getActualPalo().tracksGeneralGain = 4; // the first buffer overflows
        tapClock(256);
        JSONClasses.Palos palo = PlayAudioThread.mPaloPlaying;
        // The gain is derived from the first 256 frames at unit gain.
        assertEquals(32767 / peak(0, 256, 1, 1), palo.tracksGeneralGain, 1e-9);
        click(R.id.option_mixer);
        ViewGroup rows = (ViewGroup) mA.findViewById(R.id.channels_container);
        int length = AudioPalos.mPatternsArrayEven[0].length;
        for (int t = 0; t < 3; t++) {
            if (t < 2) rows.getChildAt(t).findViewById(R.id.mute_checkbox).performClick();
            else drag(rows.getChildAt(2).findViewById(R.id.audio_seekbar), 0.5f);
            // After each change the gain is recomputed over the whole pattern, so a peak of 8000
            // would give 32767 / 8000 ≈ 4.1.
            double g = 32767 / peak(0, length, 1, 1);
            until(() -> Math.abs(palo.tracksGeneralGain - g) < 1e-9);
        }
        // The gain bar shows the gain minus 1, truncated.
        int bar = (int) (palo.tracksGeneralGain - 1);
        assertTrue(bar > 0);
        until(() -> mA.mGainIndicator.getProgress() == bar);
        double kept = palo.tracksGeneralGain;
        rows.getChildAt(2).findViewById(R.id.mute_checkbox).performClick(); // every track muted
        // With every track muted the peak is 0, and the gain stays as it was.
        PlayAudioThread.calculateAGCNoThread(mA);
        assertEquals(kept, palo.tracksGeneralGain, 0);
    }

    /**
     * stopPlaying with a listener ends a paused player once its thread is released, and then calls
     * the listener.
     */
    @Test
    public void stopWithAListenerWhilePausedEndsAndTellsIt() throws Exception {
        start(0);
        tapClock(256);
        mP.pauseAudio();
        boolean[] told = {false};
        mP.stopPlaying(demo -> told[0] = true);
        // The thread is still blocked in the data listener at the 256-frame hold, so it is
        // released first.
        go(-1);
        mP.mThread.join(5000);
        idle();
        assertFalse(mP.mThread.isAlive());
        assertTrue(told[0]);
    }
}
