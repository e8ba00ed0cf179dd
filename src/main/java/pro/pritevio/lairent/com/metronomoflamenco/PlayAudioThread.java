package pro.pritevio.lairent.com.metronomoflamenco;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

public class PlayAudioThread implements Runnable
{

    public interface OnAudioLoopEvent
    {
        public void audioStoped(boolean stopedCauseIsDemo);
    }

    OnAudioLoopEvent mAudioLoopEvent;

    static public final int mFS = 32000;
    public static int mAudioTrackBufferSize;

    public static int compasNumber;

    int bufferLength = 8000;
    public AudioTrack mAudioTrackCajon;
    int longitudBuffer;
    int posAudio;

    int mLabelPos = 0;

    volatile boolean mIsPlaying = false;
    Activity mActivity = null;
    public static JSONClasses.Palos mPaloPlaying;
    Thread mThread;
    boolean mStopedCauseIsDemo = false;

    volatile boolean mIsPaused = false;

    static PlayAudioThread mPlayAudioThread = null;

    double tanMult = 32766.0;
    int simpleGainFactor = 1;
    boolean simpleGainFactorEnable = false;

    PlayAudioThread(Activity activity)
    {
        mActivity = activity;
        mAudioTrackCajon = openAudioTrack();
    }

    private AudioTrack openAudioTrack()
    {
        AudioTrack audioTrack;

        // getMinBufferSize reports bytes for a stereo 16-bit frame, so each frame takes 4 bytes.
        // The same value sizes both the track and the short buffers in every play mode.
        mAudioTrackBufferSize = AudioTrack.getMinBufferSize(mFS, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                mFS, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, mAudioTrackBufferSize,
                AudioTrack.MODE_STREAM);

        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
        {
        }

        return audioTrack;
    }

    public boolean isPlaying()
    {
        return mIsPlaying;
    }

    /**
     * Each call starts a new thread on the same AudioTrack. mIsPlaying is set before the thread
     * starts, so the playback loop sees it as true on entry.
     */
    public void startPlaying(JSONClasses.Palos palo, OnAudioLoopEvent audioLoopEvent)
    {
        mAudioLoopEvent = audioLoopEvent;
        mPaloPlaying = palo;
        mIsPlaying = true;
        mIsPaused = false;
        mThread = new Thread(this);
        // Playback runs at the highest priority its thread group allows, which helps keep the
        // AudioTrack fed.
        mThread.setPriority(mThread.getThreadGroup().getMaxPriority());
        mThread.start();
    }

    public void stopPlaying()
    {
        mIsPlaying = false;
        mIsPaused = false;
    }

    /**
     * This clears mIsPlaying and mIsPaused. The listener set here is the one called when the loop
     * exits.
     */
    public void stopPlaying(OnAudioLoopEvent audioLoopEvent)
    {
        mAudioLoopEvent = audioLoopEvent;
        mIsPlaying = false;
        mIsPaused = false;
    }

    /**
     * After release, the singleton is cleared, so the next getInstance builds a new track.
     */
    public void releaseAudioThread()
    {
        mActivity = null;
        if(mAudioTrackCajon != null)
        {
            mAudioTrackCajon.release();
        }
        mPlayAudioThread = null;
        mAudioTrackCajon = null;
    }

    /**
     * The activity is kept only when the first instance is created. Later calls return the
     * existing instance with its original activity.
     */
    static public PlayAudioThread getInstance(Activity activity)
    {
        if(mPlayAudioThread == null)
        {
            mPlayAudioThread = new PlayAudioThread(activity);
        }

        return mPlayAudioThread;
    }

    @Override
    public void run()
    {

        try
        {
            // STMode selects the mode: 0 is standard, 1 is continuous speed trainer and 2 is
            // sequential speed trainer. Any other value returns without playing.
            switch(mPaloPlaying.STMode)
            {
                case JSONClasses.MODE_OFF:
                    PlayAudioStandardMode(mActivity);
                    break;
                case JSONClasses.MODE_CONTINUOUS:
                    PlayAudioSpeedTrainerContinuousMode(mActivity);
                    break;
                case JSONClasses.MODE_DISCRETE:
                    PlayAudioSpeedTrainerSequencialMode(mActivity);
                    break;
            }

        } catch (IOException ex)
        {
            Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void calculateAGCNoThread(Activity activity)
    {
        // This reads mPaloPlaying before checking automaticGain, so mPaloPlaying must be set even
        // when automatic gain is off. A NaN gain is treated as 1.0.
        double glovalVolume = mPaloPlaying.tracksGeneralGain;

        if(!mPaloPlaying.automaticGain)
            return;

        if(Double.isNaN(glovalVolume))
            glovalVolume = 1.0;

        int longitudBufer;
        double max;
        double suma;
        int nTracks;
        int trackPosition;

		/*
         * We calculate the maximum in the first buffer (maybe it has to be done for the whole wave)
		 */

        JSONClasses.Track[] tracksLocal;

        max = 0;
        trackPosition = 0;
        // Only pattern 0 of each track's sequence is measured, using the even pattern array. Its
        // length is taken from the first track's pattern.
        int trackPattern = AudioPalos.mTracks[trackPosition].patternSequence[0];
        longitudBufer = AudioPalos.mPatternsArrayEven[trackPattern].length;
        tracksLocal = AudioPalos.mTracks;

        for (int i = 0; i< longitudBufer; i++)
        {
            suma = 0;
            nTracks = AudioPalos.mTracks.length;
            for (trackPosition= 0; trackPosition < nTracks; trackPosition++)
            {
                trackPattern = AudioPalos.mTracks[trackPosition].patternSequence[0];
                suma += tracksLocal[trackPosition].notMute * (tracksLocal[trackPosition].trackVolume * glovalVolume )
                        * AudioPalos.mPatternsArrayEven
                        [trackPattern][i];
            }


            if(Math.abs(suma) > max)
                max = Math.abs(suma);
        }

        // The gain is chosen so that the loudest summed sample of the first buffer maps to 32767.
        // If every track is silent, max stays 0 and the gain is kept as it is.
        if (max > 0)
            mPaloPlaying.tracksGeneralGain = glovalVolume / (max / 32767.0);

        setAudioGainProgressBar(activity);
    }

    public static void calculateAGC(final Activity activity)
    {

        // Automatic gain runs off the calling thread. Its exceptions are only logged, and the gain
        // bar is updated through runOnUiThread.
        Thread agcThread = new Thread(new Runnable(){
            public void run() {
                try
                {

                    calculateAGCNoThread(activity);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
                    ex.printStackTrace();
                }
            }
        }
        );

        agcThread.start();

    }

    private void showAudioLevel(final Activity activity, final boolean overflow, final int max)
    {

        if(activity == null)
            return;

        if(!(activity  instanceof MainActivity)) return;

        final MainActivity mainActivity = (MainActivity) activity;

        // The level display only updates when option 2 is selected in MainActivity.
        if(MainActivity.mSelectedOption != 2)
            return;

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(overflow)
                    mainActivity.mOverflowLed.setImageResource(R.drawable.gain_led_red);
                else
                    mainActivity.mOverflowLed.setImageResource(R.drawable.gain_led_green);

                // Progress is the peak as a percentage of full scale, so a peak of 16383 shows 49.
                int indicator = (int) (Math.abs(max / 32767.0) * 100.0);
                mainActivity.mVolumeIndicator.setProgress(indicator);
            }
        });
    }

    private void showLabel(final Activity activity, final String label)
    {

        if(activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {

                int duracion = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(activity, label, duracion);
                toast.show();
            }
        });
    }

    private static void setAudioGainProgressBar(final Activity activity)
    {

        if(activity == null)
            return;

        if(!(activity  instanceof MainActivity)) return;

        final MainActivity mainActivity = (MainActivity) activity;

        if(MainActivity.mSelectedOption != 2)
            return;

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The gain bar's progress is the general gain less 1, as the mixer sets it.
                mainActivity.mGainIndicator.setProgress((int) (mPaloPlaying.tracksGeneralGain - 1));
            }
        });
    }

    public boolean pauseAudio()
    {
        if(mIsPlaying)
        {
            mIsPaused = true;
            Log.d("new feature", "paused");
        }

        return mIsPaused;
    }

    private void PlayAudioStandardMode(Activity activity) throws IOException
    {
        int pattern;

        if(mAudioTrackCajon.getState() == AudioTrack.STATE_INITIALIZED)
        {
            mAudioTrackCajon.play();
            mAudioTrackCajon.setStereoVolume(1, 1);
        }

        mStopedCauseIsDemo = false;
        posAudio = 0;
        compasNumber = 0;
        int compasNumberNormalized = 0;

        mLabelPos = 0;

        int longitud = AudioPalos.mTracks[0].patternSequence.length;
        pattern = AudioPalos.mTracks[0].patternSequence[compasNumber];
        longitudBuffer = AudioPalos.mPatternsArrayEven[pattern].length;

        // For example, a minimum of 4000 bytes gives 2000 shorts here and 1000 stereo frames in
        // bufferSize. fillAudioBuffer writes two shorts per frame, so bufferSize must stay at half
        // of bufferLength.
        bufferLength = mAudioTrackBufferSize / 2;    // Buffer size is in bytes; each 16-bit sample takes two
        short[] buffer = new short[bufferLength];
        int bufferSize = bufferLength / 2;

        JSONClasses.Labels labels = mPaloPlaying.labels;

        JSONClasses.Track[] tracksLocal = AudioPalos.mTracks;
        int totalTracks = tracksLocal.length;
        double[] addMultiplier = new double[totalTracks];   // Combined per-track gain

        boolean isLoggedToFlamencoLab = UserData.getInstance().isAuthenticated();

        while (mIsPlaying)
        {

            if (labels != null)
            {
                // Labels are checked only once per compas, at its start. mLabelPos wraps so the
                // label list repeats on every pass through the sequence.
                if (compasNumberNormalized == labels.labelPos[mLabelPos])
                {
                    showLabel(activity, labels.labels[mLabelPos]);
                    mLabelPos = (mLabelPos + 1) % labels.labelPos.length;
                }
            }

            // mIsPlaying is checked inside the inner loop too, so a stop takes effect after at
            // most one buffer rather than at the end of the compas.
            while (posAudio < (longitudBuffer) && mIsPlaying)
            {

				/*
				 * Each track has two properties:
				 * 
				 * notMute: -> 1 or 0 (play or not play)
				 * trackVolume: -> any value, but usually from 0 to 1
				 * 
				 * We aggregated them to save tome when we sum all tracks except the muted (volume 0)
				 * 
				 */
                for (int posTrack = 0; posTrack < totalTracks; posTrack++)
                {
                    // The combined gain is rebuilt before every buffer, so changes to mute, volume
                    // or automatic gain take effect within one buffer.
                    addMultiplier[posTrack] = tracksLocal[posTrack].notMute * tracksLocal[posTrack].trackVolume * mPaloPlaying.tracksGeneralGain;
                }

                fillAudioBuffer(activity, AudioPalos.mPatternsArrayEven, buffer, bufferSize, totalTracks, compasNumberNormalized, addMultiplier);

                int numBytesWrited = mAudioTrackCajon.write(buffer, 0, bufferLength);
                // write(short[]) returns the number of shorts written, and halving it gives
                // frames. posAudio therefore counts frames of the pattern, the same unit as
                // longitudBuffer. A full write of 2000 shorts advances it by 1000.
                posAudio += numBytesWrited / 2; // second channel is identical (we ignoe this will be true for odd ang even patterns)

                // Pausing keeps the thread alive and polls every 200 ms. The buffer already
                // written stays queued, and audio resumes from posAudio.
                while(mIsPaused)
                {
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            } // end of while PosAudio

            // The write that crosses the end of the compas overshoots longitudBuffer. Keeping the
            // remainder makes the next compas start where fillAudioBuffer's wrapped reads already
            // left off. For example, with a length of 2500 and a position of 3000, the next compas
            // starts at 500.
            posAudio = posAudio % longitudBuffer; // for non-multiple playing patterns (Seguiriya for example), it has to start not at 0 but what it was left before reaching the buffer size

		        // next Compass Position
            compasNumber++;
            // compasNumber keeps counting up for the demo limit and the parity. Only its value
            // modulo the sequence length selects patterns and labels.
            compasNumberNormalized = compasNumber % longitud;


            // Without a checked licence, playback stops once compasNumber times
            // mTrackNumberOfTempos exceeds 23. The exceptions are paloId 5 and 11, and paloId 9
            // when the user is authenticated. mStopedCauseIsDemo then tells the listener why
            // playback ended.
            if(!MainActivity.mLicenceChecked)
            {
                if ((!isLoggedToFlamencoLab) || (mPaloPlaying.paloId != 9))
                {
                    switch (mPaloPlaying.paloId) {        //todo: The paloId is compared to finish the composition, maybe better: < 0, but this is controlled on improvised palos. Think about a better approach.
                        case 5:        //Palos de 1 compas
                        case 11:
                            break;

                        default:
                            if ((compasNumber * AudioPalos.mTrackNumberOfTempos) > 23) {        //If we are not in load lenght mode we restrict the lenght of audio.
                                mIsPlaying = false;
                                mStopedCauseIsDemo = true;
                            }
                    }
                }
            }
        } // Fin del bucle principal (while isplaying)

        // This resets the level display to green and zero when playback ends.
        showAudioLevel(activity, false, 0);

        // pause and flush drop queued audio before stop, so a stop is heard at once. The listener
        // is then called on the UI thread, and only if both the listener and the activity are
        // still set.
        mAudioTrackCajon.pause();
        mAudioTrackCajon.flush();
        mAudioTrackCajon.stop();

        if (mAudioLoopEvent != null && activity != null)
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mAudioLoopEvent.audioStoped(mStopedCauseIsDemo);
                }
            });
    }

    private void fillAudioBuffer(Activity activity, float[][] patternsArray, short[] buffer, int bufferSize
            , int totalTracks, int compasNumberNormalized, double[] addMultiplier)
    {
        short sumaShort;
        double max;
        double suma;

        max = 0;
        for (int posBuffer = 0; posBuffer < bufferSize; posBuffer++)
        {
            // The read index wraps modulo the current pattern length, so one buffer can span the
            // end of a compas and continue from the start of the same pattern.
            int lecturaBufferActual = (posAudio + posBuffer) % longitudBuffer;
            suma = 0;

            for (int posTrack = 0; posTrack < totalTracks; posTrack++)
            {
                int actualPattern = AudioPalos.mTracks[posTrack].patternSequence[compasNumberNormalized];
                suma += addMultiplier[posTrack] * patternsArray[actualPattern][lecturaBufferActual];
            }

            suma *= simpleGainFactor;
            // tanh soft-limits the mix, so the result always stays within ±32766 and the cast to
            // short never wraps around. Small sums pass almost unchanged, since tanh(x) is about x
            // near zero. Large sums bend toward the limit instead of clipping hard.
            sumaShort = (short) (tanMult * Math.tanh(suma / tanMult));

            buffer[posBuffer * 2] = sumaShort;
            buffer[posBuffer * 2 + 1] = sumaShort;

            // max is the largest magnitude before limiting, so it can exceed 32767 and reveal how
            // far the mix would have overflowed, on either side.
            if (Math.abs(suma) > max)
                max = Math.abs(suma);
        }

        boolean overflow = false;

        if(max > 32767.0)
        {
            if (mPaloPlaying.automaticGain && !simpleGainFactorEnable)
            {
                // Automatic gain scales the general gain so the loudest sample just seen would
                // land at 32767. For example, a peak of 65534 halves the gain. This is skipped
                // while the manual boost is active, because the boost would otherwise be undone by
                // the correction.
                mPaloPlaying.tracksGeneralGain = mPaloPlaying.tracksGeneralGain / (max / 32767.0);
                setAudioGainProgressBar(activity);
            }

            overflow = true;

        }

        showAudioLevel(activity,overflow, (int) max);
    }

    private void PlayAudioSpeedTrainerContinuousMode(Activity activity) throws IOException
    {
        if(mAudioTrackCajon.getState() == AudioTrack.STATE_INITIALIZED)
        {
            mAudioTrackCajon.play();
            mAudioTrackCajon.setStereoVolume(1, 1);
        }

        mStopedCauseIsDemo = false;
        posAudio = 0;
        compasNumber = 0;
        int compasNumberNormalized = 0;

        mLabelPos = 0;

        int longitud = AudioPalos.mTracks[0].patternSequence.length;

        // In the speed-trainer modes, the compas length comes from the precomputed even buffer
        // size rather than from the pattern array length.
        longitudBuffer = AudioPalos.mBufferSizeEven;
        bufferLength = mAudioTrackBufferSize / 2;    // Buffer size is in bytes; each 16-bit sample takes two
        short[] buffer = new short[bufferLength];
        int bufferSize = bufferLength / 2;

        JSONClasses.Labels labels = mPaloPlaying.labels;

        JSONClasses.Track[] tracksLocal = AudioPalos.mTracks;
        int totalTracks = tracksLocal.length;
        double[] addMultiplier = new double[totalTracks];   // Combined per-track gain

        boolean isLoggedToFlamencoLab = UserData.getInstance().isAuthenticated();

        while (mIsPlaying)
        {

            // Add a thread to calcute the next compass even and odd
            Thread thread = new Thread(nextCompassContinuousModeRunnable);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();


            if (labels != null)
            {
                if (compasNumberNormalized == labels.labelPos[mLabelPos])
                {
                    showLabel(activity, labels.labels[mLabelPos]);
                    mLabelPos = (mLabelPos + 1) % labels.labelPos.length;
                }
            }

            while (posAudio < (longitudBuffer) && mIsPlaying)
            {

				/*
				 * Each track has two properties:
				 * 
				 * notMute: -> 1 or 0 (play or not play)
				 * trackVolume: -> any value, but usually from 0 to 1
				 * 
				 * We aggregated them to save tome when we sum all tracks except the muted (volume 0)
				 * 
				 */
                for (int posTrack = 0; posTrack < totalTracks; posTrack++)
                {
                    addMultiplier[posTrack] = tracksLocal[posTrack].notMute * tracksLocal[posTrack].trackVolume * mPaloPlaying.tracksGeneralGain;
                }

                // Even and odd compases alternate between two pattern arrays. While one is played,
                // the helper thread started at the top of the loop rebuilds the other one for
                // compasNumber + 1. longitudBuffer must follow the array being played, because the
                // two arrays can differ in length.
                if (compasNumber % 2 == 0)
                {

                    longitudBuffer = AudioPalos.mBufferSizeEven;

                    fillAudioBuffer(activity, AudioPalos.mPatternsArrayEven, buffer, bufferSize, totalTracks, compasNumberNormalized, addMultiplier);
                }
                else
                {

                    longitudBuffer = AudioPalos.mBufferSizeOdd;

                    fillAudioBuffer(activity, AudioPalos.mPatternsArrayOdd, buffer, bufferSize, totalTracks, compasNumberNormalized, addMultiplier);

                }

                int numBytesWrited = mAudioTrackCajon.write(buffer, 0, bufferLength);
                posAudio += numBytesWrited / 2; // second channel is identical (we ignoe this will be true for odd ang even patterns)

                while(mIsPaused)
                {
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

            } // end of while PosAudio

            posAudio = posAudio % longitudBuffer; // for non-multiple playing patterns (Seguiriya for example), it has to start not at 0 but what it was left before reaching the buffer size

            // next Compass Position
            compasNumber++;
            compasNumberNormalized = compasNumber % longitud;


            if(!MainActivity.mLicenceChecked)
            {
                if ((!isLoggedToFlamencoLab) || (mPaloPlaying.paloId != 9))
                {
                    switch (mPaloPlaying.paloId) {        //todo: The paloId is compared to finish the composition, maybe better: < 0, but this is controlled on improvised palos. Think about a better approach.
                        case 5:        //Palos de 1 compas
                        case 11:
                            break;

                        default:
                            if ((compasNumber * AudioPalos.mTrackNumberOfTempos) > 23) {        //If we are not in load lenght mode we restrict the lenght of audio.
                                mIsPlaying = false;
                                mStopedCauseIsDemo = true;
                            }
                    }
                }
            }
        } // Fin del bucle principal (while isplaying)

        showAudioLevel(activity, false, 0);

        mAudioTrackCajon.pause();
        mAudioTrackCajon.flush();
        mAudioTrackCajon.stop();

        if (mAudioLoopEvent != null && activity != null)
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mAudioLoopEvent.audioStoped(mStopedCauseIsDemo);
                }
            });

    }

    /**
     * Each call doubles the manual factor through 1, 2, 4, 8 and 16, and the next call returns it
     * to 1. The factor multiplies the mix before the tanh limiter.
     */
    public void increaseAudioGainBy3db(ImageView imageView, int color)
    {
                /* First condition checks if we are at the maximum boost of 16 */
        int maxBoost = (int) Math.pow(2, 4);

        if (simpleGainFactor >= maxBoost)
        {
            simpleGainFactorEnable = false;
            simpleGainFactor = 1; /* Regreso al valor inicial */
        }
        else
        {
            simpleGainFactorEnable = true;
            simpleGainFactor = simpleGainFactor * 2;
        }

        // The arc sweeps 90 degrees per doubling, so factor 4 draws 180 degrees and factor 16
        // draws the full circle.
        float sweepAngle = (float) (360.0 / 4) * (float) Math.log(simpleGainFactor) / (float) Math.log(2.0);

        ShapeDrawable drawable = new ShapeDrawable(new ArcShape(0, sweepAngle));
        drawable.getPaint().setColor(color);

        // Check SDK version
        if (Build.VERSION.SDK_INT >= 16)
        {
            // Supported in API 16 onwards
            imageView.setBackground(drawable);
        }
        else
        {
            // Deprecated (but necessary) from API 16
            imageView.setBackgroundDrawable(drawable);
        }

    }

    // Thread to calculate the next compass
    Runnable nextCompassContinuousModeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.d("thread", "calculating compass " + (compasNumber + 1));

            for (int i = 0; i < AudioPalos.mAudioInPatterns.size(); i++)
            {
                JSONClasses.AudioInPattern audioInPattern = AudioPalos.mAudioInPatterns.get(i);

                int patternIndex = AudioPalos.mIndexMap.get(audioInPattern.objectId);
                double[] intensitiesArray = AudioPalos.convertJArray2TempoIntensity(audioInPattern.tempoIntensities, 1.0);

                // Parity is taken from the compas being played. On an even compas the odd array,
                // and its size, is built for the next compas. The two arrays must stay in this
                // opposite order, or the compas being heard would be overwritten.
                if (compasNumber % 2 == 0)
                    AudioPalos.mBufferSizeOdd = AudioPalos.createLineVariableBPM(AudioPalos.mPatternsArrayOdd[patternIndex], audioInPattern.tempoInstrument, audioInPattern.tempoHits, intensitiesArray, AudioPalos.mTrackNumberOfTempos, compasNumber + 1);
                else
                    AudioPalos.mBufferSizeEven = AudioPalos.createLineVariableBPM(AudioPalos.mPatternsArrayEven[patternIndex], audioInPattern.tempoInstrument, audioInPattern.tempoHits, intensitiesArray, AudioPalos.mTrackNumberOfTempos, compasNumber + 1);

            }

            Log.d("thread", "finished calculating compass " + (compasNumber + 1));

        }
    };


    private void PlayAudioSpeedTrainerSequencialMode(Activity activity) throws IOException
    {
        if(mAudioTrackCajon.getState() == AudioTrack.STATE_INITIALIZED)
        {
            mAudioTrackCajon.play();
            mAudioTrackCajon.setStereoVolume(1, 1);
        }

        mStopedCauseIsDemo = false;
        posAudio = 0;
        compasNumber = 0;
        int compasNumberNormalized = 0;

        mLabelPos = 0;

        int longitud = AudioPalos.mTracks[0].patternSequence.length;

        longitudBuffer = AudioPalos.mBufferSizeEven;
        bufferLength = mAudioTrackBufferSize / 2;    // Buffer size is in bytes; each 16-bit sample takes two
        short[] buffer = new short[bufferLength];
        int bufferSize = bufferLength / 2;

        JSONClasses.Labels labels = mPaloPlaying.labels;

        JSONClasses.Track[] tracksLocal = AudioPalos.mTracks;
        int totalTracks = tracksLocal.length;
        double[] addMultiplier = new double[totalTracks];   // Combined per-track gain

        boolean isLoggedToFlamencoLab = UserData.getInstance().isAuthenticated();

        while (mIsPlaying)
        {

            // Add a thread to calcute the next compass even and odd
            Thread thread = new Thread(nextCompassSequencialRunnable);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();


            if (labels != null)
            {
                if (compasNumberNormalized == labels.labelPos[mLabelPos])
                {
                    showLabel(activity, labels.labels[mLabelPos]);
                    mLabelPos = (mLabelPos + 1) % labels.labelPos.length;
                }
            }

            while (posAudio < (longitudBuffer) && mIsPlaying)
            {

				/*
				 * Each track has two properties:
				 * 
				 * notMute: -> 1 or 0 (play or not play)
				 * trackVolume: -> any value, but usually from 0 to 1
				 * 
				 * We aggregated them to save tome when we sum all tracks except the muted (volume 0)
				 * 
				 */
                for (int posTrack = 0; posTrack < totalTracks; posTrack++)
                {
                    addMultiplier[posTrack] = tracksLocal[posTrack].notMute * tracksLocal[posTrack].trackVolume * mPaloPlaying.tracksGeneralGain;
                }

                if(compasNumber % 2 == 0)
                {

                    longitudBuffer = AudioPalos.mBufferSizeEven;

                    fillAudioBuffer(activity, AudioPalos.mPatternsArrayEven, buffer, bufferSize, totalTracks, compasNumberNormalized, addMultiplier);
                }
                else
                {

                    longitudBuffer = AudioPalos.mBufferSizeOdd;

                    fillAudioBuffer(activity, AudioPalos.mPatternsArrayOdd, buffer, bufferSize,totalTracks, compasNumberNormalized, addMultiplier);

                }


                int numBytesWrited = mAudioTrackCajon.write(buffer, 0, bufferLength);
                posAudio += numBytesWrited / 2; // second channel is identical (we ignoe this will be true for odd ang even patterns)

                while(mIsPaused)
                {
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

            } // end of while PosAudio

            posAudio = posAudio % longitudBuffer; // for non-multiple playing patterns (Seguiriya for example), it has to start not at 0 but what it was left before reaching the buffer size

            // next Compass Position
            compasNumber++;
            compasNumberNormalized = compasNumber % longitud;


            if(!MainActivity.mLicenceChecked)
            {
                if ((!isLoggedToFlamencoLab) || (mPaloPlaying.paloId != 9))
                {
                    switch (mPaloPlaying.paloId)        //todo: The paloId is compared to finish the composition, maybe better: < 0, but this is controlled on improvised palos. Think about a better approach.
                    {
                        case 5:        //Palos de 1 compas
                        case 11:
                            break;

                        default:
                            if ((compasNumber * AudioPalos.mTrackNumberOfTempos) > 23)
                            {        //If we are not in load lenght mode we restrict the lenght of audio.
                                mIsPlaying = false;
                                mStopedCauseIsDemo = true;
                            }
                    }
                }
            }
        } // Fin del bucle principal (while isplaying)

        showAudioLevel(activity, false, 0);

        mAudioTrackCajon.pause();
        mAudioTrackCajon.flush();
        mAudioTrackCajon.stop();

        if (mAudioLoopEvent != null && activity != null)
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mAudioLoopEvent.audioStoped(mStopedCauseIsDemo);
                }
            });
    }

    // Thread to calculate the next compass
    Runnable nextCompassSequencialRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.d("thread", "calculating compass " + (compasNumber + 1));

            for (int i = 0; i < AudioPalos.mAudioInPatterns.size(); i++)
            {
                JSONClasses.AudioInPattern audioInPattern = AudioPalos.mAudioInPatterns.get(i);

                int patternIndex = AudioPalos.mIndexMap.get(audioInPattern.objectId);
                double[] intensitiesArray = AudioPalos.convertJArray2TempoIntensity(audioInPattern.tempoIntensities, 1.0);

                // Same parity rule as the continuous helper, but the next compas is built with
                // createLineSequencialBPM.
                if (compasNumber % 2 == 0)
                    AudioPalos.mBufferSizeOdd = AudioPalos.createLineSequencialBPM(AudioPalos.mPatternsArrayOdd[patternIndex], audioInPattern.tempoInstrument, audioInPattern.tempoHits, intensitiesArray, AudioPalos.mTrackNumberOfTempos, compasNumber + 1);
                else
                    AudioPalos.mBufferSizeEven = AudioPalos.createLineSequencialBPM(AudioPalos.mPatternsArrayEven[patternIndex], audioInPattern.tempoInstrument, audioInPattern.tempoHits, intensitiesArray, AudioPalos.mTrackNumberOfTempos, compasNumber + 1);

            }

            Log.d("thread", "finished calculating compass " + (compasNumber + 1));

        }
    };

}
