/*
 * Builds a mixer panel for one clock of the selected palo. It shows a mute checkbox and volume
 * slider for each track, plus a general gain slider with an automatic/manual toggle. The palo
 * arrives as JSON in the arguments and is parsed into mPaloSelected, which only sets the starting
 * state of the widgets. Every user edit is written into the live object at
 * MainActivity.mPalos.get(getSelectedPalo()).clocks.get(mPosY). PlayAudioThread.calculateAGC is
 * called on a mute toggle, on volume release and on switching to automatic gain. The panel also
 * hands its volume indicator, gain slider and overflow LED views to the activity, and it shows
 * up/down arrows while more content lies beyond the scroll view's edges.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pro.pritevio.lairent.com.metronomoflamenco.CustomScrollView;
import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.PlayAudioThread;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;

public class FragmentAudioControl extends Fragment implements CustomScrollView.ScrollbarPosition{

    /**
     * Set in onAttach by casting the host. Attaching to any other activity class throws
     * ClassCastException there.
     */
    MainActivity mActivity;
    JSONClasses.Palos mPaloSelected;
    ImageView mTopImageView;
    ImageView mBottomImageView;
    public FragmentAudioControl() {
    }

    // Steepness of the exponential mapping between seekbar position and track volume
    static final double EXP_ALPHA = 4;
    /**
     * Index into the selected palo's clocks list. It picks which live clock entry the listeners
     * below modify.
     */
    int mPosY;

    /**
     * Needs mPaloSelected and mPosY set first, as onCreateView does before calling it.
     */
    private void setUpVolumeControl(final MainActivity context, final LinearLayout parent) {
        final LinearLayout channelsContainer = (LinearLayout) parent.findViewById(R.id.channels_container);
        context.mVolumeIndicator = (ProgressBar) parent.findViewById(R.id.volume_indicator);
        context.mGainIndicator = (SeekBar) parent.findViewById(R.id.gain_seekbar);
        context.mOverflowLed = (ImageView) parent.findViewById(R.id.overflow_led);

        // Clears old rows so rebuilding the panel does not duplicate tracks.
        channelsContainer.removeAllViews();

        JSONClasses.Track[] tracksLocal = mPaloSelected.tracks;

        for (int i=0;i<tracksLocal.length; i++) {
            LinearLayout volumeItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.audio_volume, channelsContainer, false);
            TextView textView = (TextView) volumeItem.findViewById(R.id.instrument);
            textView.setText(tracksLocal[i].name);
            CheckBox cb = (CheckBox) volumeItem.findViewById(R.id.mute_checkbox);
            final SeekBar sb = (SeekBar) volumeItem.findViewById(R.id.audio_seekbar);
            // Reverses the slider mapping: position = 1 + ln(volume)/EXP_ALPHA, then progress =
            // position*100. For example, volume 1 gives 100 and volume e^-2 (about 0.135) gives
            // 50. A volume of zero skips the log, which would be minus infinity, and stays at 0.
            double sbPos = 0;
            if (tracksLocal[i].trackVolume !=0)
            sbPos = 1 + Math.log( tracksLocal[i].trackVolume)/EXP_ALPHA;
            sb.setProgress((int)(sbPos*100));
            // notMute 0 means muted, so the box is unchecked and the slider is locked until the
            // track is unmuted.
            if (tracksLocal[i].notMute == 0){
                cb.setChecked(false);
                sb.setEnabled(false);
            }
            else{
                cb.setChecked(true);
                sb.setEnabled(true);
            }
            // The loop index is copied into a final local so each row's listeners keep their own
            // track index.
            final int indexf = i;
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user write back, so the setProgress call above never
                    // rewrites the stored volume.
                    if (fromUser){
                        // Writes go to the shared live palo, not to the mPaloSelected copy made
                        // from the arguments.
                        JSONClasses.Palos paloSelected = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(mPosY);

                        JSONClasses.Track[] tracks = paloSelected.tracks;
                        // Progress 0 is forced to exact silence because exp never reaches 0.
                        // Otherwise volume = exp(-(1 - p/100)*4), so p=50 gives about 0.135 and
                        // p=100 gives 1.
                        if (progress == 0)
                            tracks[indexf].trackVolume = 0 ;
                        else
                            tracks[indexf].trackVolume = Math.exp(-(1-(((double)progress)/100))*EXP_ALPHA) ;

                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Gain control is recalculated once, when the slider is released, rather than
                    // on every drag step.
                    PlayAudioThread.calculateAGC(getActivity());
                }
            });

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    JSONClasses.Palos paloSelected = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(mPosY);

                    JSONClasses.Track[] tracks = paloSelected.tracks;
                    if (b){
                        tracks[indexf].notMute = 1;
                        sb.setEnabled(true);
                        PlayAudioThread.calculateAGC(getActivity());
                    }

                    else{
                        tracks[indexf].notMute=0;
                        sb.setEnabled(false);
                        PlayAudioThread.calculateAGC(getActivity());
                    }

                }
            });

            channelsContainer.addView(volumeItem);

        }


        TextView gainText = (TextView) parent.findViewById(R.id.gain_text);

        gainText.setText("ganancia automatica");

        final CheckBox gainCB = (CheckBox) parent.findViewById(R.id.gain_checkbox);

        // The slider is editable only in manual gain mode.
        context.mGainIndicator.setEnabled(!mPaloSelected.automaticGain);

        // Gain is stored as progress + 1, so slider values 0..20 give gains 1..21.
        // The setProgress below and PlayAudioThread.setAudioGainProgressBar apply the reverse offset.
        context.mGainIndicator.setMax(20);
        context.mGainIndicator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    JSONClasses.Palos paloSelected = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(mPosY);
                    paloSelected.tracksGeneralGain = progress + 1;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        context.mGainIndicator.setProgress((int) (mPaloSelected.tracksGeneralGain - 1));

        // The listener is removed before setChecked, so setting the initial state does not run the
        // handler, which would write to the live palo and recalculate gain.
        gainCB.setOnCheckedChangeListener(null);

        if (mPaloSelected.automaticGain) {
            TextView gainText2 = (TextView) parent.findViewById(R.id.gain_text);
            gainText2.setText(context.getResources().getString(R.string.automatic_gain));
            gainCB.setChecked(true);
            context.mGainIndicator.setEnabled(false);
        }
        else{
            TextView gainText2 = (TextView) parent.findViewById(R.id.gain_text);
            gainText2.setText(context.getResources().getString(R.string.manual_gain));
            context.mGainIndicator.setEnabled(true);
            gainCB.setChecked(false);
        }

        // Attached only after the initial state is set, so from here on only real toggles reach
        // it.
        gainCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                JSONClasses.Palos paloSelected = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(mPosY);

                if (b) {
                    TextView gainText2 = (TextView) parent.findViewById(R.id.gain_text);
                    gainText2.setText(context.getResources().getString(R.string.automatic_gain));
                    context.mGainIndicator.setEnabled(false);
                    paloSelected.automaticGain = true;
                    // Switching to automatic resets the gain to 1 before the gain control is
                    // recalculated. Switching back to manual only unlocks the slider and leaves
                    // the stored gain as it was.
                    paloSelected.tracksGeneralGain = 1;
                    PlayAudioThread.calculateAGC(getActivity());
                } else {
                    TextView gainText2 = (TextView) parent.findViewById(R.id.gain_text);
                    gainText2.setText(context.getResources().getString(R.string.manual_gain));
                    context.mGainIndicator.setEnabled(true);
                    paloSelected.automaticGain = false;

                }
            }
        });

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.audio_controls, container, false);

        String paloSel = getArguments().getString("paloSelected");
        final Gson gson = new GsonBuilder().create();
        // A separate parsed copy, so changes to it never reach MainActivity.mPalos.
        mPaloSelected = gson.fromJson(paloSel, JSONClasses.Palos.class);

        // Bundle.getInt returns 0 when "posY" is missing, which selects the first clock.
        mPosY = getArguments().getInt("posY");

        mTopImageView = (ImageView) parent.findViewById(R.id.more_up);
        mBottomImageView= (ImageView) parent.findViewById(R.id.more_down);

        setUpVolumeControl(mActivity,parent);

        final CustomScrollView sv = (CustomScrollView) parent.findViewById(R.id.audio_controls_scroll_view);
        sv.setOnScrollbarPosition(this);

        // Posted so the checks run after layout, when the scroll view knows its content height.
        // Run at once, they would see an unmeasured view.
        sv.post(new Runnable() {
            @Override
            public void run() {
                if (sv.isAtBottom()){

                    mBottomImageView.setVisibility(View.INVISIBLE);
                }else
                {

                    mBottomImageView.setVisibility(View.VISIBLE);
                }

                if (sv.isAtTop()){

                    mTopImageView.setVisibility(View.INVISIBLE);
                }else
                {

                    mTopImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        return parent;
    }


    /**
     * The palo travels as a JSON string so it fits in the Bundle and is restored when the fragment
     * is recreated.
     */
    public static FragmentAudioControl newInstance(JSONClasses.Palos palos, int posY) {

        Bundle bdl = new Bundle();
        Gson gson = new GsonBuilder().create();
        String jsonString = gson.toJson(palos);
        bdl.putString("paloSelected", jsonString);
        bdl.putInt("posY", posY);
        FragmentAudioControl fragment = new FragmentAudioControl();

        fragment.setArguments(bdl);

        return fragment;
    }


    /**
     * At the top, only the arrow pointing down stays visible.
     */
    @Override
    public void onScrollBarTop() {
        mTopImageView.setVisibility(View.INVISIBLE);
        mBottomImageView.setVisibility(View.VISIBLE);

    }

    /**
     * At the bottom, only the arrow pointing up stays visible.
     */
    @Override
    public void onScrollBarBottom() {
        mTopImageView.setVisibility(View.VISIBLE);
        mBottomImageView.setVisibility(View.INVISIBLE);

    }

    /**
     * In between, both arrows show that content lies either way.
     */
    @Override
    public void onScrollBarMiddle() {
        mTopImageView.setVisibility(View.VISIBLE);
        mBottomImageView.setVisibility(View.VISIBLE);
    }
}
