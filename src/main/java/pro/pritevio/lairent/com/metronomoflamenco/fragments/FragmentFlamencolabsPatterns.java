/*
 * Lets the user pick audio patterns, hear them together as a loop at a chosen tempo, and save the
 * selection as an AudioLoop named by the arguments. onCreateView wires the controls and calls
 * queryPatterns, which reads the pinned patterns, re-pins and shows them, then repeats against the
 * network. Each checked pattern gets a row in a shared container through addPatternToContainer,
 * which builds a Track with its own volume slider via addTrack. The static track list, selected
 * list, container and BPM are shared by these static methods and the play button, so onCreateView
 * must bind the container before any row is added.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.AudioPalos;
import pro.pritevio.lairent.com.metronomoflamenco.PlayAudioThread;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.adapters.PatternsAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.LoopsHelper;
import pro.pritevio.lairent.com.metronomoflamenco.parse.DeleteCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.FindCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseObject;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseQuery;
import pro.pritevio.lairent.com.metronomoflamenco.parse.SaveCallback;

public class FragmentFlamencolabsPatterns extends Fragment {

    /**
     * Starting linear volume for each new track; with the slider mapping in setAudioVolume it sits
     * at progress 82.
     */
    public final static double INITIAL_TRACK_VOLUME = 0.5;
    PlayAudioThread mPlayAudioThread;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PatternsAdapter mAdapter;
    ProgressBar mProgressbar;
    /**
     * Whether the selected-pattern container is shown; the arrow toggles it.
     */
    boolean mIsOpen = true;
    /**
     * Patterns from the last query pass whose pin succeeded. It stays null until then, which the
     * play and save buttons check.
     */
    List<JSONParseClasses.AudioPattern> mPatterns;
    /**
     * Kept in step with mPatternsSelected: a new row adds one track and its pattern, the row's
     * checkbox removes both, and each successful query pass clears and rebuilds them.
     */
    static ArrayList<JSONClasses.Track> mTracks = new ArrayList<>();
    static ArrayList<JSONParseClasses.AudioPattern> mPatternsSelected = new ArrayList<>();
    /**
     * Tempo used when building a clock; the BPM slider sets it to progress plus 50.
     */
    public static int mBPM = 180;
    /**
     * Static so the static addPatternToContainer can add rows; it points at the view of the latest
     * onCreateView.
     */
    private static LinearLayout mSelectedPatternsContainer;

    @Override
    public void onAttach(Activity activity) {
        mPlayAudioThread = PlayAudioThread.getInstance(activity);
        super.onAttach(activity);
    }

    /**
     * Does nothing when activity is null. The row's volume slider drives the new Track. Its
     * checkbox undoes each step taken here for that pattern, clears the pattern's checked flag and
     * re-filters the adapter.
     */
    public static void addPatternToContainer(final Activity activity, final JSONParseClasses.AudioPattern audioPattern, final PatternsAdapter adapter){
        if(activity != null) {
            final View patternItem = activity.getLayoutInflater()
                    .inflate(R.layout.pattern_selected_item, mSelectedPatternsContainer, false);
            TextView name = (TextView) patternItem.findViewById(R.id.loop_name);
            TextView tiemposTV = (TextView) patternItem.findViewById(R.id.tiempos);
            TextView intrumentTV = (TextView) patternItem.findViewById(R.id.instrument);
            final View division = patternItem.findViewById(R.id.division_line);
            // The divider shows only when rows already exist, so the first row has none above it.
            if (mSelectedPatternsContainer.getChildCount() > 0) {
                division.setVisibility(View.VISIBLE);
            } else {
                division.setVisibility(View.GONE);
            }
            ImageButton showCheckbox = (ImageButton) patternItem.findViewById(R.id.loop_checkbox);
            SeekBar sb = (SeekBar) patternItem.findViewById(R.id.volume);
            final JSONClasses.Track track = addTrack(sb, audioPattern);
            mTracks.add(track);
            mPatternsSelected.add(audioPattern);
            name.setText(audioPattern.getPatternName());
            // The instrument label is looked up by the pattern's instrument id parsed as an
            // Integer.
            intrumentTV.setText(ParseHelper.getInstruments().get(Integer.valueOf(audioPattern.getInstrumentId())));
            tiemposTV.setText("(" + audioPattern.getNumberOfTempos() + ")");
            showCheckbox.setImageResource(android.R.drawable.checkbox_on_background);
            showCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal runs only while the pattern reports itself checked.
                    if (audioPattern.getChecked()) {
                        mSelectedPatternsContainer.removeView(patternItem);
                        mTracks.remove(track);
                        mPatternsSelected.remove(audioPattern);
                        audioPattern.put("checked", false);
                        adapter.filter();
                    }
                }
            });
            mSelectedPatternsContainer.addView(patternItem);
        }
    }

    /**
     * Slider progress p maps to p + 50 BPM, so the max of 250 gives 50 to 300 and progress 130
     * gives the default 180. Any change while playing stops playback and resets the play icon, so
     * a new tempo takes effect on the next press.
     */
    private void setBpmSeekbar(SeekBar bpmSeekbar, final TextView bpmText, final ImageView play) {
        bpmSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBPM = progress+50;
                bpmText.setText(""+mBPM);
                if(mPlayAudioThread.isPlaying()){
                    mPlayAudioThread.stopPlaying();
                    play.setImageResource(android.R.drawable.ic_media_play);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        bpmText.setText("180");
        // setMax comes first because SeekBar's default max of 100 would clamp progress 130. The
        // listener is already attached, so setting the progress also sets mBPM to 180.
        bpmSeekbar.setMax(250);
        bpmSeekbar.setProgress(130);
    }

    /**
     * Keeps the checked patterns in their list order; an empty input or no checked pattern gives
     * an empty list.
     */
    private ArrayList<JSONParseClasses.AudioPattern> getCheckedAudioPatterns(List<JSONParseClasses.AudioPattern> patterns){
        ArrayList<JSONParseClasses.AudioPattern> checkedAudioPatterns = new ArrayList<>();
        for (int i = 0; i < patterns.size(); i++) {
            if(patterns.get(i).getChecked()){
                checkedAudioPatterns.add(patterns.get(i));
            }
        }
        return checkedAudioPatterns;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_flamencolab_patterns, container, false);

        mRecyclerView = (RecyclerView) parent.findViewById(R.id.loops_list);
        mRecyclerView.setHasFixedSize(true);
        mProgressbar = (ProgressBar) parent.findViewById(R.id.progress_bar);
        mSelectedPatternsContainer = (LinearLayout) parent.findViewById(R.id.selected_patterns_container);

        final ImageView play = (ImageView) parent.findViewById(R.id.play_patterns);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles: it stops playback if running, otherwise it builds and starts
                // a loop.
                if(mPlayAudioThread.isPlaying()){
                    mPlayAudioThread.stopPlaying();
                    play.setImageResource(android.R.drawable.ic_media_play);
                }else if(mPatterns != null && !getCheckedAudioPatterns(mPatterns).isEmpty()){
                    play.setImageResource(android.R.drawable.ic_media_pause);
                    // mPatterns stays null until the first query has finished pinning, so a press
                    // before then, or with no pattern checked, plays nothing.
                    ArrayList<JSONParseClasses.AudioPattern> checkedAudioPatterns = getCheckedAudioPatterns(mPatterns);
                    // The clock is built from the checked patterns, the per-row tracks with their
                    // volumes, and the current BPM. It is then loaded and gain-adjusted, and the
                    // player is started on PlayAudioThread.mPaloPlaying.
                    JSONClasses.Palos clock = LoopsHelper.createNewClock(checkedAudioPatterns, mTracks, mBPM);
                    AudioPalos.loadPaloV2InThread(clock);
                    PlayAudioThread.calculateAGC(null);
                    // Nothing here reacts to the stop event, so the icon changes only through this
                    // button or the BPM slider.
                    mPlayAudioThread.startPlaying(PlayAudioThread.mPaloPlaying, new PlayAudioThread.OnAudioLoopEvent() {
                        @Override
                        public void audioStoped(boolean cause) {

                        }
                    });
                }
            }
        });

        SeekBar bpmSeekbar = (SeekBar) parent.findViewById(R.id.bpm_seekbar);
        TextView bpmText = (TextView) parent.findViewById(R.id.text_bpm);

        ImageView saveRhythm = (ImageView) parent.findViewById(R.id.save_rhythm);
        setBpmSeekbar(bpmSeekbar, bpmText, play);

        saveRhythm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved before the first successful query pass.
                if(mPatterns == null) return;
                JSONParseClasses.AudioLoop audioLoop = new JSONParseClasses.AudioLoop();
                // The name and palo id come from the arguments written by newInstance, and the
                // loop holds whichever patterns are checked at click time.
                audioLoop.setAudioPatterns(getArguments().getString("loopName"), getArguments().getInt("paloId"), getCheckedAudioPatterns(mPatterns));
                audioLoop.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The save completes asynchronously; if the fragment has been detached by
                        // then, there is no context for the toast.
                        if(getActivity() == null) return;
                        if(e != null){
                            Toast.makeText(getActivity(), "error saving Loop", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(), "Loop Saved", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        final ImageView arrowView = (ImageView) parent.findViewById(R.id.open_arrow);
        // The arrow icon follows mIsOpen: up while the container shows, down while it is hidden.
        if(mIsOpen){
            arrowView.setImageResource(android.R.drawable.arrow_up_float);
        }else {
            arrowView.setImageResource(android.R.drawable.arrow_down_float);
        }
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsOpen = ! mIsOpen;
                if(mIsOpen){
                    mSelectedPatternsContainer.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(android.R.drawable.arrow_up_float);
                }else{
                    mSelectedPatternsContainer.setVisibility(View.GONE);
                    arrowView.setImageResource(android.R.drawable.arrow_down_float);
                }
            }
        });
        //crear el aspecto
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PatternsAdapter(getActivity(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
        // Starts with the pinned copy; queryPatterns moves on to the network by itself.
        queryPatterns(true);
        return parent;
    }

    /**
     * With fromLocalDatastore true, it reads the named pin and then, after success or any failure,
     * calls itself with false for a network read; the network pass never chains further. Results
     * are ordered by paloId, then patternName, then numberOfTempos, all descending.
     */
    private void queryPatterns(final boolean fromLocalDatastore) {
        mProgressbar.setVisibility(View.VISIBLE);
        ParseQuery<JSONParseClasses.AudioPattern> query = ParseQuery.getQuery(JSONParseClasses.AudioPattern.class);
        if(fromLocalDatastore) {
            query.fromPin("audio_patterns_local_storage"); // Pin name
        }
        query.orderByDescending("paloId");
        query.addDescendingOrder("patternName");
        query.addDescendingOrder("numberOfTempos");
        query.findInBackground(new FindCallback<JSONParseClasses.AudioPattern>() {
            @Override
            public void done(final List<JSONParseClasses.AudioPattern> objects, ParseException e) {
                // The spinner stays up after a successful cached read because the network pass
                // follows; only the network pass or an error hides it.
                if(!fromLocalDatastore){
                    mProgressbar.setVisibility(View.GONE);
                }
                if(e != null){
                    mProgressbar.setVisibility(View.GONE);
                    e.printStackTrace();
                    if(fromLocalDatastore) {
                        queryPatterns(false);
                    }
                }else{
                    // The old pin is cleared before the new objects are pinned; if either step
                    // fails, the list and the selection are left unchanged and a cached pass goes
                    // on to the network.
                    ParseObject.unpinAllInBackground("audio_patterns_local_storage", new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null){
                                ParseObject.pinAllInBackground("audio_patterns_local_storage", objects, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            // Each successful pass replaces the list and rebuilds
                                            // every selected row from the patterns' checked flags.
                                            // The tracks therefore start again at
                                            // INITIAL_TRACK_VOLUME, and earlier slider changes are
                                            // dropped.
                                            mPatterns = objects;
                                            mAdapter = new PatternsAdapter(getActivity(), objects);
                                            mRecyclerView.setAdapter(mAdapter);
                                            mTracks.clear();
                                            mPatternsSelected.clear();
                                            mSelectedPatternsContainer.removeAllViews();
                                            for (int i = 0; i < mPatterns.size(); i++) {
                                                // Every pattern is registered with ParseHelper, not
                                                // only the checked ones.
                                                ParseHelper.addPatternToHashMap(mPatterns.get(i));
                                                if(mPatterns.get(i).getChecked()) {
                                                    addPatternToContainer(getActivity(), mPatterns.get(i), mAdapter);
                                                }
                                            }
                                            mAdapter.filter();
                                            if(fromLocalDatastore) {
                                                queryPatterns(false);
                                            }
                                        } else if(fromLocalDatastore) {
                                            queryPatterns(false);
                                        }
                                    }
                                });
                            } else if(fromLocalDatastore) {
                                queryPatterns(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps a linear volume v to slider progress 100 × (1 + ln v / 4), and back as v = exp(−4 × (1
     * − p/100)). For example, 0.5 gives progress 82, 82 gives about 0.49, and 100 gives 1.0.
     * Volume 0 and progress 0 map to each other as a special case, since ln 0 is undefined and
     * exp(−4) is not silent.
     */
    private static void setAudioVolume(SeekBar sb, final JSONClasses.Track t) {
        double sbPos = 0;
        if (t.trackVolume != 0) sbPos = 1.0 + Math.log(t.trackVolume) / 4.0;
        sb.setProgress((int) (sbPos*100));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume, so setting the progress in code leaves the
                // track's value as it was.
                if (fromUser) {
                    if (progress == 0) {
                        t.trackVolume = 0;
                    } else {
                        t.trackVolume = Math.exp(-(1.0 - progress/100.0)*4.0);
                    }
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            // Gain is recomputed once when the drag ends rather than at every step.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {PlayAudioThread.calculateAGC(null); }
        });
    }

    /**
     * Builds a track that plays just this pattern, addressed by its object id in a one-entry
     * sequence, unmuted and at INITIAL_TRACK_VOLUME. It binds the slider to the track before
     * returning it.
     */
    public static JSONClasses.Track addTrack(SeekBar sb, JSONParseClasses.AudioPattern audioPattern){
        JSONClasses.Track t = new JSONClasses.Track();
        t.name = audioPattern.getPatternName();
        t.patternSequenceIds = new String[1];
        t.patternSequenceIds[0] = audioPattern.getObjectId();
        t.patternSequence = null;
        t.notMute = 1;
        t.trackVolume = INITIAL_TRACK_VOLUME;
        setAudioVolume(sb, t);
        return t;
    }

    @Override
    public void onPause() {
        // Adds nothing to the superclass; no playback is stopped here.
        super.onPause();
    }

    /**
     * Stores the loop name and palo id that the save button reads from the arguments.
     */
    public static FragmentFlamencolabsPatterns newInstance(String loopName, int paloId) {
        FragmentFlamencolabsPatterns fragmentPatterns = new FragmentFlamencolabsPatterns();
        Bundle bdl = new Bundle();
        bdl.putString("loopName", loopName);
        bdl.putInt("paloId", paloId);
        fragmentPatterns.setArguments(bdl);
        return fragmentPatterns;
    }
}
