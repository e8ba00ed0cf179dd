/*
 * Robolectric tests drive the main activity's more-options panel and check what each entry shows
 * or starts. Most tests begin with openMore. They then click views through the static click and
 * text helpers of MainPanelsTest and read the newest dialog or the next started intent. The save
 * dialog's size label and the WAV test share one sizing rule: 4 bytes per frame of a compás, times
 * the number of compases, plus a 44-byte header. The statistics test sets static stat times and a
 * stored starting timestamp, and assertStats checks the same figures from two screens.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.Utilities;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.WavFileHelper;
import pro.pritevio.lairent.com.metronomoflamenco.login.LoginActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pro.pritevio.lairent.com.metronomoflamenco.MainPanelsTest.click;
import static pro.pritevio.lairent.com.metronomoflamenco.MainPanelsTest.palo;
import static pro.pritevio.lairent.com.metronomoflamenco.MainPanelsTest.text;
import static pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentSavePalo.humanReadableByteCount;

/** More options: the gated save and sort, WAV writing, About, language, log-in and statistics. */
public class MoreOptionsTest extends AppTest {

    /**
     * Starts the main activity and opens the more-options panel, which is where most tests here
     * begin.
     */
    MainActivity openMore() {
        MainActivity a = startMain();
        click(a, R.id.option_more);
        return a;
    }

    /**
     * Checks that the newest alert dialog carries the feature-not-available message, which is the
     * answer the gated actions give here. It then dismisses the dialog before the next step.
     */
    static void assertDenied(MainActivity a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.feature_not_available), shadowOf(d).getMessage().toString());
        d.dismiss();
    }

    // Clicks the view and tells what the web/app view it started shows.
    static String go(MainActivity a, int id) {
        click(a, id);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call reads
        // the intent of this click and not an earlier one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    /**
     * The save dialog fills in its fields and rejects bad compás counts. The gated buttons and the
     * alphabetical sort only show the denial and leave the order untouched.
     */
    @Test
    public void saveShowsTheLoopFileButSaveShareAndSortAnswerNotAvailable() {
        MainActivity a = openMore();
        click(a, R.id.share_audio_loop);
        Dialog save = ShadowDialog.getLatestDialog();
        JSONClasses.PaloItem palo = palo();
        JSONClasses.Palos clock = palo.clocks.get(palo.selectedAudio);
        // Bytes for one compás: the first pattern of the first track has one float per frame, and
        // each frame is written as two 16-bit channels, 4 bytes, as the WAV test below confirms.
        long bytes = AudioPalos.mPatternsArrayEven[clock.tracks[0].patternSequence[0]].length * 4;
        assertEquals(palo.name, text(save, R.id.palo_save));
        // The file name is the lowercased palo name, the default BPM and a 14-digit stamp, joined
        // by underscores.
        assertTrue(text(save, R.id.filename_save).matches(
                palo.name.toLowerCase() + "_" + clock.defaultBPM + "_\\d{14}\\.wav"));
        assertEquals(a.getExternalCacheDir().getAbsolutePath(), text(save, R.id.folder_save));
        // The size label counts one compás plus the 44-byte WAV header.
        assertEquals(humanReadableByteCount(bytes + 44, true), text(save, R.id.size_save));
        EditText compasses = (EditText) save.findViewById(R.id.compasses_save);
        // Each pair is the entered text and the text after Done. 3 stays, while empty, zero, an
        // overflowing number and a negative one all fall back to 1. The size is recomputed each
        // time, so 3 compases give 3 * bytes + 44.
        for (String[] c : new String[][]{{"3", "3"}, {"", "1"}, {"0", "1"}, {"99999999999", "1"}, {"-2", "1"}}) {
            compasses.setText(c[0]);
            compasses.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(c[1], compasses.getText().toString());
            assertEquals(humanReadableByteCount(Integer.parseInt(c[1]) * bytes + 44, true),
                    text(save, R.id.size_save));
        }
        click(save.findViewById(R.id.save_loop_button));
        assertDenied(a);
        click(save.findViewById(R.id.share_loop_button));
        assertDenied(a);
        save.dismiss();
        click(a, R.id.order_preference_text);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_alphabetical_order_textview));
        assertDenied(a);
        // The denied sort keeps order index 0, under which palo position 1 maps to palo 1.
        assertEquals(0, MainActivity.mPalosOrderIndex);
        assertEquals(1, MainActivity.getSelectedPalo(1));
    }

    /**
     * Blog, rate and the About links start VIEW intents, first to the apps' schemes and then, when
     * only the web addresses resolve, to the web.
     */
    @Test
    public void aboutShowsDemoStatusAndItsLinksBlogAndRateStartTheirIntents() {
        UserData.setNewUserData(new UserData(), false); // nobody has logged in
        MainActivity a = openMore();
        String pkg = a.getPackageName();
        assertEquals("http://flamenco-blog.example", go(a, R.id.blog_text));
        assertEquals("market://details?id=" + pkg, go(a, R.id.rate_textview));
        click(a, R.id.contact_us_textview);
        // The contact entry opens the About page, option 6, whose status reads demo mode for a
        // user with no log-in.
        assertEquals(6, MainActivity.mSelectedOption);
        assertEquals("demo mode", text(a, R.id.status));
        assertEquals("Version 701", text(a, R.id.version));
        assertEquals("http://sample.example", go(a, R.id.webpage_link));
        assertEquals("fb://profile/1000000000000001", go(a, R.id.facebook_link));
        assertEquals("twitter://user?screen_name=@samplehandle", go(a, R.id.twitter_link));
        click(a, R.id.email_link);
        // The email link starts a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto support@sample.example",
                mail.getScheme() + " " + mail.getData().getSchemeSpecificPart());
        // The subject carries the demo flag and the version number twice.
        assertEquals("Consulta desde la app -Android-DEMO-F-701(701)-", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Without the apps, the links and rating fall back to the web.
        String[] webs = {"http://www.facebook.com/samplepage", "https://twitter.com/#!/@samplehandle",
                "http://play.google.com/store/apps/details?id=" + pkg};
        for (String web : webs) {
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        }
        // With checkActivities on, Robolectric throws when an intent resolves to nothing. The app
        // schemes therefore fail, and only the three web intents registered above can start.
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals(webs[0], go(a, R.id.facebook_link));
        assertEquals(webs[1], go(a, R.id.twitter_link));
        // Reopens more options to reach the rate entry again after the About page.
        click(a, R.id.option_more);
        assertEquals(webs[2], go(a, R.id.rate_textview));
    }

    @Test
    public void languageFlagsSwitchTheStrings() {
        MainActivity a = openMore();
        click(a, R.id.english_flag);
        assertEquals("Save and share audio", text(a, R.id.share_audio_loop));
        click(a, R.id.french_flag);
        assertEquals("Statistiques", text(a, R.id.show_stats_text));
        click(a, R.id.spanish_flag);
        assertEquals("Estadísticas", text(a, R.id.show_stats_text));
    }

    @Test
    public void photoAndProfileLeadToLogInWhenLoggedOut() {
        MainActivity a = openMore();
        // With nobody logged in, both the profile entry and the photo entry start LoginActivity.
        for (int id : new int[]{R.id.view_profile_textview, R.id.change_landscape_photo}) {
            click(a, id);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Checks a statistics dialog: one row per palo, sorted by time played, each with its name in
     * capitals, its time and its clock thumbnail.
     */
    static void assertStats(Dialog d) {
        ViewGroup rows = (ViewGroup) d.findViewById(R.id.statistics_container);
        assertEquals(MainActivity.mPalos.size(), rows.getChildCount());
        // Expected top rows follow the times set in the test below: palo 7 with 3725 s (1h 02m
        // 05s), palo 5 with 65 s, palo 1 with 5 s, then palo 0 with 0 s.
        int[] palos = {7, 5, 1, 0};
        String[] times = {" 1hs 02m 05s", " 1m 05s", " 5s", " 0s"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(MainActivity.mPalos.get(palos[i]).name.toUpperCase(),
                    text(rows.getChildAt(i), R.id.palo_stats_text));
            assertEquals(times[i], text(rows.getChildAt(i), R.id.time_stats_text));
            ImageView thumb = (ImageView) rows.getChildAt(i).findViewById(R.id.stats_image);
            assertEquals(ParseHelper.getThumbClockResource(MainActivity.mPalos.get(palos[i]).paloId),
                    shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }
        // The total is 3725 + 65 + 5 = 3795 s. Per day it is 3795 / 3 = 1265 s, or 21m 05s, with
        // the 75 hours since the stored start counting as 3 days.
        assertEquals(" 1hs 03m 15s", text(d, R.id.total_stats_num));
        assertEquals("21m 05s/día", text(d, R.id.per_day_stats_num));
        d.dismiss();
    }

    /**
     * Stopping playback adds the seconds since start to the palo played, and the more-options
     * stats and the profile stats both show the same totals.
     */
    @Test
    public void secondsPlayedAreAddedOnStopAndShownFromMoreOptionsAndProfile() {
        MainActivity a = startMain();
        a.mViewPager.setCurrentItem(5); // palo 5 has one compás: the demo doesn't stop it
        idle();
        ListView list = (ListView) a.mSectionsPagerAdapter.getCurrentFragment().getView()
                .findViewById(R.id.clocks_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Moving the start time 65000 ms back makes the stop count 65 s for palo 5.
        a.mPlayingStartTime -= 65000;
        click(a.mStopAudio);
        MainActivity.mStatsItems.get(7).time = 3725L;
        MainActivity.mStatsItems.get(1).time = 5L;
        // The stats period starts 75 hours ago, and the per-day figure divides by it.
        a.getSharedPreferences(Utilities.SHARED_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(
                MainActivity.STATS_STARTING_TIMESTAMP, System.currentTimeMillis() - 75 * 3600000L).apply();

        click(a, R.id.option_more);
        click(a, R.id.show_stats_text);
        assertStats(ShadowDialog.getLatestDialog());

        // System.nanoTime keeps the address unique per run. With an email set, the profile entry
        // starts UserActivity instead of log-in.
        String email = "stats" + System.nanoTime() + "@example.es";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret");
        UserData.getInstance().setEmail(email);
        click(a, R.id.view_profile_textview);
        Intent profile = shadowOf(a).getNextStartedActivity();
        // Builds the profile activity from the started intent, since Robolectric only records it.
        UserActivity u = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
        idle();
        click(u, R.id.view_stats_textview);
        assertStats(ShadowDialog.getLatestDialog());
    }

    @Test
    public void byteCountsReadAsHumans() {
        // The flag picks SI units of 1000, or binary units of 1024 with an i in the unit.
        assertEquals("999 B", humanReadableByteCount(999, true));
        assertEquals("1.5 MB", humanReadableByteCount(1500000, true));
        assertEquals("1.0 KiB", humanReadableByteCount(1024, false));
        assertEquals("2.0 GiB", humanReadableByteCount(2L << 30, false));
    }

    /**
     * A 3-compás WAV written from palo 0 has a standard PCM header and a stereo data block of the
     * loop's length.
     */
    @Test
    public void wavFileHasAValidHeaderAndTheLoopLength() throws Exception {
        startMain();
        AudioPalos.loadPaloV2InThread(0);
        JSONClasses.Palos clock = PlayAudioThread.mPaloPlaying;
        // Three compases of 4-byte stereo frames.
        int data = AudioPalos.mPatternsArrayEven[clock.tracks[0].patternSequence[0]].length * 4 * 3;
        File file = File.createTempFile("loop", ".wav");
        WavFileHelper.copyWaveFile(AudioPalos.mPatternsArrayEven, clock, PlayAudioThread.mAudioTrackBufferSize,
                file.getPath(), 3);
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        // Expected header: RIFF with size 36 + data, a 16-byte fmt chunk for PCM (1), 2 channels,
        // 32000 Hz, 128000 bytes/s (32000 * 4), 4-byte frames of 16 bits, then the data size.
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                .putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                .putInt(32000).putInt(128000).putShort((short) 4).putShort((short) 16).put("data".getBytes())
                .putInt(data);
        assertArrayEquals(h.array(), Arrays.copyOf(bytes, 44));
        // Every frame of the data is the mixed sample on both channels.
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int sound = 0;
        for (int pos = 44; pos < 44 + data; pos += 4) {
            assertEquals(b.getShort(pos), b.getShort(pos + 2));
            // Counting nonzero frames rules out a loop of silence.
            sound += b.getShort(pos) != 0 ? 1 : 0;
        }
        assertTrue(sound > 0);
    }
}
