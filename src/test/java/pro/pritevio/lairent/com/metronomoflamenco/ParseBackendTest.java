/*
 * Tests run the parse package's queries, saves, pins and cloud calls the way the app's loop
 * screens and user data use them. Background callbacks fire on the main looper, so each call is
 * followed by idle before its results are read. loops rebuilds the app's loop query and runs
 * against both the backend and the local datastore. Objects only show up locally once they are
 * pinned.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses.AudioLoop;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses.AudioPattern;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseClock;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.LoopsHelper;
import pro.pritevio.lairent.com.metronomoflamenco.parse.FindCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.FunctionCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.GetCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseCloud;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseGeoPoint;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseQuery;

import static org.junit.Assert.*;

/** The parse package against the backend stand-in, as the app's callers use it. */
public class ParseBackendTest extends AppTest {

    /**
     * Runs the query in the background and drains the looper with idle, so the callback has filled
     * the list before it is returned.
     */
    private static <T> List<T> find(ParseQuery<T> query) {
        final List<T> found = new ArrayList<>();
        query.findInBackground(new FindCallback<T>() {
            @Override
            protected void done(List<T> list, ParseException e) {
                found.addAll(list);
            }
        });
        idle();
        return found;
    }

    /** The query of FragmentFlamencolabsLoops. */
    private static List<AudioLoop> loops(int paloId, boolean local) {
        // Production loops of one palo, most liked first, with the clock and pattern pointers
        // fetched in the same query.
        ParseQuery<AudioLoop> query = ParseQuery.getQuery("AudioLoop");
        if (local) {
            query.fromLocalDatastore();
        }
        query.orderByDescending("likesCount");
        query.include("clockPtr");
        query.include("patternsPtrs");
        query.whereEqualTo("paloId", paloId);
        query.whereEqualTo("production", true);
        return find(query);
    }

    @Test
    public void loopsQueryAnswersFromBackendThenFromPins() {
        startMain();
        ArrayList<AudioLoop> saved = new ArrayList<>();
        // Four loops of palo 77. The one with 20 likes is not in production and must be filtered
        // out, leaving 9, 5, 1 after sorting.
        for (int likes : new int[]{1, 9, 20, 5}) {
            AudioLoop loop = new AudioLoop();
            loop.put("paloId", 77);
            loop.put("production", likes != 20);
            loop.setLikesCount(likes);
            loop.setClockObject((ParseClock) ParseObject.createWithoutData(ParseClock.class, "clk00"));
            loop.put("patternsPtrs", Arrays.asList(ParseObject.createWithoutData(AudioPattern.class, "pat00a")));
            saved.add(loop);
        }
        ParseObject.saveAllInBackground(saved);
        // Saved objects are not in the local datastore until pinned, so the local query is empty.
        assertTrue(loops(77, true).isEmpty());
        // The backend pass comes first and pins its result at the end. The local pass then reads
        // those pins and must return the same three loops in the same order.
        for (boolean local : new boolean[]{false, true}) {
            List<AudioLoop> found = loops(77, local);
            assertEquals(3, found.size());
            int[] likes = {9, 5, 1};
            for (int i = 0; i < 3; i++) {
                assertEquals(likes[i], found.get(i).getLikesCount());
                // The clock pointer came back filled by include, so its 12 clock numbers are
                // readable.
                ParseClock clock = (ParseClock) found.get(i).getParseObject("clockPtr");
                assertEquals(12, clock.getClockNumbers().length);
                assertEquals(12, ParseHelper.getPatternsFromLoop(found.get(i)).get(0).getNumberOfTempos());
            }
            ParseObject.pinAllInBackground("audio_loops_local_storage", found);
        }
    }

    /**
     * A loop from the backend turns into a clock whose face, BPM, tracks and volumes come from the
     * loop. Loading that clock gives one non-silent buffer per track.
     */
    @Test
    public void backendLoopBecomesAClockThatLoads() {
        startMain();
        AudioLoop loop = null;
        for (AudioLoop l : loops(0, false)) {
            // Keeps the loop with id loop00a among palo 0's loops.
            loop = l.getObjectId().equals("loop00a") ? l : loop;
        }
        JSONClasses.Palos clock = LoopsHelper.createNewClock(loop);
        assertEquals("clk00", clock.clockFace.objectId);
        assertArrayEquals(new Integer[]{0, 3, 6, 8, 10}, clock.clockFace.clockAccents);
        assertEquals(220, clock.defaultBPM);
        List<AudioPattern> patterns = ParseHelper.getPatternsFromLoop(loop);
        // One track per pattern, in pattern order, named by the pattern's instrument.
        assertEquals(3, clock.tracks.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(patterns.get(i).getObjectId(), clock.tracks[i].patternSequenceIds[0]);
            assertEquals(ParseHelper.getInstruments().get(patterns.get(i).getInstrumentId()), clock.tracks[i].name);
        }
        assertEquals(0.8, clock.tracks[1].trackVolume, 0);

        AudioPalos.loadPaloV2InThread(clock);
        // Tempo frames at 32000 Hz and 220 BPM, halved, truncated and doubled to stay even: 32000
        // / 220 * 60 = 8727.27, half truncated is 4363, so 8726.
        int tempo = 2 * (int) (32000.0 / 220 * 60 / 2);
        assertEquals(tempo, AudioPalos.mTempoSize);
        assertEquals(3, AudioPalos.mPatternsArrayEven.length);
        for (float[] buffer : AudioPalos.mPatternsArrayEven) {
            // Each buffer holds 12 tempos, here 12 * 8726 = 104712 frames.
            assertEquals(12 * tempo, buffer.length);
            float sum = 0;
            for (float f : buffer) {
                sum += Math.abs(f);
            }
            assertTrue(sum > 0);
        }
    }

    /**
     * Liking then unliking through the likeLoop cloud function raises the count by one and brings
     * it back, and the user's loopLikes relation follows.
     */
    @Test
    public void likeLoopTwiceBringsLikesCountBack() {
        startMain();
        UserData user = new UserData();
        // Saving gives the user an objectId for the cloud call's userId.
        user.saveInBackground();
        AudioLoop loop = loops(13, false).get(0);
        final List<AudioLoop> answers = new ArrayList<>();
        for (boolean likeIt : new boolean[]{true, false}) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("userId", user.getObjectId());
            params.put("objectId", loop.getObjectId());
            params.put("likeIt", likeIt);
            ParseCloud.callFunctionInBackground("likeLoop", params, new FunctionCallback<AudioLoop>() {
                @Override
                protected void done(AudioLoop audioLoop, ParseException e) {
                    answers.add(audioLoop);
                }
            });
            idle();
            // The returned loop's count is the starting count plus 1 after the like, and the
            // starting count after the unlike.
            assertEquals(loop.getLikesCount() + (likeIt ? 1 : 0), answers.get(answers.size() - 1).getLikesCount());
            List<ParseObject> liked = find(user.getRelation("loopLikes").getQuery());
            assertEquals(likeIt ? 1 : 0, liked.size());
        }
    }

    /**
     * getFirst on the local datastore finds an object only while it is pinned, and reports
     * OBJECT_NOT_FOUND after unpin.
     */
    @Test
    public void getFirstFindsOnlyWhatIsPinned() throws Exception {
        startMain();
        ParseQuery<AudioPattern> query = ParseQuery.getQuery("AudioPattern");
        query.whereEqualTo("objectId", "patPinned");
        query.fromLocalDatastore();
        AudioPattern pattern = (AudioPattern) ParseObject.createWithoutData(AudioPattern.class, "patPinned");
        pattern.setNumberOfTempos(4);
        pattern.pinInBackground("pins");
        assertEquals(4, query.getFirst().getNumberOfTempos());
        pattern.unpin("pins");
        try {
            query.getFirst();
            fail();
        } catch (ParseException e) {
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
    }

    /**
     * A saved user is found by part of its username, and its name, location and aficiones come
     * back with it.
     */
    @Test
    public void savedUserDataIsFoundByItsFields() {
        startMain();
        UserData user = new UserData();
        user.setUsername("found.again@mail.example");
        user.setName("Paco");
        user.setGeoLocation(new ParseGeoPoint(37.4, -6.0));
        user.addAficion("cante");
        user.saveInBackground();
        ParseQuery<UserData> query = new ParseQuery<>("_User");
        // whereContains matches a substring, here the username's local part and the @.
        query.whereContains("username", "found.again@");
        final List<UserData> found = new ArrayList<>();
        query.getFirstInBackground(new GetCallback<UserData>() {
            @Override
            protected void done(UserData obj, ParseException e) {
                found.add(obj);
            }
        });
        idle();
        UserData again = found.get(0);
        assertEquals(user.getObjectId(), again.getObjectId());
        assertEquals("Paco", again.getName());
        assertEquals(-6.0, again.getGeoLocation().getLongitude(), 0);
        assertEquals(Arrays.asList("cante"), again.getAficion());
    }
}
