/*
 * Lets the user switch a speed trainer off, to a continuous mode or to a stepwise mode, and edit
 * each mode's bpm fields, keeping the chosen mode in the palo object returned by
 * MainActivity.getActualPalo(). onCreateView inflates the layout, sets the toggle from the palo's
 * STMode, shows the matching panel through setVisibleStuff and fills the edit fields from the
 * palo's stored values. The toggle and spinner listeners both route through setVisibleStuff, which
 * writes STMode and swaps panel visibility, while lastMode remembers the last non-off mode so that
 * turning the toggle back on restores it. The typed values reach AudioPalos only when
 * hidingFragment runs, which needs onCreateView to have bound the fields first.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import pro.pritevio.lairent.com.metronomoflamenco.AudioPalos;
import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;

public class FragmentSpeedTrainer extends Fragment {

	ToggleButton modeEnabled;
	Spinner modeSelection;
	RelativeLayout continuousModeRelative;
	RelativeLayout stepWiseModeRelative;
	MainActivity mActivity;
	JSONClasses.Palos mActualPalo;
	/**
	 * Mode restored when the toggle is turned back on while STMode is off; it starts as
	 * continuous, so the first enable with no earlier mode opens the continuous panel.
	 */
	public int lastMode = JSONClasses.MODE_CONTINUOUS;

	EditText startET;
	EditText stopET;
	EditText compassesET;

	EditText from;
	EditText to;
	EditText steps;
	EditText every;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any host other than MainActivity; hidingFragment
		// hands this reference to AudioPalos.
		mActivity = (MainActivity) activity;
	}

	// Speed trainer modes: 0 = disabled, 1 = continuous, 2 = stepwise
	private void setVisibleStuff(int mode) {
		Log.d("mode","mode="+mode);
		// Each branch writes the new mode into the shared palo, shows only its own panel, syncs
		// the spinner (position 0 continuous, 1 stepwise) and re-registers the listeners; a value
		// outside the three constants changes nothing.
		switch(mode) {
			case JSONClasses.MODE_OFF:
				mActualPalo.STMode = JSONClasses.MODE_OFF;
				modeSelection.setVisibility(View.GONE);
				continuousModeRelative.setVisibility(View.GONE);
				stepWiseModeRelative.setVisibility(View.GONE);
				enableSpinnerAndToogleActions();
				break;
			case JSONClasses.MODE_CONTINUOUS:
				continuousModeRelative.setVisibility(View.VISIBLE);
				modeSelection.setVisibility(View.VISIBLE);
				stepWiseModeRelative.setVisibility(View.GONE);
				mActualPalo.STMode = JSONClasses.MODE_CONTINUOUS;
				// Matching the spinner to the mode keeps it consistent when the mode came from the
				// toggle or from the stored palo rather than from the spinner itself.
				modeSelection.setSelection(0);
				enableSpinnerAndToogleActions();

				break;
			case JSONClasses.MODE_DISCRETE:
				mActualPalo.STMode = JSONClasses.MODE_DISCRETE;
				modeSelection.setVisibility(View.VISIBLE);
				continuousModeRelative.setVisibility(View.GONE);
				stepWiseModeRelative.setVisibility(View.VISIBLE);
				modeSelection.setSelection(1);
				enableSpinnerAndToogleActions();

				break;
		}
	}

	private void enableSpinnerAndToogleActions() {

		// Turning on reapplies STMode, or lastMode if STMode is off; turning off first saves a
		// non-off STMode into lastMode, so stepwise, then off, then on returns to stepwise.
		modeEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d("mode", "toggle");
				if(isChecked) {
					if(mActualPalo.STMode==JSONClasses.MODE_OFF) {
						setVisibleStuff(lastMode);
					} else {
						setVisibleStuff(mActualPalo.STMode);
					}
				} else {
					if(mActualPalo.STMode!=JSONClasses.MODE_OFF) {
						lastMode = mActualPalo.STMode;
					}
					setVisibleStuff(JSONClasses.MODE_OFF);
				}
			}
		});

		modeSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d("mode", "spinner");
				// Position 0 means continuous and any other position stepwise, mirroring the
				// setSelection calls in setVisibleStuff.
				if (position == 0) {
					setVisibleStuff(JSONClasses.MODE_CONTINUOUS);
				} else {
					setVisibleStuff(JSONClasses.MODE_DISCRETE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_speed_trainer, container, false);

		modeEnabled = (ToggleButton) parent.findViewById(R.id.mode_enable);
		modeSelection = (Spinner) parent.findViewById(R.id.mode_selection);

		continuousModeRelative = (RelativeLayout) parent.findViewById(R.id.continuous_mode_relative);
		stepWiseModeRelative = (RelativeLayout) parent.findViewById(R.id.stepwise_mode_relative);

		mActualPalo = MainActivity.getActualPalo();

		// The toggle is set before any listener is registered on this freshly inflated view, so
		// this setChecked does not run the toggle callback.
		if(mActualPalo.STMode!=JSONClasses.MODE_OFF) {
			modeEnabled.setChecked(true);
		} else {
			modeEnabled.setChecked(false);
		}

		Log.d("mode","create");
		setVisibleStuff(mActualPalo.STMode);
		// Registers the listeners even when STMode matched no case in setVisibleStuff.
		enableSpinnerAndToogleActions();

		startET = (EditText) parent.findViewById(R.id.start_bpm);
		stopET = (EditText) parent.findViewById(R.id.stop_bpm);
		compassesET = (EditText) parent.findViewById(R.id.compasses_count);

		JSONClasses.Palos palo = MainActivity.getActualPalo();

		// The stored bounds are cast to int before display, dropping any fractional part; the
		// compass count is shown without a cast.
		startET.setText("" + (int) palo.STCFrom);
		stopET.setText("" + (int) palo.STCTo);
		compassesET.setText("" + palo.STCNumberOfCompases);

		from = (EditText) parent.findViewById(R.id.start_bpm_2);
		to = (EditText) parent.findViewById(R.id.stop_bpm_2);
		steps = (EditText) parent.findViewById(R.id.step);
		every = (EditText) parent.findViewById(R.id.every_bars);

		from.setText("" + (int) palo.STDFrom);
		to.setText("" + (int) palo.STDTo);
		steps.setText("" + (int) palo.STDDelta);
		every.setText("" + palo.STDEvery);

		return parent;
	}

	public static FragmentSpeedTrainer newInstance() {
		FragmentSpeedTrainer fragment = new FragmentSpeedTrainer();
		return fragment;

	}

	/**
	 * Pushes the current mode and typed values to AudioPalos. If the active mode's fields are
	 * empty or not integers, the palo keeps its old values.
	 */
	public void hidingFragment() {
		// Keeps lastMode in step with the mode being committed, so a later enable restores it.
		if(mActualPalo.STMode!=JSONClasses.MODE_OFF) {
			lastMode = mActualPalo.STMode;
		}
		try {
			// Every argument is parsed before its AudioPalos call starts, so one bad field skips
			// the whole call; MODE_OFF reads no fields and cannot fail here.
			switch (mActualPalo.STMode) {
				case JSONClasses.MODE_OFF:
					AudioPalos.disableSpeedTrainer(mActivity);
					break;
				case JSONClasses.MODE_CONTINUOUS:
					AudioPalos.setNewSpeedTrainerContinuousMode(mActivity,
							Integer.parseInt(startET.getText().toString()),
							Integer.parseInt(stopET.getText().toString()),
							Integer.parseInt(compassesET.getText().toString())
					);
					break;
				case JSONClasses.MODE_DISCRETE:
					AudioPalos.setNewSpeedTrainerStepWiseMode(mActivity,
							Integer.parseInt(from.getText().toString()),
							Integer.parseInt(to.getText().toString()),
							Integer.parseInt(steps.getText().toString()),
							Integer.parseInt(every.getText().toString())
					);
					break;
			}
		} catch (NumberFormatException e) {
			// The old values stay.
		}
	}

}
