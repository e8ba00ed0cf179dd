/*
 * Plain data classes that Gson maps JSON onto, plus two static helpers that go through Gson.
 * populateClocksAndAudios reads the bundled asset into a list of PaloItem. Each PaloItem holds
 * Palos entries, and each Palos nests a ClockFace, Labels and an array of Track. Gson builds these
 * classes through their no-argument constructors, so the field initializers act as defaults for
 * any keys the JSON leaves out. ClocksToStrings goes the other way and turns any of these objects
 * back into a JSON string.
 */
package pro.pritevio.lairent.com.metronomoflamenco.firebase;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Class containing classes to manage JSON data
 */
public class JSONClasses {
    /**
     * Values for Palos.STMode; the STC settings below belong to MODE_CONTINUOUS and the STD
     * settings to MODE_DISCRETE.
     */
    static final public int MODE_OFF=0;
    static public final int  MODE_CONTINUOUS=1;
    static public final  int  MODE_DISCRETE=2;

    static public class Palos{
        public int paloId;
        public String name;
        public String objectId="";
        public  ClockFace clockFace;
        public int minBPM;
        public int maxBPM;
        public int defaultBPM;
        public double tempoFraction=1;
        public int STMode=MODE_OFF;

        //Settings for MODE_CONTINUOUS
        public double STCFrom=80;
        public double STCTo=180;
        public int STCNumberOfCompases=10;

        //Settings for MODE_DISCRETE
        public double STDFrom=70;
        public double STDTo=190;
        public double STDDelta=10;
        public int STDEvery=1;

        public Labels labels;
        /**
         * Starts with one default Track, so a palo whose JSON has no tracks key still has one
         * track.
         */
        public Track[] tracks =     {new Track() };
        public double tracksGeneralGain=1;

        public boolean automaticGain=true;

    }

    static public class Track{
        public String name ="default";
        public double trackVolume =1;
        public int notMute=1;

        public int[] patternSequence=new int[]{0}; //Store the array for internal playback
        public String [] patternSequenceIds= null; //Store the objectIds of the patterns
    }
    /**
     * Returns null, not an empty list, when the asset cannot be opened or read; the exception is
     * only printed.
     */
    static public ArrayList<PaloItem> populateClocksAndAudios(Resources resources){
        AssetManager assetManager=resources.getAssets();
        ArrayList<PaloItem> paloItems=null;
        // try-with-resources closes the reader and the asset stream even when parsing fails.
        try (Reader reader = new InputStreamReader(assetManager.open("palos.bak.json"))) {
            Gson gson = new GsonBuilder().create();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<PaloItem>, which a
            // plain class literal would lose to erasure, so Gson builds PaloItem objects rather
            // than maps.
            paloItems = gson.fromJson(reader, new TypeToken<ArrayList<PaloItem>>() {
            }.getType());
        }catch (IOException exception){
            exception.printStackTrace();

        }
        return paloItems;
    }

    /**
     * Gson's default settings leave null fields out of the output.
     */
    static public String ClocksToStrings(Object object){
        Gson gson = new GsonBuilder().create();
         return gson.toJson(object);

    }
    static  public class ClockFace {
        public String objectId;
        public int clockImageId;
        public String name;
        public String clockImageURL;
        public String clockHandColor;
        public String backGroundColor = "#7fffffff";
        public String centerCircleColor;

        public String[] clockNumbers = new String[]{"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
        public String hightLightedNumberColor = "#000000";

        public double initialClockHandAngle = 0.0;
        public int initialClockHandPos = 0;
        public Integer[] clockAccents;

        public double initialNumbersAngle = 0;
        public String numbersColor = "#D74914";
        public double numbersDeltaAngle = 30;
        public double numbersRadioFactor = 1;

    }


    static public class PaloItem{
        public String name;
        public  int paloId;
        public int selectedAudio=0;
        public ArrayList<JSONClasses.Palos> clocks;
    }

    static public class AudioInPattern{
        public String objectId="";
        public String name;
        public String instrumentName;
        public int numberOfTempos;
        public int[] tempoInstrument;
        public double[] tempoHits;
        public double[] tempoIntensities;

    }

     static public class Labels{
         public String [] labels;
        public Integer[] labelPos;
    }

}
