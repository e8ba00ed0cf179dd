/*
 * Shows a ranking of playing time per palo from a list of MainActivity.StatsItem passed in through
 * the fragment arguments. newInstance serializes the list to JSON with Gson, and populateStats
 * decodes it and sorts it with the longest time first. It then inflates one striped row per item
 * with name, clock thumbnail and formatted time, and sums the times. The total is divided by the
 * days since a start timestamp kept in shared preferences to show a daily average.
 */
package pro.pritevio.lairent.com.metronomoflamenco.dialogfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;

public class DialogFragmentStats extends DialogFragment {
    /**
     * Treats the input as seconds and splits it into hours, leftover minutes and leftover seconds:
     * 3725 gives " 1hs 02m 05s", 125 gives " 2m 05s" and 59 gives "59s". Leading zero units are
     * dropped, and %2d pads the first number with a space to width two.
     */
    private String formatTime(long time) {
        long hours = TimeUnit.SECONDS.toHours(time);
        long minutes = TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = time - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        String timeStr;
        if (hours > 0) {
            timeStr = String.format("%2dhs %02dm %02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            timeStr = String.format("%2dm %02ds", minutes, seconds);
        } else {
            timeStr = String.format("%2ds", seconds);
        }
        return timeStr;
    }

    /**
     * Maps clock index 0 to 14 to a thumbnail; any other value, negative ones included, gets the
     * same image as index 0.
     */
    public static int getClockResource(int clockImageId) {
        int resourceImage;
        switch(clockImageId) {
            case 0:
                resourceImage =  R.drawable.thumb_clock_bulerias;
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
                resourceImage =  R.drawable.thumb_clock_tanguillos;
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
            default:
                resourceImage = R.drawable.thumb_clock_bulerias;
                break;
        }
        return resourceImage;
    }

    private void populateStats(RelativeLayout parent) {
        Gson gson = new GsonBuilder().create();
        // Decoded from the string newInstance stored. The TypeToken keeps the generic element
        // type, so Gson builds StatsItem objects. The result is a new list, so sorting it leaves
        // the caller's list untouched.
        ArrayList<MainActivity.StatsItem> statsItems = gson.fromJson(getArguments().getString("stats"),
                new TypeToken<ArrayList<MainActivity.StatsItem>>() {}.getType());

        LinearLayout container = (LinearLayout) parent.findViewById(R.id.statistics_container);

        // Sort by time.
        Collections.sort(statsItems, new Comparator<MainActivity.StatsItem>() {
            @Override
            public int compare(MainActivity.StatsItem lhs, MainActivity.StatsItem rhs) {
                // Compares rhs with lhs to get descending order, so the longest time is listed
                // first.
                return rhs.time.compareTo(lhs.time);
            }
        });

        long totalTime = 0;
        for (int i = 0; i <statsItems.size(); i++) {
            // Inflated with parent so the row gets layout parameters, but not attached there; it
            // is added to container further down.
            RelativeLayout statsItemView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                    R.layout.stats_item, parent, false);
            TextView nameTV = (TextView) statsItemView.findViewById(R.id.palo_stats_text);
            TextView timeTV = (TextView) statsItemView.findViewById(R.id.time_stats_text);
            nameTV.setText(statsItems.get(i).paloName.toUpperCase());
            ImageView imageView = (ImageView) statsItemView.findViewById(R.id.stats_image);
            imageView.setImageResource(getClockResource(statsItems.get(i).jsonPos));
            long time = statsItems.get(i).time;
            timeTV.setText(formatTime(time));
            // Rows alternate: even indices grey, odd indices transparent.
            if (i % 2 == 0) {
                statsItemView.setBackgroundColor(Color.parseColor("#d0d0d0"));
            } else {
                statsItemView.setBackgroundColor(Color.parseColor("#00000000"));
            }
            container.addView(statsItemView);
            totalTime += time;
        }

        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared_file_name", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // With no saved start timestamp the default is now, which gives zero elapsed days.
        long startDate = sharedPref.getLong(MainActivity.STATS_STARTING_TIMESTAMP, currentTime);

        // Whole days, truncated: 36 hours count as 1 day.
        long days = TimeUnit.MILLISECONDS.toDays(currentTime - startDate);
        // Less than a full day counts as one, so the division below cannot divide by zero and the
        // average then equals the total.
        if (days == 0) {
            days = 1;
        }
        // Integer division: 7200 seconds over 3 days gives 2400, shown as " 40m 00s/día".
        long perDay = totalTime/days;

        TextView totalTV = (TextView) parent.findViewById(R.id.total_stats_num);
        totalTV.setText(formatTime(totalTime));

        TextView perDayTV = (TextView) parent.findViewById(R.id.per_day_stats_num);
        perDayTV.setText(formatTime(perDay)+"/día");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle("Estadísticas de toque");
        RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_stats, container,false);

        populateStats(parent);
        return parent;
    }

    /**
     * Stores the list as a JSON string under "stats", so it travels in the argument bundle that
     * populateStats reads.
     */
    public static DialogFragmentStats newInstance(ArrayList<MainActivity.StatsItem> statsItems) {
        Bundle bdl = new Bundle();
        Gson gson = new GsonBuilder().create();
        bdl.putString("stats", gson.toJson(statsItems));
        DialogFragmentStats fragment = new DialogFragmentStats();
        fragment.setArguments(bdl);

        return  fragment;
    }
}
