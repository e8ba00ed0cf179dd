/*
 * Keeps the user's favorites as one JSON string in the app's private preferences and reads them
 * back with Gson. Saving turns the whole list into JSON and writes it asynchronously with apply().
 * Loading parses it back into a string list. Both methods do nothing with a null activity, and
 * loading then returns an empty list.
 */
package pro.pritevio.lairent.com.metronomoflamenco.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Utilities {
    public static final String SHARED_FILE_NAME = "shared_file_name";
    public static final String FAVORITES_SHARED = "favorites";
    public static boolean mProVersion =true;


    public static void saveFavoritesToShared(Activity activity, ArrayList<String> favoriteList){
        Gson gson = new GsonBuilder().create();

        if (activity!=null){
            SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(FAVORITES_SHARED, gson.toJson(favoriteList));
            editor.apply();
        }
    }

    public static ArrayList<String> loadFavoritesFromShared(Activity activity){
        Gson gson = new GsonBuilder().create();

        if (activity!=null){
            SharedPreferences sharedPref = activity.getSharedPreferences(SHARED_FILE_NAME,Context.MODE_PRIVATE);
            String pojoString = sharedPref.getString(FAVORITES_SHARED,null);
            if (pojoString !=null){
                // The anonymous TypeToken subclass keeps the ArrayList<String> element type at run
                // time, which Gson needs because generics are erased.
                Type collectionType = new TypeToken<ArrayList<String>>(){}.getType();
                return  gson.fromJson(pojoString,collectionType);
            }
        }

        // This is reached both when the activity is null and when nothing has been saved yet, so
        // callers always get a list they can change.
        return new ArrayList<>();
    }
}
