/*
 * Lists audio loops in a RecyclerView, one row each with a clock thumbnail, name, like star and
 * count, a play/pause icon and an on/off switch. The switch keeps each loop's checked flag in step
 * with its palo's clock list from LoopsHelper. Turning it on adds a clock built from the loop, and
 * turning it off removes the clock whose objectId matches. Tapping a checked loop's thumbnail
 * selects that clock and finishes the activity with the palo's pager position. The play icon
 * drives the PlayAudioThread instance, and the like area calls the likeLoop cloud function.
 * mActualPaloPlaying is shared by every row's listeners and marks the row drawn with the pause
 * icon.
 */
package pro.pritevio.lairent.com.metronomoflamenco.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pro.pritevio.lairent.com.metronomoflamenco.AudioPalos;
import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.PlayAudioThread;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses.PaloItem;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses.Palos;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses.AudioLoop;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses.AudioPattern;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseClock;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.LoopsHelper;
import pro.pritevio.lairent.com.metronomoflamenco.parse.FunctionCallback;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseCloud;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;

public class LoopsAdapter extends RecyclerView.Adapter<LoopsAdapter.ViewHolder> {

    /**
     * Stored as passed in; rows read and update these same loop objects.
     */
    List<AudioLoop> mDataset;
    /**
     * Adapter position of the row shown with the pause icon, or -1 when none; startPlaying sets it
     * and the stop callbacks clear it.
     */
    public int mActualPaloPlaying = -1;
    /**
     * Taken once from PlayAudioThread.getInstance and used by every row's play button.
     */
    PlayAudioThread mPlayAudioThread;
    /**
     * Used for toasts, for the demo-version stop handling and to return a result and finish after
     * a thumbnail click.
     */
    Activity mActivity;

    // Provide a suitable constructor (depends on the kind of dataset)
    public LoopsAdapter(Activity activity, List<AudioLoop> myDataset) {
        mDataset = myDataset;
        mActivity = activity;
        mPlayAudioThread = PlayAudioThread.getInstance(mActivity);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.loop_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Returns the pager index i whose palo, found through MainActivity.getSelectedPalo(i), has
     * this paloId, so the result is a pager position rather than an index into mPalos; -1 when no
     * page matches.
     */
    public int getPaloPagerPositionFromId(int paloId) {
        for(int i = 0; i < MainActivity.mPalos.size(); i++) {
            if(MainActivity.mPalos.get(MainActivity.getSelectedPalo(i)).paloId == paloId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear search returning the index of the first clock whose objectId equals the given one, or
     * -1 when none does.
     */
    public int getClockFromId(ArrayList<Palos> clocks, String objectId) {
        for(int i = 0; i < clocks.size(); i++) {
            if(clocks.get(i).objectId.equals(objectId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Playback starts only when ParseHelper finds patterns for the loop; the list itself is not
     * used further and only gates loading the clock built from the loop and starting the thread.
     */
    private void startPlaying(AudioLoop actualLoop, int position, PlayAudioThread.OnAudioLoopEvent onAudioLoopEvent) {
        ArrayList<AudioPattern> objects = ParseHelper.getPatternsFromLoop(actualLoop);
        if(objects != null) {
            AudioPalos.loadPaloV2InThread(LoopsHelper.createNewClock(actualLoop));
            mPlayAudioThread.startPlaying(PlayAudioThread.mPaloPlaying, onAudioLoopEvent);
            // The old row is refreshed before the index moves so its icon goes back to play, then
            // the new row is refreshed to show pause.
            notifyItemChanged(mActualPaloPlaying);
            mActualPaloPlaying = position;
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AudioLoop actualLoop = mDataset.get(position);
        // The loop's clock pointer supplies the image id that picks the thumbnail resource.
        ParseClock parseClock = (ParseClock) actualLoop.getParseObject("clockPtr");
        holder.paloThumb.setImageResource(ParseHelper.getClockThumbResourceParse(parseClock.getClockImageId()));
        holder.name.setText(actualLoop.getName());
        final int likesCount = actualLoop.getLikesCount();
        // Appending an empty string passes text; setText with a bare int would be read as a string
        // resource id.
        holder.likesCount.setText(likesCount + "");
        // Captured at bind time; the like listener decides between like and unlike from this
        // value, so it only changes when the row is rebound.
        final boolean isLiked = actualLoop.getLiked();
        if(isLiked) {
            holder.like.setImageResource(android.R.drawable.star_on);
        } else {
            holder.like.setImageResource(android.R.drawable.star_off);
        }

        // Compared against the bind position; startPlaying and the stop callbacks rebind the rows
        // involved so this icon follows mActualPaloPlaying.
        if(position==mActualPaloPlaying) {
            holder.play.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            holder.play.setImageResource(android.R.drawable.ic_media_play);
        }

        // a recycled holder still carries the listener of its previous item
        holder.checkbox.setOnCheckedChangeListener(null);
        // A checked loop shows the switch on and hides the disable overlay; an unchecked one shows
        // the overlay over the row.
        if(actualLoop.getChecked()) {
            holder.checkbox.setChecked(true);
            holder.disable.setVisibility(View.GONE);
        } else {
            holder.checkbox.setChecked(false);
            holder.disable.setVisibility(View.VISIBLE);
        }

        // Acts only when the new switch state disagrees with the loop's checked flag; a change
        // that matches the model returns early.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (actualLoop.getChecked()) {
                    if(isChecked)
                        return;
                    PaloItem paloItem = LoopsHelper.getPaloFromId(actualLoop.getPaloId());
                    ArrayList<Palos> clocks = paloItem.clocks;
                    int pos = getClockFromId(clocks, actualLoop.getObjectId());
                    if (pos != -1 && clocks.size() == 1) {
                        // A palo keeps its last clock: the loop stays checked and the rebind
                        // turns the switch back on.
                        notifyItemChanged(position);
                        return;
                    }
                    actualLoop.setChecked(false);
                    // Unchecking removes this loop's clock from its palo by objectId; if it was
                    // not found the list is left as is. The palo's selection follows its clock;
                    // when that is the one removed, it stays at its place or on the new last one.
                    if (pos != -1) {
                        clocks.remove(pos);
                        // Example with three clocks and selectedAudio 2: removing pos 1 drops it
                        // to 1, the same clock; removing pos 2 leaves size 2, equal to
                        // selectedAudio, so it becomes 1, the new last; removing pos 0 with
                        // selectedAudio 0 keeps 0, now the next clock.
                        if (paloItem.selectedAudio > pos || paloItem.selectedAudio == clocks.size())
                            paloItem.selectedAudio--;
                    }
                } else {
                    if (!isChecked)
                        return;
                    actualLoop.setChecked(true);
                    // The new clock is appended at the end, so existing selectedAudio indices stay
                    // valid.
                    LoopsHelper.getPaloFromId(actualLoop.getPaloId()).clocks.add(LoopsHelper.createNewClock(actualLoop));
                }
                // Rebinding updates the disable overlay for the new state.
                notifyItemChanged(position);
            }
        });

        holder.paloThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed before the checked test but used only when the loop is checked; it is
                // -1 when no pager page has this palo, and that value is sent as is.
                int posX = getPaloPagerPositionFromId(actualLoop.getPaloId());
                PaloItem paloItem = LoopsHelper.getPaloFromId(actualLoop.getPaloId());
                if (actualLoop.getChecked()) {
                    ArrayList<Palos> clocks = paloItem.clocks;
                    int posY = getClockFromId(clocks, actualLoop.getObjectId());
                    if (posY != -1) {
                        paloItem.selectedAudio = posY;
                    }

                    // Hands the pager position back under the pagerPos extra with result code 1,
                    // then closes this activity.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("pagerPos", posX);
                    mActivity.setResult(1, resultIntent);
                    mActivity.finish();
                }
            }
        });
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When something is playing, the stop runs first and its callback decides what
                // follows. If another row, or none, was marked, this loop starts. If this row was
                // marked, the marker is only cleared, so a second tap on a playing row works as
                // pause.
                if (mPlayAudioThread.isPlaying()) {
                    mPlayAudioThread.stopPlaying(new PlayAudioThread.OnAudioLoopEvent() {
                        @Override
                        public void audioStoped(boolean cause) {
                            if(mActualPaloPlaying != position) {
                                startPlaying(actualLoop, position, null);
                            } else {
                                mActualPaloPlaying = -1;
                                notifyItemChanged(position);
                            }
                            if(cause) {
                                // A true cause hands over to MainActivity's demo-version stop
                                // handling.
                                MainActivity.isDemoVersionStopPlaying(mActivity);
                            }
                        }
                    });
                    // Refreshes the row marked as playing at the moment of the tap, before the
                    // stop callback runs.
                    notifyItemChanged(mActualPaloPlaying);
                } else {
                    // Nothing is playing, so this loop starts with a callback that clears the
                    // marker when playback reports a stop; on a true cause it also stops the
                    // thread and runs the demo handling.
                    startPlaying(actualLoop, position, new PlayAudioThread.OnAudioLoopEvent() {
                        @Override
                        public void audioStoped(boolean cause) {
                            mActualPaloPlaying = -1;
                            notifyItemChanged(position);
                            if(cause) {
                                mPlayAudioThread.stopPlaying();
                                MainActivity.isDemoVersionStopPlaying(mActivity);
                            }
                        }
                    });
                }
            }
        });

        holder.likesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData user = UserData.getInstance();
                HashMap<String,Object> params = new HashMap<String, Object>();
                params.put("userId", user.getObjectId());
                params.put("objectId", actualLoop.getObjectId());
                // likeIt asks for the opposite of the bound state, and the toast shows at once,
                // before the cloud call answers.
                params.put("likeIt", !isLiked);
                if(isLiked) {
                    Toast.makeText(mActivity, ":(", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, ":)", Toast.LENGTH_LONG).show();
                }
                ParseCloud.callFunctionInBackground("likeLoop", params, new FunctionCallback<AudioLoop>() {
                    @Override
                    public void done(AudioLoop audioLoop, ParseException e) {
                        if (e == null) {
                            // Marks the loop returned by the cloud function with the toggled
                            // state, pins it locally and takes its count into the row's loop.
                            audioLoop.setLiked(!isLiked);
                            audioLoop.pinInBackground("audio_loops_local_storage");
                            actualLoop.setLikesCount(audioLoop.getLikesCount());
                            notifyItemChanged(position);
                            Log.d("liking", "success");
                        } else {
                            // On error only a log line is written; the row keeps its bound count
                            // and star.
                            Log.d("liking", "error" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every loop in the list; this adapter does no filtering.
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        /**
         * Overlay shown while the loop is unchecked.
         */
        View disable;
        ImageView paloThumb;
        Switch checkbox;
        ImageView play;
        ImageView like;
        TextView likesCount;
        LinearLayout likesContainer;

        /**
         * Looks up every child view once per holder, so binding only sets values and listeners on
         * these references.
         */
        public ViewHolder(RelativeLayout layoutContainer) {
            super(layoutContainer);
            name = (TextView) layoutContainer.findViewById(R.id.loop_name);
            disable = layoutContainer.findViewById(R.id.disable_palo);
            paloThumb = (ImageView) layoutContainer.findViewById(R.id.palo_logo);
            checkbox = (Switch) layoutContainer.findViewById(R.id.loop_checkbox);
            play = (ImageView) layoutContainer.findViewById(R.id.play_loop);
            like = (ImageView) layoutContainer.findViewById(R.id.like_loop);
            likesCount = (TextView) layoutContainer.findViewById(R.id.likes_count);
            likesContainer = (LinearLayout) layoutContainer.findViewById(R.id.likes_container);
        }
    }

}
