/*
 * Persists app state in one private SharedPreferences file under fixed keys. It stores single
 * strings and ints, the palos list serialized through JSONClasses.ClocksToStrings, and the stats
 * list as Gson JSON. Every write goes through an editor committed with apply. saveToShared writes
 * all of these keys in one editor. When the order index is 2, it swaps the saved pager position
 * for the palo's place in the stats list sorted by time.
 */
package pro.pritevio.lairent.com.metronomoflamenco.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;

public class Utilities{

    public static final String SHARED_FILE_NAME = "shared_file_name";
    public static final String PALOS_JSON_SHARED = "clocks";
    public static final String PAGER_POSITION_SHARED = "pagerPosition";
    public static final String ORDER_TYPE_INDEX_SHARED = "orderTypeIndex";
    public static final String STATS_JSON_SHARED = "playing_statistic";
    public static final String PALOS_JSON_VERSION_SHARED = "palos_json_version";

    public static void saveStringToShared(Activity activity,String key,String value){
        // A null activity makes this a silent no-op.
        if(activity != null){
            SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            // apply persists in the background, but later reads of the same preferences already
            // see the new value.
            editor.apply();
        }
    }

    public static String loadStringFromShared(Activity activity,String key){
        // Null comes back both for a null activity and for a missing key.
        String result = null;
        if(activity != null){
            SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
            result = sharedPref.getString(key,null);
        }
        return result;
    }

    public static void saveIntToShared(Activity activity,String key,int value){
        if(activity != null){
            SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static int loadIntFromShared(Activity activity,String key){
        // -1 is returned both for a null activity and for a missing key, so a stored -1 cannot be
        // told apart from either.
        int result = -1;
        if(activity != null){
            SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
            result = sharedPref.getInt(key,-1);
        }
        return result;
    }

    public static void savePalosToShared(Activity activity){
        if(activity != null) {
            SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PALOS_JSON_SHARED, JSONClasses.ClocksToStrings(MainActivity.mPalos));
            editor.apply();
        }
    }

    public static int getSelectedPosInStats(){
        // The shallow clone lets the sort reorder a copy without changing the order of
        // MainActivity.mStatsItems; the items themselves are shared.
        ArrayList<MainActivity.StatsItem> auxArrayList = (ArrayList<MainActivity.StatsItem>)MainActivity.mStatsItems.clone();
        Collections.sort(auxArrayList, new Comparator<MainActivity.StatsItem>() {
            @Override
            public int compare(MainActivity.StatsItem lhs, MainActivity.StatsItem rhs) {
                // Comparing rhs to lhs sorts by time in descending order, so the greatest time
                // comes first.
                return rhs.time.compareTo(lhs.time);
            }
        });
        int pos = MainActivity.mPagerPosition;
        // mPalosSelectorOrder maps a pager position to an index in mPalos; for example, position 3
        // with mPalosSelectorOrder[3] = 5 yields the name of mPalos[5].
        String name = MainActivity.mPalos.get(MainActivity.mPalosSelectorOrder[pos]).name;
        // Example: sorted stats names [Tangos, Bulerías] with Bulerías selected gives 1. If no
        // stats entry matches the name, the pager position is returned unchanged.
        for(int i = 0;i<auxArrayList.size();i++){
            if(auxArrayList.get(i).paloName.equals(name)){
                pos = i;break;
            }
        }

        return pos;
    }

    /**
     * Este metodo almacena las variables globales MainActivity.mStatsItems y
     * MainActivity.mPalos como Strings de JSON codificados.
     * También guarda el índice de ordenación
     * y el último index seleccionado.
     */
    public static void saveToShared(Activity activity){
        Gson gson = new GsonBuilder().create();
        // activity is dereferenced directly here, so it must be non-null.
        SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PALOS_JSON_SHARED, JSONClasses.ClocksToStrings(MainActivity.mPalos));
        editor.putString(STATS_JSON_SHARED, gson.toJson(MainActivity.mStatsItems));
        editor.putInt(ORDER_TYPE_INDEX_SHARED, MainActivity.mPalosOrderIndex);
        int pagerPos = MainActivity.mPagerPosition;
        // Only in this ordering mode is the pager position recomputed against the sorted stats
        // list; otherwise the current pager position is stored as is.
        if(MainActivity.mPalosOrderIndex == 2){
            pagerPos = getSelectedPosInStats();
        }
        editor.putInt(PAGER_POSITION_SHARED, pagerPos);
        editor.apply();
    }
}
