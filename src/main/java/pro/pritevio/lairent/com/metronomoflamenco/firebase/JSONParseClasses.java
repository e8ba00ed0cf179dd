/*
 * Two ParseObject subclasses that read and write their data by string keys through put and the
 * typed getters. AudioLoop describes a loop: its palo, BPM limits, tempo fraction, a patterns list
 * with per-track volume, and a like state. That like state lives in a static list of object ids
 * shared by all instances. loadLikes fills the list first from shared storage and then, when its
 * query succeeds, from the current user's loopLikes relation, saving the result back. AudioPattern
 * holds per-tempo arrays of hits, intensities and instruments; it takes them as Java arrays or as
 * a JSONArray and returns primitive arrays.
 */
package pro.pritevio.lairent.com.metronomoflamenco.firebase;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.pritevio.lairent.com.metronomoflamenco.parse.FindCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseQuery;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseRelation;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseUser;

/**
 * Class containing classes to manage PArseObjects
 */

public  class  JSONParseClasses {

    static public class AudioLoop extends ParseObject {
        private boolean isChecked;
        /**
         * Static, so every AudioLoop checks likes against the same list; getLiked and setLiked act
         * on this list, not on the object's own stored data.
         */
        static public ArrayList<String> mLikesList =new ArrayList<>();


        static public void loadLikes(final Activity activity){
            // The stored copy is put in place at once, so likes can be checked before the query
            // answers.
            mLikesList= Utilities.loadFavoritesFromShared(activity);
            ParseRelation<ParseObject> relation= UserData.getInstance().getRelation("loopLikes");
            ParseQuery<ParseObject> query=relation.getQuery();
            // Only objectId is fetched, since only the ids are kept.
            query.selectKeys(Arrays.asList("objectId"));
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    // On an error the list loaded from shared storage stays in use.
                    if (e==null){
                        ArrayList<String> stringArray=new ArrayList<>();
                        for (int i=0; i<list.size();i++){
                            stringArray.add(list.get(i).getObjectId());
                        }
                        // The list is replaced as a whole, not merged, and then written back to
                        // shared storage.
                        mLikesList=stringArray;
                        Utilities.saveFavoritesToShared(activity,mLikesList);
                    }
                }
            });
        }



        public void setChecked(boolean flag){
            put("checked",flag);
        }
        public boolean getChecked(){
            return getBoolean("checked");
        }
        /**
         * Adds the id only when it is absent and removes it only when it is present, so this
         * method never puts an id in twice; nothing is saved here.
         */
        public void setLiked(boolean flag){
            if (mLikesList.contains(getObjectId())){
                if (!flag){
                    mLikesList.remove(getObjectId());
                }
            }else {
                if (flag){
                    mLikesList.add(getObjectId());
                }
            }

        }
        public boolean getLiked(){
            return mLikesList.contains(getObjectId());
        }
        public int getPaloId(){
            return getInt("paloId");
        }
        public int getDefaultBPM(){
            return getInt("defaultBPM");
        }
        public int getMaxBPM(){
            return getInt("maxBPM");
        }
        public int getMinBPM(){
            return getInt("minBPM");
        }
        /**
         * Uses the stored paloId as the key into ParseHelper.getPalos().
         */
        public String getPaloName(){
            return ParseHelper.getPalos().get(getInt("paloId"));
        }
        public String getName(){
            return getString("loopName");
        }
        public double getTempoFraction(){
            return getDouble("tempoFraction");
        }
        public List<HashMap<String,Object>> getPatterns() {
           return getList("patterns");
        }
        public HashMap<String, Object> getLabels() {
            return getMap("labels");
        }
        /**
         * Reads trackVolume from the entry at this index of patterns and casts it to Double.
         */
        public double getTrackVolume(int index){
            List<HashMap<String,Object>> pat=getPatterns();
            return (Double)pat.get(index).get("trackVolume");
        }

        /**
         * Builds one patterns entry per AudioPattern, in list order. Each entry holds the
         * instrument name looked up in ParseHelper.getInstruments() by instrumentId, the pattern's
         * objectId as patternSequence, and a trackVolume of 0.5. The same volumes also go into
         * trackVolumes, so for three patterns both lists hold three entries of 0.5.
         */
        public void setAudioPatterns(String loopName, int paloId, ArrayList<AudioPattern> patternArrayList){
            try {
                JSONArray adjPatterns=new JSONArray();
                ArrayList<Double> trackVolumes=new ArrayList<>();
                for (int i=0;i<patternArrayList.size();i++){

                    JSONObject jObj=new JSONObject();
                    jObj.put("name", ParseHelper.getInstruments().get(Integer.valueOf(patternArrayList.get(i).getInstrumentId())));
                    jObj.put("patternSequence", patternArrayList.get(i).getObjectId());
                    jObj.put("trackVolume",0.5);
                    trackVolumes.add(0.5);
                    adjPatterns.put(jObj);
                }

                // All entries are built before any key is stored on the loop.
                put("patterns",adjPatterns);
                put("paloId",paloId);
                put("loopName",loopName);
                put("patternsList",patternArrayList);
                put("trackVolumes",trackVolumes);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        public void setRating(int rate){
            put("rating",rate);
        }
        /**
         * A null user is ignored, so any user already stored stays.
         */
        public void setUser(ParseUser user){
            if (user!=null) {
                put("user", user);
            }
        }

        public void setClockObject(ParseClock objectClock){
            put("clockPtr",objectClock);
        }
        public int getLikesCount(){
            return getInt("likesCount");
        }
        public void setLikesCount(int likesCount){ put("likesCount",likesCount);}
    }

    /**
     * Tempo arrays are stored under tempoHits, tempoIntensities and tempoInstruments;
     * numberOfTempos is set separately and is not checked against their lengths.
     */
    static public class AudioPattern extends ParseObject {

        public boolean getChecked(){
            return getBoolean("checked");
        }
        /**
         * A null array is ignored, keeping the stored value; otherwise each double is boxed into a
         * list in order.
         */
        public void setTempoHits(double[] array){
            if (array!=null) {
                List<Double> parseList = new ArrayList<>();
                for (double inst: array) {
                    parseList.add(inst);
                }
                put("tempoHits", parseList);
            }
        }
        public void setTempoHits(JSONArray array){
            if (array!=null) {
                put("tempoHits", array);
            }
        }

        public double[] getTempoHits() {
            List<Double> list = getList("tempoHits");
            double[] arr = new double[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Going through String.valueOf and parseDouble turns any stored number type, such
                // as an Integer 2 or a Double 0.5, into a double.
                arr[i] = Double.parseDouble(String.valueOf(list.get(i)));

            }
            return arr;
        }

        public double[] getTempoIntensities(){
            List<Double> list = getList("tempoIntensities");
            double[] arr = new double[list.size()];
            for (int i = 0; i < list.size(); i++) {
                arr[i] = Double.parseDouble(String.valueOf(list.get(i)));
            }
            return arr;

        }
        public void setTempoIntensities(JSONArray array){
            if (array!=null) {
                put("tempoIntensities", array);
            }
        }

        public void setTempoIntensities(double[] array) {
            if (array!=null) {
                List<Double> parseList = new ArrayList<>();
                for (double inst : array) {
                    parseList.add(inst);
                }
                put("tempoIntensities", parseList);
            }
        }


        public void setPatternName(String patternName){
            if (patternName!=null){
                put("patternName",patternName);
            }
        }
        public String getPatternName(){
            return getString("patternName");
        }

        public void setPaloId(int paloId){

            put("paloId",paloId);
        }
        public int getPaloId() {
            return getInt("paloId");
        }
        public String getPaloName(){
            return ParseHelper.getPalos().get(getInt("paloId"));
        }
        public void setInstrumentId(int id){
            put("instrumentId",id);
        }
        public int getInstrumentId(){
            return getInt("instrumentId");
        }

        /**
         * Each element is unboxed from Integer into the int array, in stored order.
         */
        public int [] getTempoInstruments(){
            List<Integer> list=getList("tempoInstruments");
            int []arr= new int[list.size()];

            for (int i = 0; i < list.size(); i++) {
                arr[i] = list.get(i);

            }
            return arr;
        }

        /**
         * Repeats one instrument for every tempo, so instrumentId 3 with numberOfTempos 4 stores
         * [3,3,3,3]; a count of zero or less stores an empty array.
         */
        public void setTempoInstruments(int instrumentId,int numberOfTempos){
            JSONArray jsonArray=new JSONArray();
            for (int i=0;i<numberOfTempos;i++){
                jsonArray.put(instrumentId);
            }
            put("tempoInstruments",jsonArray);
        }

        public void setTempoInstruments(JSONArray array){
            if (array!=null) {
                put("tempoInstruments", array);
            }
        }
        public void setTempoInstruments(int [] array){
            List<Integer> parseList = new ArrayList<>();
            for (int inst: array) {
                parseList.add(inst);
            }
            put("tempoInstruments",parseList);
        }

        public void setNumberOfTempos(int number){

            put("numberOfTempos",number);
        }
        public int getNumberOfTempos(){
            return getInt("numberOfTempos");
        }

        public void setUser(ParseUser user){
            if (user!=null) {
                put("user", user);
            }
        }

    }
}
