/*
 * Shows a filtered subset of audio patterns in a RecyclerView, each row with a name, palo,
 * instrument, tiempos count, play/pause icon and checkbox image. The full list is kept apart from
 * the shown one, which stays empty until filter() fills it with unchecked patterns. Once a palo is
 * selected, filter() also keeps only that palo's patterns and those with palo id -1. Checking a
 * row marks its pattern, selects its palo, hands it to
 * FragmentFlamencolabsPatterns.addPatternToContainer and refilters, so the row leaves the list.
 * The play icon builds a one-track clock from the pattern at FragmentFlamencolabsPatterns.mBPM and
 * runs it on the PlayAudioThread instance, with mActualPatternPlaying marking the pause row.
 */
package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.AudioPalos;
import pro.pritevio.lairent.com.metronomoflamenco.PlayAudioThread;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses.Palos;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses.Track;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses.AudioPattern;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentFlamencolabsPatterns;

public class PatternsAdapter extends RecyclerView.Adapter<PatternsAdapter.ViewHolder> {

    /**
     * Every pattern, kept as passed; filter() reads it and never changes its order or size.
     */
    private List<AudioPattern> mFullDataSet;
    /**
     * Rows actually shown; each filter() call rebuilds it from scratch.
     */
    private List<AudioPattern> mDataset;
    private Activity mActivity;
    private PlayAudioThread mPlayAudioThread;
    /**
     * Position in mDataset shown with the pause icon, or -1 when none.
     */
    public int mActualPatternPlaying = -1;
    /**
     * A value of -1 means no palo restriction; it is set from the most recently checked pattern.
     */
    int mSelectedPaloId = -1;
    // Provide a suitable constructor (depends on the kind of dataset)
    public PatternsAdapter(Activity activity, List<AudioPattern> myDataset) {
        mFullDataSet = myDataset;
        // Starts empty, so getItemCount is 0 until filter() runs.
        mDataset = new ArrayList<AudioPattern>();
        mActivity = activity;
        mPlayAudioThread = PlayAudioThread.getInstance(mActivity);
    }

    /**
     * Example with selected palo 5: an unchecked pattern of palo 5 or palo -1 is kept, one of palo
     * 3 is dropped, and any checked pattern is dropped whatever its palo. The whole set is then
     * refreshed because positions shift.
     */
    public void filter() {
        mDataset.clear();
        for(AudioPattern audioPattern : mFullDataSet) {
            if (audioPattern.getChecked()) {
                continue;
            } else {
                if(mSelectedPaloId == -1) {
                    mDataset.add(audioPattern);
                } else {
                    if(audioPattern.getPaloId() == -1 || audioPattern.getPaloId() == mSelectedPaloId) {
                        mDataset.add(audioPattern);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pattern_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // - replace the contents of the view with that element
        if(position % 2 == 0) {
            holder.mLayoutContainer.setBackgroundResource(R.color.even_item_color);
        } else {
            holder.mLayoutContainer.setBackgroundResource(R.color.odd_item_color);
        }
        // Child views are looked up on each bind, because the holder keeps only the container.
        TextView name = (TextView)holder.mLayoutContainer.findViewById(R.id.loop_name);
        TextView palo = (TextView)holder.mLayoutContainer.findViewById(R.id.loop_palo);
        TextView tiemposTV = (TextView)holder.mLayoutContainer.findViewById(R.id.tiempos);
        TextView intrumentTV = (TextView)holder.mLayoutContainer.findViewById(R.id.instrument);
        final ImageView play = (ImageView) holder.mLayoutContainer.findViewById(R.id.loop_go);
        final ImageButton showCheckbox = (ImageButton) holder.mLayoutContainer.findViewById(R.id.loop_checkbox);
        if(position==mActualPatternPlaying) {
            play.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            play.setImageResource(android.R.drawable.ic_media_play);
        }
        // Colour 0x00000000 has alpha zero, so the icon's background is transparent.
        play.setBackgroundColor(0x00000000);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any playing audio is stopped and the marker cleared, whichever row was tapped; a
                // tap starts this row only when nothing is playing.
                if (mPlayAudioThread.isPlaying()) {
                    mPlayAudioThread.stopPlaying();
                    mActualPatternPlaying = -1;
                    notifyDataSetChanged();
                } else {
                    // Uses the position captured at bind time and the BPM value held by
                    // FragmentFlamencolabsPatterns at the moment of the tap.
                    startPlaying(mDataset.get(position), FragmentFlamencolabsPatterns.mBPM, position);
                    notifyDataSetChanged();
                }
            }
        });

        // filter() drops checked patterns, so rows listed after a filter start with the off image.
        if(mDataset.get(position).getChecked()){
            showCheckbox.setImageResource(android.R.drawable.checkbox_on_background);
        } else {
            showCheckbox.setImageResource(android.R.drawable.checkbox_off_background);
        }

        name.setText(mDataset.get(position).getPatternName());
        palo.setText(mDataset.get(position).getPaloName());
        // The pattern's instrument id indexes ParseHelper.getInstruments() to get the shown name.
        intrumentTV.setText(ParseHelper.getInstruments().get(mDataset.get(position).getInstrumentId()));
        tiemposTV.setText(mDataset.get(position).getNumberOfTempos() + " tiempos");

        showCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPattern pattern = mDataset.get(position);
                // Tapping a row that is already checked only swaps the image to off; the pattern's
                // checked flag stays set.
                if(pattern.getChecked()) {
                    showCheckbox.setImageResource(android.R.drawable.checkbox_off_background);
                } else {
                    showCheckbox.setImageResource(android.R.drawable.checkbox_on_background);
                    // The checked flag and the selected palo are set before filter(), so the
                    // refilter drops this pattern and limits the list to its palo; a palo id of -1
                    // removes the limit.
                    pattern.put("checked", true);
                    mSelectedPaloId = mDataset.get(position).getPaloId();
                    FragmentFlamencolabsPatterns.addPatternToContainer(mActivity, mDataset.get(position), PatternsAdapter.this);
                    filter();
                }
            }
        });

    }

    /**
     * Builds a clock with a single unmuted track at full volume and gain 1, whose one sequence id
     * is the pattern's objectId and whose sequence object is left null; the clock takes the
     * pattern's name, its objectId and the given BPM.
     */
    private Palos createNewClock(AudioPattern audioPattern, int BPM) {
        Palos newClock = new Palos();
        newClock.name = audioPattern.getPatternName();
        newClock.objectId = audioPattern.getObjectId();
        newClock.tracksGeneralGain = 1;
        newClock.defaultBPM = BPM;
        Track[] newTracks = {new Track()};
        newTracks[0].name = audioPattern.getPatternName();
        newTracks[0].patternSequenceIds = new String[1];
        newTracks[0].patternSequenceIds[0] = audioPattern.getObjectId();
        newTracks[0].patternSequence = null;
        newTracks[0].notMute = 1;
        newTracks[0].trackVolume = 1;
        newClock.tracks = newTracks;
        return newClock;
    }

    private void startPlaying(AudioPattern pattern, int BPM, final int position) {
        ArrayList<AudioPattern> audioPatterns = new ArrayList<>();
        audioPatterns.add(pattern);
        AudioPalos.loadPaloV2InThread(createNewClock(pattern, BPM));
        // Called with null after the clock is loaded and before playback starts.
        PlayAudioThread.calculateAGC(null);
        // The stop callback is empty, so mActualPatternPlaying changes only through the play icon
        // or another start.
        mPlayAudioThread.startPlaying(PlayAudioThread.mPaloPlaying, new PlayAudioThread.OnAudioLoopEvent() {
            @Override
            public void audioStoped(boolean cause) { }
        });
        mActualPatternPlaying = position;
        notifyDataSetChanged();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the filtered rows, not the full list.
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mLayoutContainer;
        /**
         * Keeps only the container; onBindViewHolder finds the child views itself.
         */
        public ViewHolder(RelativeLayout layoutContainer) {
            super(layoutContainer);
            mLayoutContainer = layoutContainer;
        }
    }
}
