/*
 * Loads rhythm data (clock faces, audio patterns and audio loops) from bundled JSON assets or from
 * fetched ParseObject records into three shared static maps, and converts between those records,
 * org.json arrays and plain Java arrays. Clock faces and patterns must be loaded before loops,
 * because each loop parsed from JSON looks up its clock face by id and names every track after the
 * instrument of its first pattern. putAudioLoopInClass then groups the loaded loops into palo
 * items in the order given by palos.bak.json. Other methods build ParseObject records from
 * in-memory records and hand them off for saving, and fixed tables map instrument, palo and
 * clock-image ids to names and thumbnail drawables.
 */
package pro.pritevio.lairent.com.metronomoflamenco.firebase;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;

public class ParseHelper {

    public static final String AUDIO_LOOPS_LOCAL_STORAGE = "audio_loops_local_storage";
    public static final String AUDIO_PATTERNS_LOCAL_STORAGE = "audio_patterns_local_storage";

    /**
     * Pattern records keyed by objectId. They are filled from AudioPattern.json or from a loop's
     * pattern pointers, and read when tracks are named after their first pattern's instrument.
     */
    public static HashMap<String,JSONClasses.AudioInPattern> mAudioPatternsHashMap = new HashMap<>();
    /**
     * Loop records keyed by objectId, filled by readAndParseAudioLoops and read by
     * putAudioLoopInClass.
     */
    public static HashMap<String,JSONClasses.Palos> mAudioLoopsHashMap = new HashMap<>();
    /**
     * Clock faces keyed by objectId, filled by readAndParseClocks. This map must be populated
     * before loops are parsed from JSON, or their clockFace stays null.
     */
    public static HashMap<String,JSONClasses.ClockFace> mClockFacesHaskMap = new HashMap<>();

    /**
     * Intensity codes read by getTempoIntensities: OFF maps to -1 (silent), HALF to 3 and FULL to
     * 0.
     */
    public static final int OFF = 0;
    public static final int HALF = 4;
    public static final int FULL = 8;


    /**
     * Converts a fetched pattern object into a record and stores it, replacing any record already
     * held under the same objectId, unlike the JSON overload. The instrument id is resolved
     * through getInstruments, so an id outside 0 to 10 leaves instrumentName null.
     */
    public static JSONClasses.AudioInPattern addPatternToHashMap(JSONParseClasses.AudioPattern pattern){
        String objectId = pattern.getObjectId();
        JSONClasses.AudioInPattern patternInPattern = new JSONClasses.AudioInPattern();
        patternInPattern.objectId = objectId;
        patternInPattern.name = pattern.getPatternName();
        patternInPattern.numberOfTempos = pattern.getNumberOfTempos();
        patternInPattern.instrumentName = getInstruments().get(pattern.getInt("instrumentId"));
        patternInPattern.tempoHits = pattern.getTempoHits();
        patternInPattern.tempoIntensities = pattern.getTempoIntensities();
        patternInPattern.tempoInstrument = pattern.getTempoInstruments();
        mAudioPatternsHashMap.put(objectId,patternInPattern);
        return patternInPattern;
    }

    /**
     * Adds a pattern parsed from JSON only when its objectId is new, so the first record for an id
     * wins. A missing or mistyped field throws JSONException, which is caught here. That record is
     * then skipped, and nothing partial is stored because the put comes last.
     */
    public static  void addPatternToHashMap(JSONObject pattern){
        try {

            String objectId = pattern.getString("objectId");
           if(!mAudioPatternsHashMap.containsKey(objectId)) {
               JSONClasses.AudioInPattern patternInPattern = new JSONClasses.AudioInPattern();
               patternInPattern.objectId = objectId;
               patternInPattern.name = pattern.getString("patternName");
               patternInPattern.numberOfTempos = pattern.getInt("numberOfTempos");
               patternInPattern.instrumentName = getInstruments().get(pattern.getInt("instrumentId"));
               patternInPattern.tempoHits = convertJSONArray2Double(pattern.getJSONArray("tempoHits"));
               patternInPattern.tempoIntensities = convertJSONArray2Double(pattern.getJSONArray("tempoIntensities"));
               patternInPattern.tempoInstrument = convertJSONArray2Int(pattern.getJSONArray("tempoInstruments"));

               mAudioPatternsHashMap.put(objectId, patternInPattern);
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole asset into one string, joining lines without separators, which JSON parsing
     * tolerates, then registers every array element. A JSON error inside one element is handled by
     * addPatternToHashMap. An unparseable file or a non-object element ends the loop, keeping what
     * was already added.
     */
    public static void readAndParseAudioPatterns(Resources res){
        AssetManager am = res.getAssets();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(am.open("AudioPattern.json")))) {
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null)
                total.append(line);
            JSONArray jsonArray = new JSONArray (total.toString());
            for(int i = 0; i < jsonArray.length(); i++) {
                addPatternToHashMap(jsonArray.getJSONObject(i));
            }
        }catch (IOException e1){
            e1.printStackTrace();
        }catch (JSONException e1){
            e1.printStackTrace();
        }
    }

    /**
     * Shape of one palos.bak.json entry as filled by Gson: a palo id and the objectIds of the
     * loops that belong to it, in display order.
     */
    class PalosStructure{
        int paloId;
        String[] audioLoops;
    }

    /**
     * Returns null if the asset cannot be opened or read, since the IOException is only printed.
     */
    public static ArrayList<PalosStructure> getPalosStructure(Resources res){
        ArrayList<PalosStructure> palosStructure = null;
        AssetManager am = res.getAssets();
        try (Reader reader = new InputStreamReader(am.open("palos.bak.json"))) {
            Gson gson = new GsonBuilder().create();
            palosStructure= gson.fromJson(reader, new TypeToken<ArrayList<PalosStructure>>() {
            }.getType());

        }catch (IOException e1){
            e1.printStackTrace();
        }
        return palosStructure;
    }

    /**
     * Builds one palo item per palos.bak.json entry. It reloads AudioLoop.json first, so clock
     * faces and patterns must already be loaded. Each item starts with selectedAudio 0, takes its
     * name from getPalos and lists its loops in file order. An id not found in mAudioLoopsHashMap
     * adds a null entry rather than being skipped.
     */
    public static ArrayList<JSONClasses.PaloItem> putAudioLoopInClass(Resources res){
        ParseHelper.readAndParseAudioLoops(res);
        ArrayList<PalosStructure> palosStructures = getPalosStructure(res);
        ArrayList<JSONClasses.PaloItem> paloItems = new ArrayList<>();
        for(int i = 0; i < palosStructures.size(); i++ ){
            JSONClasses.PaloItem paloItem = new JSONClasses.PaloItem();
            PalosStructure palosStructure = palosStructures.get(i);
            paloItem.paloId = palosStructure.paloId;
            paloItem.name = getPalos().get(paloItem.paloId);
            paloItem.selectedAudio = 0;
            String[] audioLoops = palosStructure.audioLoops;
            paloItem.clocks = new ArrayList<>();
            for(String audioloop:audioLoops){
                paloItem.clocks.add(ParseHelper.mAudioLoopsHashMap.get(audioloop));
            }
            paloItems.add(paloItem);

        }
        return paloItems;
    }




    /**
     * Builds a loop record from one AudioLoop.json object, taking the clock face from
     * mClockFacesHaskMap by the clockPtr objectId. Each element of patterns becomes one track,
     * named after the instrument of the first id in its patternSequenceIds. That pattern must
     * already be in mAudioPatternsHashMap and each sequence must be non-empty, or the lookup
     * throws. Labels are optional, but when present both labelPos and labels are required.
     */
    public static JSONClasses.Palos AudioLoopToClass(JSONObject audioLoop)throws JSONException{
        JSONClasses.Palos palo = new JSONClasses.Palos();

        JSONObject clockPtr = audioLoop.getJSONObject("clockPtr");
        String clockObId = clockPtr.getString("objectId");
        palo.clockFace = ParseHelper.mClockFacesHaskMap.get(clockObId);
        palo.paloId = audioLoop.getInt("paloId");
        palo.objectId = audioLoop.getString("objectId");
        palo.name = audioLoop.getString("loopName");
        palo.tempoFraction = audioLoop.getDouble("tempoFraction");
        palo.defaultBPM = audioLoop.getInt("defaultBPM");
        palo.maxBPM = audioLoop.getInt("maxBPM");
        palo.minBPM = audioLoop.getInt("minBPM");
        JSONArray patterns = audioLoop.getJSONArray("patterns");
        JSONClasses.Track[] tracks = new JSONClasses.Track[patterns.length()];
        if(audioLoop.has("labels")){
            JSONClasses.Labels labels = new JSONClasses.Labels();
            labels.labelPos = convertJSONArray2Integer(audioLoop.getJSONObject("labels").getJSONArray("labelPos"));
            labels.labels = convertJSONArray2StringArray(audioLoop.getJSONObject("labels").getJSONArray("labels"));
            palo.labels = labels;
        }
        for(int j = 0; j < patterns.length(); j++ ){
            JSONClasses.Track track = new JSONClasses.Track();
            JSONObject patternJObj = patterns.getJSONObject(j);
            track.trackVolume = patternJObj.getDouble("trackVolume");
            track.patternSequenceIds = convertJSONArray2StringArray(patternJObj.getJSONArray("patternSequenceIds"));
            track.name = ParseHelper.mAudioPatternsHashMap.get(track.patternSequenceIds[0]).instrumentName;
            tracks[j] = track;
        }
        palo.tracks = tracks;

        return palo;
    }

    /**
     * Copies every display field of a fetched clock, including its objectId, into a plain clock
     * face record.
     */
    public static JSONClasses.ClockFace parseClockToClockFace(ParseClock parseClock){
        JSONClasses.ClockFace clockFace = new JSONClasses.ClockFace();
        clockFace.backGroundColor = parseClock.getBackGroundColor();
        clockFace.centerCircleColor = parseClock.getCenterCircleColor();
        clockFace.clockAccents = parseClock.getClockAccents();
        clockFace.clockHandColor = parseClock.getClockHandColor();
        clockFace.clockImageId = parseClock.getClockImageId();
        clockFace.clockImageURL = parseClock.getClockImageURL();
        clockFace.clockNumbers = parseClock.getClockNumbers();
        clockFace.hightLightedNumberColor = parseClock.getHightLightedNumberColor();
        clockFace.initialClockHandAngle = parseClock.getInitialClockHandAngle();
        clockFace.initialClockHandPos = parseClock.getInitialClockHandPos();
        clockFace.initialNumbersAngle = parseClock.getInitialNumbersAngle();
        clockFace.name = parseClock.getClockName();
        clockFace.numbersColor = parseClock.getNumbersColor();
        clockFace.numbersDeltaAngle = parseClock.getNumbersDeltaAngle();
        clockFace.numbersRadioFactor = parseClock.getNumbersRadioFactor();
        clockFace.objectId = parseClock.getObjectId();

        return clockFace;
    }




    /**
     * Reads back the pointer list stored under patternsPtrs by saveLoopsArray; the cast assumes
     * that key holds an ArrayList of patterns.
     */
    public static ArrayList<JSONParseClasses.AudioPattern> getPatternsFromLoop(JSONParseClasses.AudioLoop audioloop){
        return (ArrayList<JSONParseClasses.AudioPattern>) audioloop.get("patternsPtrs");
    }

    /**
     * For each loop, gathers the distinct pattern ids used across all its tracks in first-seen
     * order and stores data-less pointer objects for them under patternsPtrs. It then passes all
     * loops in one saveAllInBackground call. Example: tracks with ids [a, b, a] and [b, c] give
     * pointers a, b, c.
     */
    public static void saveLoopsArray(java.util.List<JSONParseClasses.AudioLoop> objects){
        for(int i = 0; i < objects.size(); i++){
            List<HashMap<String, Object>> patternsJsonArray =  objects.get(i).getPatterns();
            ArrayList<ParseObject> audioPatterns = new  ArrayList<>();
            ArrayList<String> idsList = new ArrayList<String>();
            for(int j = 0; j < patternsJsonArray.size(); j++){
                JSONArray sequencesIds = null;
                try {
                    // A JSONException while reading one track's ids keeps the ids gathered so far
                    // and moves on to the next track.
                    sequencesIds = (JSONArray) patternsJsonArray.get(j).get("patternSequenceIds");
                    for(int l = 0; l<sequencesIds.length(); l++){
                        String idp = sequencesIds.getString(l);
                        if(!idsList.contains(idp)){
                            idsList.add(idp);
                            ParseObject audioPattern = ParseObject.createWithoutData(JSONParseClasses.AudioPattern.class,idp);
                            audioPatterns.add(audioPattern);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            objects.get(i).put("patternsPtrs",audioPatterns);
        }
        ParseObject.saveAllInBackground(objects);
    }


    /**
     * Builds a loop record from a fetched loop object rather than from JSON. Its pointed-to
     * patterns are registered first, replacing older records with the same ids, so the
     * track-naming lookup below finds them. The clock face is converted from the clockPtr object
     * instead of looked up. When a labels map exists it must hold both the labelPos and labels
     * lists.
     */
    public static JSONClasses.Palos AudioLoopToClass(JSONParseClasses.AudioLoop parseAudioLoop)throws JSONException{
        JSONClasses.Palos palo = new JSONClasses.Palos();

        ParseClock clockParse = (ParseClock) parseAudioLoop.getParseObject("clockPtr");

        palo.clockFace = parseClockToClockFace(clockParse);
        palo.paloId = parseAudioLoop.getPaloId();
        palo.objectId = parseAudioLoop.getObjectId();
        palo.name = parseAudioLoop.getName();
        palo.tempoFraction = parseAudioLoop.getTempoFraction();
        palo.defaultBPM = parseAudioLoop.getDefaultBPM();
        palo.maxBPM = parseAudioLoop.getMaxBPM();
        palo.minBPM = parseAudioLoop.getMinBPM();
        HashMap<String,Object> labelsMap= parseAudioLoop.getLabels();
        if(labelsMap != null){
            JSONClasses.Labels labels = new JSONClasses.Labels();
            ArrayList<Integer> labelPosAL = (ArrayList<Integer>) labelsMap.get("labelPos");
            ArrayList<String> labelsAL = (ArrayList<String>) labelsMap.get("labels");
            labels.labelPos = labelPosAL.toArray(new Integer[labelPosAL.size()]);
            labels.labels = labelsAL.toArray(new String[labelsAL.size()]);
            palo.labels = labels;
        }
        List<HashMap<String, Object>> patterns = parseAudioLoop.getPatterns();
        ArrayList<JSONParseClasses.AudioPattern> audioPatterns = getPatternsFromLoop(parseAudioLoop);
        for(int i = 0; i < audioPatterns.size(); i++) {
            addPatternToHashMap(audioPatterns.get(i));
        }


        JSONClasses.Track[] tracks = new JSONClasses.Track[patterns.size()];
        for(int j = 0; j < patterns.size(); j++ ){
            JSONClasses.Track track = new JSONClasses.Track();
            HashMap<String, Object> patternJObj = patterns.get(j);
            // The stored volume must be a Double, as the cast requires.
            track.trackVolume = (Double) patternJObj.get("trackVolume");
            ArrayList<String> patternSequenceAL = ((ArrayList<String>)patternJObj.get("patternSequenceIds"));
            track.patternSequenceIds = patternSequenceAL.toArray(new String[patternSequenceAL.size()]);
            track.name = ParseHelper.mAudioPatternsHashMap.get(track.patternSequenceIds[0]).instrumentName;
            tracks[j] = track;
        }
        palo.tracks = tracks;

        return palo;
    }


    /**
     * Parses every AudioLoop.json object into a loop record keyed by objectId, replacing earlier
     * records with the same id. Clock faces and patterns must be loaded first. The first
     * JSONException stops the loop, so loops after a bad entry are not added.
     */
    public static void readAndParseAudioLoops(Resources res){
        AssetManager am = res.getAssets();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(am.open("AudioLoop.json")))) {
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null)
                total.append(line);
            JSONArray jsonArray = new JSONArray (total.toString());
            for(int i = 0; i < jsonArray.length(); i++) {

                JSONObject audioLoop = jsonArray.getJSONObject(i);
                JSONClasses.Palos palo= AudioLoopToClass(audioLoop);
                ParseHelper.mAudioLoopsHashMap.put(palo.objectId, palo);
            }
        }catch (IOException e1){
            e1.printStackTrace();
        }catch (JSONException e1){
            e1.printStackTrace();
        }
    }


    /**
     * Fills mClockFacesHaskMap from Clocks.json through Gson, mapping JSON keys onto ClockFace
     * fields. A later entry with the same objectId replaces an earlier one.
     */
    public static void readAndParseClocks(Resources res){
        AssetManager am = res.getAssets();
        try (Reader reader = new InputStreamReader(am.open("Clocks.json"))) {
            Gson gson = new GsonBuilder().create();
            ArrayList<JSONClasses.ClockFace> clockFaces = gson.fromJson(reader, new TypeToken<ArrayList<JSONClasses.ClockFace>>() {
            }.getType());
            for(int i = 0; i < clockFaces.size() ; i++){
                mClockFacesHaskMap.put(clockFaces.get(i).objectId,clockFaces.get(i));
            }
        }catch (IOException e1){
            e1.printStackTrace();
        }

    }




    /**
     * Parses a text list of intensity codes into intensities. Brackets and spaces are stripped
     * before splitting on commas, and a non-integer item throws NumberFormatException. Example:
     * "[8, 0, 4]" becomes "8,0,4" and yields [0, -1, 3]. Any code other than 0, 4 or 8 also gives
     * -1.
     */
    public static double[] getTempoIntensities (String ritmo) {

        ritmo = ritmo.replace("[","");
        ritmo = ritmo.replace("]","");
        ritmo = ritmo.replace(" ","");
        String[] rs = ritmo.split(",");
        double[] intensities = new double[rs.length];
        for (int i = 0; i < intensities.length; i++){
            double newIntensity = -1;
            switch (Integer.parseInt(rs[i])) {

                case OFF:
                    newIntensity = -1;
                    break;
                case HALF:
                    newIntensity = 3;
                    break;
                case FULL:
                    newIntensity = 0;
                    break;
            }
            intensities[i] = newIntensity;
        }
        return intensities;

    }


    /**
     * Copies a loop's clock face into a new clock object and hands it to saveInBackground. The
     * clock name comes from the loop's name, not from clockFace.name, and no objectId is set.
     */
    public static void fillAndSaveClock(JSONClasses.Palos audioloop){
        ParseClock parseClock = new ParseClock();
        parseClock.setClockHandColor(audioloop.clockFace.clockHandColor);
        parseClock.setBackGroundColor(audioloop.clockFace.backGroundColor);
        parseClock.setCenterCircleColor(audioloop.clockFace.centerCircleColor);
        parseClock.setClockAccents(audioloop.clockFace.clockAccents);
        parseClock.setClockImageURL(audioloop.clockFace.clockImageURL);
        parseClock.setClockNumbers(audioloop.clockFace.clockNumbers);
        parseClock.setHightLightedNumberColor(audioloop.clockFace.hightLightedNumberColor);
        parseClock.setClockName(audioloop.name);
        parseClock.setNumbersColor(audioloop.clockFace.numbersColor);
        parseClock.setInitialClockHandAngle(audioloop.clockFace.initialClockHandAngle);
        parseClock.setInitialClockHandPos(audioloop.clockFace.initialClockHandPos);
        parseClock.setInitialNumbersAngle(audioloop.clockFace.initialNumbersAngle);
        parseClock.setNumbersDeltaAngle(audioloop.clockFace.numbersDeltaAngle);
        parseClock.setNumbersRadioFactor(audioloop.clockFace.numbersRadioFactor);
        parseClock.setClockImageId(audioloop.clockFace.clockImageId);
        parseClock.saveInBackground();
    }

    /**
     * Shifts values in place so the smallest becomes 0, and returns the same array. Example: [3,
     * 0, -1] becomes [4, 1, 0]. The search starts at 100, so if every value is at least 100 each
     * is reduced by 100 instead.
     */
    public static double[] normalizeIntensities(double[] intensities){
        double min = 100;
        for(double intensity:intensities){
            if(intensity<min)min=intensity; // find min
        }
        // shift so that the smallest value becomes 0
        for(int i = 0; i<intensities.length; i++){
            intensities[i]-=min;
        }
        return intensities;
    }

    /**
     * Returns a new array where each value is round(log2(2^x / volume)), which equals x minus
     * log2(volume), rounded. With volume 1 this just rounds, so 2.6 gives 3; with volume 2, a
     * value of 3 gives 2.
     */
    public static double[] normalizeIntensities(double[] intensities, double volume){
        // Dividing by ln 2 turns the natural log into a base-2 log.
        double base = Math.log(2);
        double[] array = new double[intensities.length];
        for(int i = 0; i<array.length; i++){

            array[i] = Math.round(Math.log(Math.pow(2,intensities[i])/volume)/base);
        }
        return array;
    }

    /**
     * Builds a new pattern object from a record and hands it to saveEventually. Intensities are
     * rounded through normalizeIntensities with volume 1, and the instrument name is stored as the
     * pattern name. The instrument id is taken from the first tempo's instrument, so
     * tempoInstrument must be non-empty.
     */
    public static void fillAndSavePattern(int paloid, JSONClasses.AudioInPattern inPattern){

        JSONParseClasses.AudioPattern audioPattern = new JSONParseClasses.AudioPattern();
        audioPattern.setTempoIntensities(normalizeIntensities(inPattern.tempoIntensities,1));
        audioPattern.setTempoInstruments(inPattern.tempoInstrument);
        audioPattern.setTempoHits(inPattern.tempoHits);
        audioPattern.setInstrumentId(inPattern.tempoInstrument[0]);
        audioPattern.setNumberOfTempos(inPattern.numberOfTempos);
        audioPattern.setPatternName(inPattern.instrumentName);
        audioPattern.setPaloId(paloid);
        audioPattern.saveEventually();
    }


    /**
     * Missing or non-numeric entries become NaN through optDouble rather than throwing.
     */
    public static double[] convertJSONArray2Double(JSONArray jsonArray){
        double[] doubleArray = new double[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++ ){
            doubleArray[i] = jsonArray.optDouble(i);
        }
        return doubleArray;
    }

    /**
     * Missing or non-numeric entries become 0 through optInt.
     */
    public static int[] convertJSONArray2Int(JSONArray jsonArray){
        int[] intArray = new int[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++ ){
            intArray[i] = jsonArray.optInt(i);
        }
        return intArray;
    }

    /**
     * Boxed counterpart of convertJSONArray2Int, used for label positions; unreadable entries
     * become 0.
     */
    public static Integer[] convertJSONArray2Integer(JSONArray jsonArray){
        Integer[] intArray = new Integer[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++ ){
            intArray[i] = jsonArray.optInt(i);
        }
        return intArray;
    }

    /**
     * Each entry is read with optString, so numeric entries come back in their text form.
     */
    public static String[] convertJSONArray2StringArray(JSONArray jsonArray){
        String[] stringArray = new String[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++ ){
            stringArray[i] = jsonArray.optString(i);
        }
        return stringArray;
    }

    /**
     * put(double) rejects NaN and infinite values with JSONException. The catch then returns the
     * values added before that one and drops the rest.
     */
    public static JSONArray doubleArray2JSONArray(double[] doubles){
        JSONArray jsonArray = new JSONArray();
        try {
            for (double doubleNum : doubles) {
                jsonArray.put(doubleNum);
            }
        }catch (JSONException e1){
            e1.printStackTrace();
        }
        return jsonArray;
    }

    public static JSONArray stringArray2JSONArray(String[] string){
        JSONArray jsonArray = new JSONArray();
        for (String stringNum : string) {
            jsonArray.put(stringNum);
        }
        return jsonArray;
    }



    public static JSONArray convertIntArray2JSONArray(int[] ints){
        JSONArray jsonArray = new JSONArray();
        for (int intNum : ints) {
            jsonArray.put(intNum);
        }
        return jsonArray;
    }

    /**
     * The loop unboxes each Integer, so a null element throws NullPointerException.
     */
    public static JSONArray convertIntegerArray2JSONArray(Integer[] ints){
        JSONArray jsonArray = new JSONArray();
        for (int intNum : ints) {
            jsonArray.put(intNum);
        }
        return jsonArray;
    }

    /**
     * Unlike convertJSONArray2Double, a null array returns null instead of throwing.
     */
    public static double[]  JSONArray2DoubleArray(JSONArray jsonArray){
        if (jsonArray == null) { return null; }
        double[] array = new double[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++ ){
            array[i] = jsonArray.optDouble(i);
        }
        return array;
    }

    /**
     * Keeps only entries with no fractional part, scales each by tempoFraction and truncates
     * toward zero. Example: [0, 0.5, 1, 3] with tempoFraction 0.5 keeps 0, 1 and 3 and gives [0,
     * 0, 1]. NaN entries from optDouble fail the whole-number test and are dropped.
     */
    public static int[] JSONArray2IntArray(JSONArray jsonArray, double tempoFraction){
        ArrayList<Integer> al = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++ ){
            double x = jsonArray.optDouble(i);
            // only whole values are kept
            if(x == (int) x) al.add((int) (x*tempoFraction));
        }

        int array [] = new int[al.size()];
        for(int i=0; i < al.size(); i++){
            array[i] = al.get(i);
        }


        return array;

    }




    /**
     * Compacts a per-index intensity list into parallel lists of played intensities and their
     * positions, and sets both on the pattern without saving it. Index i is placed at position i /
     * 2. Example: [0, -1, 3, -1, 0] gives intensities [0, 3, 0] and hits [0, 1, 2].
     */
    public static void optimizeAndSaveTempos(JSONParseClasses.AudioPattern pattern, double[] intensities){
        // keep only the tempos that are played (silent ones are -1)
        int newL = 0;
        // The -0.5 threshold treats the -1 marker as silent and keeps anything above it, without
        // relying on exact equality.
        for(double c:intensities) if(c > -0.5)newL++;
        double[] optIntensities = new double[newL];
        double[] optTempoHits = new double[newL];
        // Reset so the counter becomes the write index for the second pass.
        newL = 0;
        for(int i = 0; i < intensities.length; i++){
            if(intensities[i]> -0.5) {
                optIntensities[newL]=intensities[i];
                optTempoHits[newL]=i/2d;
                newL++;
            }
        }
        pattern.setTempoIntensities(optIntensities);
        pattern.setTempoHits(optTempoHits);
    }


    /**
     * Lazily built lookup tables: each getter creates its map on the first call and returns the
     * same instance afterwards. Nothing is synchronized, so first calls from several threads may
     * each build a map.
     */
    static HashMap<Integer,String> mInstrumentIndex;
    static HashMap<String,Integer> mInstrumentIndexInv;

    static HashMap<Integer,String> mPalosIndex;
    static HashMap<String,Integer> mPalosIndexInv;


    /**
     * Instrument ids 0 to 10 mapped to display names; get returns null for any other id.
     */
    public static HashMap<Integer,String>getInstruments(){

        if(mInstrumentIndex != null) return mInstrumentIndex;
        mInstrumentIndex = new HashMap<>();
        mInstrumentIndex.put(0, "Cajon Grave");
        mInstrumentIndex.put(1, "Cajon Agudo");
        mInstrumentIndex.put(2, "Palmas agudas dobles");
        mInstrumentIndex.put(3, "Palmas agudas 2");
        mInstrumentIndex.put(4, "Palmas sordas");
        mInstrumentIndex.put(5, "Pandereta");
        mInstrumentIndex.put(6, "Palmas agudas 1");
        mInstrumentIndex.put(7, "Palmas agudas suaves");
        mInstrumentIndex.put(8, "Palmas agudas 3");
        mInstrumentIndex.put(9, "Palmas agudas 4");
        mInstrumentIndex.put(10, "Pie");
        return mInstrumentIndex;

    }


    /**
     * Exact inverse of getInstruments, keyed by the same names.
     */
    public static HashMap<String,Integer>getInstrumentsInv(){
        if (mInstrumentIndexInv != null) return mInstrumentIndexInv;
        mInstrumentIndexInv = new HashMap<>();
        mInstrumentIndexInv.put("Cajon Grave",0);
        mInstrumentIndexInv.put("Cajon Agudo",1);
        mInstrumentIndexInv.put("Palmas agudas dobles",2);
        mInstrumentIndexInv.put("Palmas agudas 2",3);
        mInstrumentIndexInv.put("Palmas sordas",4);
        mInstrumentIndexInv.put("Pandereta",5);
        mInstrumentIndexInv.put("Palmas agudas 1",6);
        mInstrumentIndexInv.put("Palmas agudas suaves",7);
        mInstrumentIndexInv.put("Palmas agudas 3",8);
        mInstrumentIndexInv.put("Palmas agudas 4",9);
        mInstrumentIndexInv.put("Pie",10);
        return mInstrumentIndexInv;
    }


    /**
     * Palo ids mapped to display names, covering 0 to 13 plus 100.
     */
    public static HashMap<Integer,String>getPalos(){

        if(mPalosIndex != null) return mPalosIndex;
        mPalosIndex = new HashMap<>();
        mPalosIndex.put(0,"Buler\u00edas");
        mPalosIndex.put(1,"Jaleos");
        mPalosIndex.put(2,"Solea por buler\u00edas");
        mPalosIndex.put(3,"Soleares");
        mPalosIndex.put(4,"Seguiriyas");
        mPalosIndex.put(5,"Alegr\u00edas");
        mPalosIndex.put(6,"Guajira");
        mPalosIndex.put(7,"Fandangos");
        mPalosIndex.put(8,"Tanguillos");
        mPalosIndex.put(9,"Zapateado");
        mPalosIndex.put(10,"Sevillanas");
        mPalosIndex.put(11,"Rumbas");
        mPalosIndex.put(12,"Tangos");
        mPalosIndex.put(13,"Tientos");
        mPalosIndex.put(100,"Palmas");
        return mPalosIndex;

    }


    /**
     * Name-to-id lookup whose keys differ from the getPalos names. Most are lowercase without
     * accents, some use a singular or plural variant, both guajira and guajiras map to 6, and 100
     * has no entry. Lookups must use these exact spellings.
     */
    public static HashMap<String,Integer>getPalosInv(){
        if (mPalosIndexInv != null) return mPalosIndexInv;
        mPalosIndexInv = new HashMap<>();
        mPalosIndexInv.put("bulerias",0);
        mPalosIndexInv.put("jaleos",1);
        mPalosIndexInv.put("Solea por buler\u00edas",2);
        mPalosIndexInv.put("soleares",3);
        mPalosIndexInv.put("seguiriyas",4);
        mPalosIndexInv.put("alegrias",5);
        mPalosIndexInv.put("guajiras",6);
        mPalosIndexInv.put("guajira",6);
        mPalosIndexInv.put("fandangos",7);
        mPalosIndexInv.put("tanguillos",8);
        mPalosIndexInv.put("Zapateado",9);
        mPalosIndexInv.put("sevillana",10);
        mPalosIndexInv.put("rumbas",11);
        mPalosIndexInv.put("tangos",12);
        mPalosIndexInv.put("tientos",13);
        return mPalosIndexInv;
    }


    /**
     * Maps a clock image id to its thumbnail drawable in one ordering. Any id outside 0 to 14
     * keeps the bulerias default set before the switch.
     */
    public static int getClockThumbResourceParse(int clockImageId){

        int resourceImage = R.drawable.thumb_clock_bulerias;

        switch (clockImageId){

            case 0:
                resourceImage = R.drawable.thumb_clock_bulerias;
                break;

            case 1:
                resourceImage = R.drawable.thumb_clock_alegrias;
                break;

            case 2:
                resourceImage = R.drawable.thumb_clock_fandangos;
                break;

            case 3:
                resourceImage = R.drawable.thumb_clock_jaleos;
                break;

            case 4:
                resourceImage = R.drawable.thumb_clock_seguiriyas;
                break;

            case 5:
                resourceImage = R.drawable.thumb_clock_soleares;
                break;

            case 6:
                resourceImage = R.drawable.thumb_clock_rumbas;
                break;

            case 7:
                resourceImage = R.drawable.thumb_clock_tangos;
                break;

            case 8:
                resourceImage = R.drawable.thumb_clock_tientos;
                break;

            case 9:
                resourceImage = R.drawable.thumb_clock_tanguillos;
                break;

            case 10:
                resourceImage = R.drawable.thumb_clock_sevillanas;
                break;

            case 11:
                resourceImage = R.drawable.thumb_clock_palmas;
                break;

            case 12:
                resourceImage = R.drawable.thumb_clock_zapateado;
                break;

            case 13:
                resourceImage = R.drawable.thumb_clock_guajiras;
                break;

            case 14:
                resourceImage = R.drawable.thumb_clock_solea_x_bulerias;
                break;

        }

        return resourceImage;
    }

    /**
     * Uses the same thumbnails as getClockThumbResourceParse in a different id order. Ids 0 to 13
     * match the palo ids of getPalos, and 14 gives the palmas thumbnail. Unmatched ids also keep
     * the bulerias default.
     */
    public static int getThumbClockResource(int clockImageId){
        int resourceImage = R.drawable.thumb_clock_bulerias;

        switch (clockImageId){

            case 0:
                resourceImage = R.drawable.thumb_clock_bulerias;
                break;

            case 1:
                resourceImage = R.drawable.thumb_clock_jaleos;
                break;

            case 2:
                resourceImage = R.drawable.thumb_clock_solea_x_bulerias;
                break;

            case 3:
                resourceImage = R.drawable.thumb_clock_soleares;
                break;

            case 4:
                resourceImage = R.drawable.thumb_clock_seguiriyas;
                break;

            case 5:
                resourceImage = R.drawable.thumb_clock_alegrias;
                break;

            case 6:
                resourceImage = R.drawable.thumb_clock_guajiras;
                break;

            case 7:
                resourceImage = R.drawable.thumb_clock_fandangos;
                break;

            case 8:
                resourceImage = R.drawable.thumb_clock_tanguillos;
                break;

            case 9:
                resourceImage = R.drawable.thumb_clock_zapateado;
                break;

            case 10:
                resourceImage = R.drawable.thumb_clock_sevillanas;
                break;

            case 11:
                resourceImage = R.drawable.thumb_clock_rumbas;
                break;

            case 12:
                resourceImage = R.drawable.thumb_clock_tangos;
                break;

            case 13:
                resourceImage = R.drawable.thumb_clock_tientos;
                break;

            case 14:
                resourceImage = R.drawable.thumb_clock_palmas;
                break;

        }

        return resourceImage;
    }

}
