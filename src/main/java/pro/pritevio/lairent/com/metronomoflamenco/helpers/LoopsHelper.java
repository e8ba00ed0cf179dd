/*
 * Builds Palos clock objects, either from pattern and track lists or by parsing an AudioLoop, and
 * finds PaloItem entries by id in the shared MainActivity.mPalos list. getPaloFromId relies on
 * getPaloPositionFromId, which scans linearly and returns -1 when nothing matches; getPaloFromId
 * turns that -1 into null.
 */
package pro.pritevio.lairent.com.metronomoflamenco.helpers;

import java.util.ArrayList;

import org.json.JSONException;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;

public class LoopsHelper {

    public static JSONClasses.Palos createNewClock(
            ArrayList<JSONParseClasses.AudioPattern> patterns,
            ArrayList<JSONClasses.Track> tracks,
            int BPM){
        JSONClasses.Palos newClock = new JSONClasses.Palos();
        // The clock name comes from the first pattern, so an empty patterns list throws
        // IndexOutOfBoundsException here.
        newClock.name = patterns.get(0).getPatternName();
        newClock.tracksGeneralGain = 1.0;
        newClock.defaultBPM = BPM;
        JSONClasses.Track[] newTracks = new JSONClasses.Track[tracks.size()];
        // Copies list order into the array; the array holds the same Track references as the list.
        for(int i=0;i<newTracks.length;i++)
            newTracks[i] = tracks.get(i);
        newClock.tracks = newTracks;
        return newClock;
    }

    public static JSONClasses.Palos createNewClock(JSONParseClasses.AudioLoop newLoop){
        JSONClasses.Palos newClock = null;
        try {
            newClock = ParseHelper.AudioLoopToClass(newLoop);
        } catch (JSONException e) {
            // On a parse failure the trace is printed and null is returned, so callers must check
            // for null.
            e.printStackTrace();
        }
        return newClock;
    }

    public static JSONClasses.PaloItem getPaloFromId(int paloId){
        int position = getPaloPositionFromId(paloId);
        return (position == -1)?null:MainActivity.mPalos.get(position);
    }

    public static int getPaloPositionFromId(int paloId){
        int i,position=-1;
        for(i=0;i<MainActivity.mPalos.size();i++){
            if(MainActivity.mPalos.get(i).paloId == paloId){
                // The break keeps the first match when several palos share an id.
                position =i;break;
            }
        }
        return position;
    }
}
