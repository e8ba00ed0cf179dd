/*
 * Shows one palo, parsed from JSON fragment arguments, as a vertical list of square clock faces
 * and drives playback for the selected one. mPaloYPosition is the selected row: snapping, flings
 * and the scroll listener all move the list to it and report (mPaloXPosition, row) to the host.
 * Clicking the selected clock starts, resumes or stops the audio thread. startPlaying also starts
 * a worker thread that polls the playback head and lights the matching number, using one of three
 * timing models picked by STMode. onAttach must run first, since it captures the host MainActivity
 * and the audio thread.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pro.pritevio.lairent.com.metronomoflamenco.adapters.ClocksListViewAdapter;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;
import pro.pritevio.lairent.com.metronomoflamenco.fragments.FragmentUserProfile;

public class ClocksFragmentV2 extends Fragment {

    PlayAudioThread mPlayAudioThread;
    private JSONClasses.PaloItem mPaloSelected;
    private int mPaloXPosition;
    private ClocksListView mListView;
    private GestureDetectorCompat mDetector;
    OnUpdatedPositionListener mListener;
    /**
     * Side of a clock face and the row height that scrollSmoothly divides by. It is set from the
     * static screen metrics here, again in onCreateView, and by setSize when the look changes.
     */
    int mWitdh = MainActivity.mScreenWidth - (MainActivity.mMargin * 2);
    private MainActivity mMainActivity = null;
    /**
     * Index of the selected clock row; it starts as the palo's selectedAudio and is the row that
     * startPlaying plays.
     */
    private int mPaloYPosition;

    public int getPaloXPosition() {
        return mPaloXPosition;
    }

    public String getName() {
        return mPaloSelected.name;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (activity instanceof MainActivity)
            mMainActivity = (MainActivity) activity;
        // The click and playback methods use mMainActivity and mPlayAudioThread without null
        // checks, so these assignments are their preconditions and the host must be a
        // MainActivity.
        if (activity != null)
            mPlayAudioThread = PlayAudioThread.getInstance(activity);

        try {
            // If the host does not implement OnUpdatedPositionListener the cast throws, and the
            // exception is rethrown with the host's name in its message.
            mListener = (OnUpdatedPositionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    public interface OnUpdatedPositionListener {
        void OnUpdatedPosition(int posx, int posY);
    }

    public ClocksFragmentV2() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Stores the palo JSON and pager position as arguments under the keys "json" and "position",
     * which onCreateView reads back.
     */
    public static ClocksFragmentV2 newInstance(int position, String paloSelected) {
        Bundle bdl = new Bundle();
        bdl.putString("json", paloSelected);
        bdl.putInt("position", position);
        ClocksFragmentV2 fragment = new ClocksFragmentV2();
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Prepare data
        mWitdh = MainActivity.mScreenWidth - (MainActivity.mMargin * 2);

        Gson gson = new GsonBuilder().create();
        // getArguments() is used unguarded, so the fragment must be built through newInstance.
        mPaloXPosition = this.getArguments().getInt("position");
        String json = this.getArguments().getString("json");
        mPaloSelected = gson.fromJson(json, JSONClasses.PaloItem.class);

        //Inflate the view here
        View rootView = inflater.inflate(
                R.layout.fragment_clock_with_listview,
                container, false);

        // Initialize the ClocksListView with the ClocksListViewAdapter
        mListView = (ClocksListView) rootView.findViewById(R.id.clocks_listview);

        ClocksListViewAdapter adapter = new ClocksListViewAdapter(getActivity(), mPaloSelected, mWitdh);

        mListView.setAdapter(adapter);
        mDetector = new GestureDetectorCompat(getActivity(), new FlingGestureListener());

        // swipeOnTouch consumes down, tap, fling and lift events, so clicks reach the item
        // listener below through onSingleTapUp calling performItemClick.
        mListView.setOnTouchListener(swipeOnTouch);
        //On item click section
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Rows below clocks.size() are clock faces. A click on any later row opens the
                // image selector for a signed-in user, and the profile screen otherwise.
                if (i < mPaloSelected.clocks.size()) {
                    ImageView image = (ImageView) view.findViewById(R.id.image_palo);
                    DrawNumbersView numbersView = (DrawNumbersView) view.findViewById(R.id.numbers_view);
                    clockClick(image, numbersView);

                } else {
                    if (UserData.getInstance().isAuthenticated()) {
                        FragmentUserProfile.openImageWindowSelector(mMainActivity,mMainActivity.mViewPagerImage);
                    } else {
                        MainActivity.openUserProfile(getActivity(), false, true);
                    }
                }

            }
        });

        mPaloYPosition = mPaloSelected.selectedAudio;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Once a scroll settles, the list snaps back to mPaloYPosition; posting
                        // makes setSelection run after the current callback returns.
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(mPaloYPosition);
                            }
                        });
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Lets ClocksListView scroll back to the selected row on size changes while this page is
        // not the one shown in the pager.
        mListView.setCurrentPosX(mPaloXPosition);
        mListView.setCurrentPosY(mPaloYPosition);
        // Posted so the initial selection is applied on a later UI-thread pass, after the adapter
        // and listeners are in place.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mPaloYPosition);
            }
        });

        return rootView;
    }

    /**
     * Child 0 is the first visible row, which after snapping is the selected clock; its face grows
     * to the full screen width while playing.
     */
    public void setPlayingLook(ImageView image, DrawNumbersView numbersView) {
        mMainActivity.setPlayingLook(getActivity());
        ImageView playButton = (ImageView) mListView.getChildAt(0).findViewById(R.id.play_button);
        playButton.setVisibility(View.GONE);
        setSize(image, numbersView, MainActivity.mScreenWidth);
    }

    /**
     * Reverse of setPlayingLook: shows the play button and shrinks child 0 back to the screen
     * width minus both margins.
     */
    public void setStoppedLook() {
        ImageView image = (ImageView) mListView.getChildAt(0).findViewById(R.id.image_palo);
        DrawNumbersView numbersView = (DrawNumbersView) mListView.getChildAt(0).findViewById(R.id.numbers_view);
        mMainActivity.setStopedLook(getActivity());
        ImageView playButton = (ImageView) mListView.getChildAt(0).findViewById(R.id.play_button);
        playButton.setVisibility(View.VISIBLE);
        setSize(image, numbersView, MainActivity.mScreenWidth - (MainActivity.mMargin * 2));
    }

    /**
     * Makes the clock image and the number overlay square at size and stores it in mWitdh, so
     * scrollSmoothly's row height follows the look. For a 1080 px screen with 40 px margins that
     * is 1080 while playing and 1000 when stopped.
     */
    private void setSize(ImageView image, DrawNumbersView numbersView, int size) {
        numbersView.setWidth(size);
        mWitdh = size;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        rlp.height = size;
        rlp.width = size;
        image.setLayoutParams(rlp);

        rlp = (RelativeLayout.LayoutParams) numbersView.getLayoutParams();
        rlp.height = size;
        rlp.width = size;
        numbersView.setLayoutParams(rlp);
    }

    private void startPlaying(final ImageView image, final DrawNumbersView numbersView) {
        // The clock to play comes from MainActivity's palo list at the selected palo and
        // mPaloYPosition. It goes into the static mPaloPlaying, which the number threads read.
        PlayAudioThread.mPaloPlaying = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(mPaloYPosition);

        mMainActivity.mPlayingBackground.setBackgroundColor(Color.parseColor(PlayAudioThread.mPaloPlaying.clockFace.backGroundColor));
        mMainActivity.coverWhilePlaying.setVisibility(View.VISIBLE);

        // While playing, a click on the cover resumes if paused (hiding the play button and
        // showing pause again) and otherwise stops.
        mMainActivity.coverWhilePlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayAudioThread.mIsPaused) {
                    mPlayAudioThread.mIsPaused = false;
                    ImageView playButton = (ImageView) mListView.getChildAt(0).findViewById(R.id.play_button);
                    playButton.setVisibility(View.GONE);
                    mMainActivity.mPauseAudio.setVisibility(view.VISIBLE);
                } else
                    stopPlaying();
            }
        });

        mMainActivity.mPauseAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayAudioThread.pauseAudio();
                ImageView playButton = (ImageView) mListView.getChildAt(0).findViewById(R.id.play_button);
                playButton.setVisibility(View.VISIBLE);
                mMainActivity.mPauseAudio.setVisibility(view.GONE);
            }
        });

        mMainActivity.mStopAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlaying();
            }
        });

        setPlayingLook(image, numbersView);

        AudioPalos.loadPaloV2InThread(mPaloYPosition);
        //create a thread who read the playback head possition in the track and choose the number to show in the clock

        Thread detectPosition;
        // MODE_CONTINUOUS ramps the tempo inside the track, MODE_DISCRETE changes it per compas
        // block, and any other mode uses one fixed beat length.
        switch (PlayAudioThread.mPaloPlaying.STMode) {
            case JSONClasses.MODE_CONTINUOUS:
                detectPosition = prepareNumbersThreadContinuousMode(numbersView, getActivity());
                break;
            case JSONClasses.MODE_DISCRETE:
                detectPosition = prepareNumbersThreadStepwiseMode(numbersView, getActivity());
                break;
            default:
                detectPosition = prepareNumbersThreadStandardMode(numbersView, getActivity(), AudioPalos.mTempoSize);
        }

        // Only a forced end stops the UI side and runs the demo-version check; a non-forced end
        // does nothing here.
        PlayAudioThread.getInstance(getActivity()).startPlaying(PlayAudioThread.mPaloPlaying,
                new PlayAudioThread.OnAudioLoopEvent() {
                    @Override
                    public void audioStoped(boolean forced) {
                        if (forced) {
                            stopPlaying();
                            MainActivity.isDemoVersionStopPlaying(getActivity());
                        }
                    }
                });
        // The loop runs only while isPlaying() is true, so the thread is started after
        // startPlaying.
        detectPosition.start();

    }

    /**
     * A click while paused only clears mIsPaused; otherwise it calls startPlaying or stopPlaying
     * depending on isPlaying().
     */
    private void clockClick(ImageView image, DrawNumbersView numbersView) {
        if (mPlayAudioThread.mIsPaused) {
            // resumes the paused audio
            mPlayAudioThread.mIsPaused = false;
        } else {
            if (!mPlayAudioThread.isPlaying()) {
                startPlaying(image, numbersView);
            } else {
                stopPlaying();
            }
        }
    }

    /**
     * Tempo rises linearly from STCFrom to STCTo over STCNumberOfCompases compases. So the beat
     * count grows quadratically with the playback head until the ramp ends, and linearly after
     * that.
     */
    private Thread prepareNumbersThreadContinuousMode(final DrawNumbersView numbersView, final Activity activity) {
        numbersView.mSelectedNumber = 0;
        numbersView.invalidate();
        final double BPMf = PlayAudioThread.mPaloPlaying.STCTo;
        final double BPMi = PlayAudioThread.mPaloPlaying.STCFrom;
        final double numberOfCompases = PlayAudioThread.mPaloPlaying.STCNumberOfCompases;
        Thread detectPosition = new Thread(new Runnable() {
            int actualPos = 0;

            @Override
            public void run() {
                final int clockNumbersLenght = PlayAudioThread.mPaloPlaying.clockFace.clockNumbers.length;
                final double Af = BPMf / 1920000;
                // TF is the ramp length in samples, the beat count divided by the average tempo:
                // 12 numbers, 4 compases and 100 to 200 BPM at 44100 Hz give 48 beats * 60 / 150 =
                // 19.2 s = 846720 samples.
                final double TF = ((clockNumbersLenght * PlayAudioThread.mFS * numberOfCompases * 60) * 2) / (BPMf + BPMi);
                final double A = BPMi / 1920000;
                final double B = (BPMf * BPMf - BPMi * BPMi) / (1.47456E13 * clockNumbersLenght * numberOfCompases);

                while (mPlayAudioThread.isPlaying()) {
                    // The head position is scaled by tempoFraction before it is compared with TF.
                    double position = PlayAudioThread.mPaloPlaying.tempoFraction * mPlayAudioThread.mAudioTrackCajon.getPlaybackHeadPosition();
                    double newPos;
                    // Inside the ramp the count is quadratic, and the seek bar tracks the current
                    // BPM offset by minBPM. Past TF the count restarts from zero at rate Af and
                    // the seek bar is left as is.
                    if (position <= TF) {
                        newPos = A * position + B * position * position;
                        mMainActivity.mSeekBar.setProgress((int) Math.round(AudioPalos.getActualBPM(newPos / clockNumbersLenght, numberOfCompases) - PlayAudioThread.mPaloPlaying.minBPM));
                    } else {
                        newPos = Af * (position - TF);
                    }
                    // Wraps the count onto the clock face; the integer part is the number to
                    // light.
                    newPos = newPos % clockNumbersLenght;

                    // A UI update is posted only when the index changes. actualPos is read inside
                    // the Runnable, so it shows the value held when the Runnable runs.
                    if ((int) newPos != actualPos) {
                        actualPos = (int) newPos;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numbersView.mSelectedNumber = actualPos;
                                numbersView.invalidate();
                            }
                        });
                    }
                }
            }
        });
        return detectPosition;
    }

    /**
     * Plays the track in blocks of clockFraction passes, each at the BPM that getSequentialBPM
     * gives for its compas number. begining marks where the current block started in the playback
     * head.
     */
    private Thread prepareNumbersThreadStepwiseMode(final DrawNumbersView numbersView, final Activity activity) {
        numbersView.mSelectedNumber = 0;
        numbersView.invalidate();
        Thread detectPosition = new Thread(new Runnable() {
            int actualPos = 0;

            @Override
            public void run() {
                // Track passes per trip round the clock face: 12 numbers, a 6-tempo track and
                // tempoFraction 1 give 2.
                final int clockFraction = (int) Math.round((double) PlayAudioThread.mPaloPlaying.clockFace.clockNumbers.length / AudioPalos.mTrackNumberOfTempos / PlayAudioThread.mPaloPlaying.tempoFraction);

                int bufferSize, newPos, inc;
                int actualCompassNumber = 0;
                double actualBPM = AudioPalos.getSequentialBPM(actualCompassNumber);
                mMainActivity.mSeekBar.setProgress((int) actualBPM - PlayAudioThread.mPaloPlaying.minBPM);
                // Samples per beat at actualBPM and per lit number: 44100 Hz at 120 BPM gives
                // 22050, and tempoFraction 2 makes inc 11025. bufferSize is one whole block.
                int size = (int) ((PlayAudioThread.mFS / actualBPM) * 60);
                inc = (int) (size / PlayAudioThread.mPaloPlaying.tempoFraction);
                bufferSize = AudioPalos.mTrackNumberOfTempos * size * clockFraction;
                int position;
                int begining = 0;
                while (mPlayAudioThread.isPlaying()) {
                    position = mPlayAudioThread.mAudioTrackCajon.getPlaybackHeadPosition();
                    position -= begining;
                    // Computed before the boundary check, so on the crossing pass it still uses
                    // the previous block's start and inc.
                    newPos = position / inc;
                    // Passing the block end moves begining forward, advances the compas, and
                    // recomputes the block sizes and the seek bar from the new BPM.
                    if (position >= bufferSize) {
                        begining += bufferSize;
                        actualCompassNumber++;
                        actualBPM = AudioPalos.getSequentialBPM(actualCompassNumber);
                        size = (int) ((PlayAudioThread.mFS / actualBPM) * 60);
                        inc = (int) (size / PlayAudioThread.mPaloPlaying.tempoFraction);
                        bufferSize = AudioPalos.mTrackNumberOfTempos * size * clockFraction;
                        mMainActivity.mSeekBar.setProgress((int) actualBPM - PlayAudioThread.mPaloPlaying.minBPM);
                    }
                    if (newPos != actualPos) {
                        actualPos = newPos;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numbersView.mSelectedNumber = actualPos;
                                numbersView.invalidate();
                            }
                        });
                    }
                }
            }
        });
        return detectPosition;
    }

    /**
     * size is the beat length in samples from AudioPalos.mTempoSize, and the number is head / inc
     * wrapped to the face. With inc 11025 and 12 numbers, head 50000 lights 4 and head 140000
     * lights 0.
     */
    private Thread prepareNumbersThreadStandardMode(final DrawNumbersView numbersView, final Activity activity, final int size) {
        numbersView.mSelectedNumber = 0;
        numbersView.invalidate();

        Thread detectPosition = new Thread(new Runnable() {
            // Evaluated when the Runnable is built, which startPlaying does after setting
            // mPaloPlaying.
            final int inc = (int) (size / PlayAudioThread.mPaloPlaying.tempoFraction);
            int actualPos = 0;

            @Override
            public void run() {
                int newPos;
                final int clockNumbersLenght = PlayAudioThread.mPaloPlaying.clockFace.clockNumbers.length;
                while (mPlayAudioThread.isPlaying()) {
                    int position = mPlayAudioThread.mAudioTrackCajon.getPlaybackHeadPosition();
                    newPos = (position / inc) % clockNumbersLenght;
                    if (newPos != actualPos) {
                        actualPos = newPos;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numbersView.mSelectedNumber = actualPos;
                                numbersView.invalidate();
                            }
                        });
                    }
                }
            }
        });

        return detectPosition;

    }

    /**
     * Sets the selected row directly and scrolls to it, as a snap would.
     */
    public void scrollSmothlyToPosition(int pos) {
        mPaloYPosition = pos;
        mListView.setCurrentPosY(pos);
        updatePosition(pos);
    }

    /**
     * Touches go to the gesture detector first. A lift it does not handle, one that is neither a
     * tap nor a fling, snaps to the nearest row with distance 0.5.
     */
    View.OnTouchListener swipeOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = false;
            if (mDetector.onTouchEvent(motionEvent)) {
                result = true;
            } else {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollSmoothly(0.5);
                    result = true;
                }
            }
            return result;
        }
    };

    /**
     * The fractional row at the top is firstVisible plus the scrolled-off part of that row divided
     * by the row height; distance is added and the sum truncated. With row 2 scrolled 600 of 1000
     * px, distance 0.5 gives 3, 1 gives 3 and 0 gives 2.
     */
    public int scrollSmoothly(double distance) {
        int height = mWitdh;
        double fraction;
        View v = mListView.getChildAt(0);
        // With no child the offset counts as zero.
        int top = (v == null) ? 0 : -v.getTop();
        fraction = (double) top / (double) height;
        int firstVisible = mListView.getFirstVisiblePosition();
        int position = (int) (firstVisible + fraction + distance);

        mPaloYPosition = position;
        mListView.setCurrentPosY(mPaloYPosition);
        updatePosition(position);
        return position;
    }

    /**
     * Stops the audio first, then restores the stopped look through child 0, hides the cover and
     * closes the options fragment.
     */
    public void stopPlaying() {
        mPlayAudioThread.stopPlaying();
        setStoppedLook();
        mMainActivity.coverWhilePlaying.setVisibility(View.GONE);
        mMainActivity.hideOptionsFragment();
    }

    /**
     * Scrolls to posY, stores it as the selected row, and reports it with this fragment's pager
     * index when a listener is attached.
     */
    public void updatePosition(int posY) {
        mListView.setCurrentPosY(mPaloYPosition);
        mPaloYPosition = posY;
        mListView.smoothScrollToPosition(mPaloYPosition);
        if (mListener != null)
            mListener.OnUpdatedPosition(mPaloXPosition, posY);
    }

    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View view = mListView.getChildAt(0);
            mListView.performItemClick(
                    view, mPaloYPosition, view.getId());
            return true;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            if (event2 != null) {

                // A negative vertical velocity is an upward swipe and moves to the next row; any
                // other fling snaps to the top visible row.
                if (velocityY < 0) // Up swipe
                    scrollSmoothly(1);
                else // Down swipe
                    scrollSmoothly(0);
            }
            return true;
        }
    }
}
