/*
 * Lets the user set a clock's default tempo by typing it, stepping it with plus and minus, or
 * tapping a rhythm on a tap area. newInstance packs the clock index, the bpm bounds and the
 * starting tempo into the arguments, and onCreateView reads them back, fills the text field and
 * wires the buttons. A CalculateBPMforView on the tap area writes running tempo estimates into
 * that same field, so the field holds the one value that ok parses and stores into the chosen
 * clock of the selected palo in MainActivity.mPalos. Ok and cancel both hide MainActivity's
 * options container and reset its selected option to -1.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pro.pritevio.lairent.com.metronomoflamenco.CalculateBPMforView;
import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;

public class FragmentTapBpmSelection extends Fragment {


	/**
	 * Index into the selected palo's clocks list whose defaultBPM the ok button overwrites.
	 */
	int selectedAudio;

	/**
	 * These bounds limit only the plus and minus buttons; typed or tapped values are not checked
	 * against them.
	 */
	int maxBPM;
	int minBPM;
	int defaultBPM;
	MainActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any host other than MainActivity; ok and cancel
		// use it to close the options container.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.bpm_entry_layout, container, false);

		final EditText mET = (EditText) parent.findViewById(R.id.textentrybpm);

		defaultBPM = getArguments().getInt("defaultBPM");
		minBPM = getArguments().getInt("minBPM");
		maxBPM = getArguments().getInt("maxBPM");
		selectedAudio = getArguments().getInt("selectedAudio");

		mET.setText(""+defaultBPM);

		ImageButton minus = (ImageButton) parent.findViewById(R.id.minusbuton);
		ImageButton plus = (ImageButton) parent.findViewById(R.id.plusbuton);
		ImageButton ok = (ImageButton) parent.findViewById(R.id.textentryok);
		ImageButton cancel = (ImageButton) parent.findViewById(R.id.textentrycancel);

		TextView tapArea = (TextView) parent.findViewById(R.id.tap_area);

		CalculateBPMforView tapBpmCalculator =  new CalculateBPMforView(tapArea, new CalculateBPMforView.OnTapEvent () {

			@Override
			public void onPartialBPM(double BPM) {
				// Truncates each estimate, e.g. 97.8 becomes 97, replacing whatever the user had
				// typed.
				mET.setText("" + (int) BPM);
			}
			@Override
			public void onFinished() {
				// Parses whatever the field holds when tapping finishes; if the user has since
				// left it non-numeric, the invalid-number toast is shown instead.
				try {
					int BPMCalc = Integer.parseInt(mET.getText().toString());
					// Reports the parsed tempo through MainActivity.sendEvent and confirms it in a
					// toast; nothing is stored on the clock until ok is pressed.
					MainActivity.sendEvent(getActivity(), "TapBPMSelection", "TempoCalculated", "", BPMCalc);
					Toast.makeText(getActivity(), ""+getString(R.string.tempo_calculated)+" = "+BPMCalc, Toast.LENGTH_LONG).show();
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
				}
			}
		});

		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus and minus move by one only while inside the range [minBPM, maxBPM];
				// non-numeric text is kept and the invalid-number toast is shown.
				try {
					int actual = Integer.parseInt(mET.getText().toString());
					// The strict comparison stops at the bound: with minBPM 40, a field of 41
					// steps to 40 and a field of 40 stays.
					if(actual>minBPM) {
						mET.setText("" + (actual - 1));
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
				}
			}
		});

		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int actual = Integer.parseInt(mET.getText().toString());
					// With maxBPM 250, a field of 249 steps to 250 and a field of 250 stays.
					if(actual<maxBPM) {
						mET.setText("" + (actual + 1));
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
				}
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The clock is looked up first, but defaultBPM is assigned only after the
					// parse succeeds, so bad text leaves it unchanged and keeps the container
					// open.
					JSONClasses.Palos palos = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(selectedAudio);
					palos.defaultBPM = Integer.parseInt(mET.getText().toString());
					mActivity.mFragmentOptionsContainer.setVisibility(View.GONE);
					MainActivity.mSelectedOption = -1;
					// Runs only after the new defaultBPM is stored and the container hidden,
					// passing the same clock index.
					mActivity.setSeekBar(getActivity(), selectedAudio);
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without touching the clock, discarding any typed or tapped value.
				mActivity.mFragmentOptionsContainer.setVisibility(View.GONE);
				MainActivity.mSelectedOption = -1;
			}
		});

		return parent;
	}

	public static FragmentTapBpmSelection newInstance(int selectedAudio, int maxBPM, int minBPM, int defaultBPM) {
		Bundle bdl = new Bundle();

		bdl.putInt("selectedAudio", selectedAudio);
		bdl.putInt("maxBPM", maxBPM);
		bdl.putInt("minBPM", minBPM);
		bdl.putInt("defaultBPM", defaultBPM);

		FragmentTapBpmSelection fragment = new FragmentTapBpmSelection();

		fragment.setArguments(bdl);

		return fragment;

	}

}
