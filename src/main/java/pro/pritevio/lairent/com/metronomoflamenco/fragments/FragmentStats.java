/*
 * Shows per-palo practice times as a list, largest time first, with alternating row shading.
 * newInstance serializes the StatsItem list to JSON in the fragment arguments under "stats";
 * onCreateView inflates the layout and populateStats parses that string back, sorts it and
 * inflates one stats_item row per entry into the statistics container.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentStats extends Fragment {

	private void populateStats(RelativeLayout parent) {

		Gson gson = new GsonBuilder().create();

		// Reads back the JSON written by newInstance; the TypeToken supplies the generic list type
		// that a plain class literal cannot carry.
		ArrayList<MainActivity.StatsItem> statsItems =
				gson.fromJson(getArguments().getString("stats"),
						new TypeToken<ArrayList<MainActivity.StatsItem>>(){}.getType()
				);

		LinearLayout container = (LinearLayout) parent.findViewById(R.id.statistics_container);

		Collections.sort(statsItems, new Comparator<MainActivity.StatsItem>() {
			@Override
			public int compare(MainActivity.StatsItem lhs, MainActivity.StatsItem rhs) {
				// The operands are swapped so that larger times sort first.
				return rhs.time.compareTo(lhs.time);
			}
	 	});

		for(int i=0; i<statsItems.size(); i++){
			// Inflating against parent without attaching gives the row its layout params; the row
			// is added to the container further down.
			RelativeLayout statsItemView = (RelativeLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.stats_item, parent, false);

			TextView nameTV = (TextView) statsItemView.findViewById(R.id.palo_stats_text);
			TextView timeTV = (TextView) statsItemView.findViewById(R.id.time_stats_text);
			nameTV.setText(statsItems.get(i).paloName.toUpperCase());
			long time = statsItems.get(i).time;
			// time is in seconds: 3725 gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3600 − 120 = 5
			// seconds, shown as " 1hs 02m 05s".
			long hours = TimeUnit.SECONDS.toHours(time);
			long minutes = TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(hours);
			long seconds = time - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
			String timeStr;
			// Leading units are dropped when zero, so 65 seconds shows as " 1m 05s" and 7 seconds
			// as " 7s".
			if(hours>0) {
				timeStr = String.format("%2dhs %02dm %02ds", hours, minutes, seconds);
			} else {
				if(minutes>0) {
					timeStr = String.format("%2dm %02ds", minutes, seconds);
				} else {
					timeStr = String.format("%2ds", seconds);
				}
			}
			timeTV.setText(timeStr);
			// Even rows get a grey background and odd rows a fully transparent one.
			if(i%2==0){
				statsItemView.setBackgroundColor(Color.parseColor("#d0d0d0"));
			} else {
				statsItemView.setBackgroundColor(Color.parseColor("#00000000"));
			}

			container.addView(statsItemView);

		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		Bundle bdl = new Bundle();

		RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_stats, container, false);

		populateStats(parent);

		return parent;
	}

	public static FragmentStats newInstance(ArrayList<MainActivity.StatsItem> statsItems) {
		Bundle bdl = new Bundle();

		Gson gson = new GsonBuilder().create();

		// Carrying the list as a string in the arguments Bundle lets it be restored when the
		// system recreates the fragment.
		bdl.putString("stats", gson.toJson(statsItems));

		FragmentStats fragment = new FragmentStats();

		fragment.setArguments(bdl);

		return fragment;

	}

}
