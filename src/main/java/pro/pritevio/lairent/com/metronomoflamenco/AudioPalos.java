/*
 * Turns short percussion recordings into looping sample buffers for a flamenco metronome pattern.
 * loadAudioFiles reads raw 16-bit little-endian resources into a static table of instrument
 * samples, and every render method reads that table, so it must run first. loadPalo, reached
 * through either loadPaloV2InThread, maps each distinct audio pattern id to an index and rewrites
 * every track's pattern sequence as those indexes. It then picks a loader by the palo's STMode:
 * the palo's default BPM, a ramp where BPM squared grows linearly, or fixed BPM steps. Each loader
 * renders one float buffer per pattern by adding each hit's scaled sample at its start offset,
 * wrapping past the end back to the start, and leaves the results in public static fields and in
 * PlayAudioThread.mPaloPlaying.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONParseClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseException;
import pro.pritevio.lairent.com.metronomoflamenco.parse.ParseQuery;

/**
 * All members are static, so the loaded samples and rendered buffers form one shared set that each
 * load replaces.
 */
public class AudioPalos {

    // disco de los sonidos
    private static short[][] bufferArrayDisco = new short[11][];

    /**
     * Chunk size, in bytes, of each read in copyAudio2Buffer.
     */
    private static final int bufferLength = 4000;

    /**
     * Private and only set here, so every gain computed below equals the hit intensity alone.
     */
    private static double mAudioGain = 1;

    /**
     * Maps each distinct pattern objectId to its index in mAudioInPatterns and in the pattern
     * buffer arrays; mapPatternSequence rebuilds it.
     */
    public static HashMap<String, Integer> mIndexMap;

    /**
     * One rendered float buffer per distinct pattern, at the slot given by mIndexMap.
     */
    public static float[][] mPatternsArrayEven;

    /**
     * Smallest numberOfTempos among the palo's patterns; each pattern buffer is this many beats
     * long.
     */
    public static int mTrackNumberOfTempos = 1;

    /**
     * Set to two half-beat tables, that is one beat, at the BPM the active loader sizes from.
     */
    public static int mTempoSize = 0; // write size for 1 tempo

    // Size of buffer to write to speaker
    public static int mBufferSizeEven, mBufferSizeOdd;

    /**
     * Tracks of the palo last loaded, whose patternSequence arrays hold indexes into the pattern
     * buffers.
     */
    public static JSONClasses.Track[] mTracks;

    /**
     * The speed trainer loaders allocate this at the same size as the even set and leave it zeroed
     * in this class.
     */
    public static float[][] mPatternsArrayOdd;

    /**
     * Distinct patterns of the palo last loaded, in index order.
     */
    public static  ArrayList<JSONClasses.AudioInPattern> mAudioInPatterns;


    // BPM square
    public static double mBPMi2, mBPMf2;

    // Allocate arrays to load PCM audio to
    // **** Once this is done we are finished loading audio from Resources ***
    public static void loadAudioFiles(Resources res, int equalTemperament)	{

        // Zero selects the first set of eleven recordings; any other value loads the treble set
        // into slots 0 to 7 only, leaving slots 8 to 10 as they were.
        if (equalTemperament==0) {
            bufferArrayDisco[0] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.cajon_grave_mono)));
            bufferArrayDisco[1] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.cajon_agudo_mono)));
            bufferArrayDisco[2] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_agudas_dobles_mono)));
            bufferArrayDisco[3] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_agudas_v2_mono)));
            bufferArrayDisco[4] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_sordas_mono)));
            bufferArrayDisco[5] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.pandereta_mono)));
            bufferArrayDisco[6] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_agudas_fuertes_mono)));
            bufferArrayDisco[7] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_sordas_suaves_mono)));
            bufferArrayDisco[8] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmasv1)));
            bufferArrayDisco[9] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmasv2)));
            bufferArrayDisco[10] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.piev1)));
        } else {
            bufferArrayDisco[0] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.cajon_grave_treble_mono)));
            bufferArrayDisco[1] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.cajon_agudo_treble_mono)));
            bufferArrayDisco[2] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_agudas_dobles_treble_mono)));
            bufferArrayDisco[3] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_agudas_v2_treble_mono)));
            bufferArrayDisco[4] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_sordas_treble_mono)));
            bufferArrayDisco[5] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.pandereta_treble_mono)));
            bufferArrayDisco[6] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_agudas_fuertes_treble_mono)));
            bufferArrayDisco[7] = copyAudio2Buffer(new BufferedInputStream(res.openRawResource(R.raw.palmas_sordas_suaves_treble_mono)));
        }
    }

    private static short[] copyAudio2Buffer(BufferedInputStream audioStream) {
        // Fallback byte count, used only when available() throws.
        int cantidad = 32250;
        try {
            // Next see if we can load the file into byte array
            try {
                // Both arrays are sized from available(), so at most this many bytes are kept,
                // halved into 16-bit samples.
                cantidad = audioStream.available();
            } catch (IOException e)	{
                e.printStackTrace();
            }

            byte playBytes[] = new byte[cantidad];
            // An odd trailing byte is dropped by the halving.
            short playShorts[] = new short[cantidad / 2];

            byte buffer[] = new byte[bufferLength];
            int buffActualLength = bufferLength;
            int n, total = 0;

            try {
                // Example with 32250 bytes: eight full reads reach 32000, the request then shrinks
                // to 250, the next read fills the array, and any later bytes are clamped to zero
                // and discarded until the stream ends.
                while ((n = audioStream.read(buffer, 0, buffActualLength)) != -1)
                {
                    // Clamps a read that would overflow playBytes, so surplus stream bytes are
                    // dropped rather than written.
                    if (n + total > playBytes.length) n = playBytes.length - total;
                    if (n > 0) {
                        System.arraycopy(buffer, 0, playBytes, total, n);
                        total += n;
                        // Shrinks the next request to exactly the room left; once total equals the
                        // length the request size stays and later reads only drain the stream.
                        if ((total +  buffActualLength) > playBytes.length && total < playBytes.length)
                            buffActualLength = playBytes.length - total;
                    }
                }
                audioStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Convert bytes to shorts
            ByteBuffer.wrap(playBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(playShorts);
            // The shorts were converted from every byte read, starting at the first byte of the
            // stream, two little-endian bytes per sample with no header handling; bytes a short
            // read left unfilled stay zero.
            return playShorts;

        } finally {
        }
    }

    /**
     * Mixes one pattern into bufferValues at a fixed tempo. fixTempoLength is half a beat in
     * samples, so a beat is twice that and the buffer covers numberOfTempos beats; a hit at beat
     * 1.5 with fixTempoLength 8000 starts at sample 24000. Each hit adds samples for the length of
     * sample 0, so every instrument used must be at least that long, and bufferValues is never
     * cleared here, so it must start zeroed.
     */
    private static void createLineV2(int instrumentIndex[], double[] tempoHits, double[] tempoIntensities,
                                     int fixTempoLength, int numberOfTempos, float[] bufferValues)
    {
        // length of the array
        final int longBuff = bufferArrayDisco[0].length;
        int tamanoVector = fixTempoLength*2*numberOfTempos;
        int lengthS = instrumentIndex.length;

        // cantidad de instrumentos que juegan
        for (int i=0; i< lengthS; i++) {
            // desde donde se lee
            int desde = (int)(fixTempoLength * 2 * tempoHits[i]);
            int longitud = longBuff;
            short[] localBuffer = bufferArrayDisco[instrumentIndex[i]];
            double gain = tempoIntensities[i] * mAudioGain;

            // veces que se repite (longitud del pattern)
            for (int j = 0; j < longitud; j++) {
                // posición en el vector
                final int index = (desde + j) % tamanoVector;
                // The scaled sample is truncated to int before it is summed, overlapping hits
                // simply add, and indexes past the end wrap to the start so the loop joins
                // seamlessly.
                bufferValues[index] += (int) (localBuffer[j] * gain);
            }
        }
    }

    /**
     * Stores the continuous ramp settings on the current palo and shows them on the seek bar,
     * whose scale starts at the palo's minBPM; the casts truncate, so 120.7 with minBPM 40 gives
     * progress 80.
     */
    public static void setNewSpeedTrainerContinuousMode(MainActivity mainActivity, double bpmi, double bpmf, int nt)
    {
        JSONClasses.Palos palo = MainActivity.getActualPalo();
        palo.STCFrom = bpmi;
        palo.STCTo = bpmf;
        palo.STCNumberOfCompases = nt;
        mainActivity.mSeekBar.setProgress((int)bpmi - palo.minBPM);
        mainActivity.mSeekBar.setSecondaryProgress((int)bpmf - palo.minBPM);
    }

    /**
     * Same as the continuous setter, but for the stepwise settings read by getSequentialBPM and
     * loadPaloBPMSequencial.
     */
    public static void setNewSpeedTrainerStepWiseMode(MainActivity mainActivity, double from,
                                                      double to, double delta, int every) {

        JSONClasses.Palos palo = MainActivity.getActualPalo();

        palo.STDFrom = from;
        palo.STDTo = to;
        palo.STDDelta = delta;
        palo.STDEvery = every;

        mainActivity.mSeekBar.setProgress((int)from - palo.minBPM);
        mainActivity.mSeekBar.setSecondaryProgress((int)to - palo.minBPM);
    }

    /**
     * Puts the seek bar back to the selected clock's default BPM, measured from its minBPM, and
     * clears the secondary marker; the stored trainer settings and mode are left unchanged.
     */
    public static void disableSpeedTrainer(MainActivity activity)
    {
        int selectedAudio = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).selectedAudio;

        activity.mSeekBar.setProgress(MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(selectedAudio).defaultBPM - MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(selectedAudio).minBPM);
        activity.mSeekBar.setSecondaryProgress(0);
    }

    /**
     * Interpolates BPM squared linearly and takes the root, so the tempo rises faster early on:
     * from 100 to 200 over 10 compases, compas 5 gives sqrt(25000), about 158.1, not 150. Compas
     * numbers past nt are clamped to the final BPM, and mBPMi2 and mBPMf2 must already be set by
     * loadPaloBPMVariable.
     */
    public static double getActualBPM(double compasNumber, double nt)
    {
        if (compasNumber > nt) compasNumber = nt;
        // N=Ni + (Nf-Ni)*i/nt
        return Math.sqrt(mBPMi2 + (mBPMf2 - mBPMi2)*compasNumber/nt);
    }

    /**
     * Renders one buffer of beatsPerCompas beats whose tempo ramps from the BPM at
     * speedCompasNumber to the BPM at the next one, clears it first and returns its length in
     * samples; compasBufferValues must hold at least that many.
     */
    public static int createLineVariableBPM(float[] compasBufferValues, int instrumentIndex[], double[] tempoHits, double[] tempoIntensities,
                                                 double beatsPerCompas, int speedCompasNumber)
    {
        int compasBufferSize;

        // Converts the trainer's compas count into a count of these buffers: 4 compases, a
        // 12-number clock, tempoFraction 1 and 6 beats per buffer give a ramp of 8 buffers.
        double numberOfCompases = (double)PlayAudioThread.mPaloPlaying.STCNumberOfCompases * PlayAudioThread.mPaloPlaying.clockFace.clockNumbers.length / (PlayAudioThread.mPaloPlaying.tempoFraction * beatsPerCompas);

        boolean constant;

        double BPMi, BPMf;

        // Once the ramp is done, or when it starts and ends at the same BPM, every compas uses the
        // final BPM, which also avoids the zero BPM2Diff in tMultiplier.
        if (speedCompasNumber >= numberOfCompases || mBPMi2 == mBPMf2)
        {
            // a partir de aqui es un compas constant
            constant = true;
            BPMi = getActualBPM(numberOfCompases, numberOfCompases);
            BPMf = BPMi;
        }
        else
        {
            constant = false;
            BPMi = getActualBPM(speedCompasNumber, numberOfCompases);
            BPMf = getActualBPM(speedCompasNumber + 1, numberOfCompases);

        }

        double BPMi2 = BPMi * BPMi;
        double BPMf2 = BPMf * BPMf;
        double BPM2Diff = BPMf2 - BPMi2;

        // Within the buffer BPM squared rises linearly with beat position b, so the time to reach
        // b is the integral of 60/BPM, which is this factor times (sqrt(BPMi2 +
        // BPM2Diff·b/beatsPerCompas) − BPMi).
        double tMultiplier = 2.0 * beatsPerCompas * 60.0 / BPM2Diff;

        // length of the array
        int longBuff = bufferArrayDisco[0].length;

        // new bpm measure
        double medBPM = (BPMf + BPMi) / 2.0;
        // 60·beats/medBPM equals that integral taken to the last beat, so the buffer ends exactly
        // where the next buffer's first beat falls; 4 beats from 100 to 110 BPM last 240/105,
        // about 2.286 s.
        double Tf = 60.0 * beatsPerCompas / medBPM;

        // Total time in samples
        double Ts = PlayAudioThread.mFS * Tf;
        // Truncation drops the fractional sample, so a buffer can run up to one sample short of
        // the exact time.
        compasBufferSize =  (int)Ts;

        // cantidad de instrumentos en la línea
        int lengthS = instrumentIndex.length;

        // size del compas
        Log.d("size", "compasBuffer size=" + compasBufferSize);

        // reset buffer
        for (int i=0; i< compasBufferSize; i++) compasBufferValues[i] = 0;

        // por cada instrumento en el compas
        for (int i=0; i< lengthS; i++)
        {
            // skip hits outside the compas
            if (tempoHits[i] >= beatsPerCompas) continue;

            double tiempo;
            if (constant == false)
            {
                // Example: from 100 to 110 BPM over 4 beats, a hit at beat 2 gives Ts2 = 2·2100/4
                // + 10000 = 11050 and tiempo = 480/2100 × (105.12 − 100), about 1.170 s, a little
                // under the 1.2 s of a steady 100 BPM.
                double Ts2 = tempoHits[i] * BPM2Diff / beatsPerCompas + BPMi2;
                tiempo = (tMultiplier * (Math.sqrt(Ts2) - BPMi));
            }
            else
            {
                // At a steady tempo each beat lasts 60/BPMi seconds.
                tiempo = tempoHits[i] * 60.0 / BPMi;
            }

            // desde donde se lee segun segundas
            int desde = (int)(PlayAudioThread.mFS * tiempo);
            int longitud = longBuff;
            short[] localBuffer = bufferArrayDisco[instrumentIndex[i]];
            double gain = tempoIntensities[i] * mAudioGain;

            // veces que se repite (longitud del pattern)
            for (int j=0; j<longitud; j++) {
                // posición en el vector
                final int index = (desde + j) % compasBufferSize;
                // Hit tails past the end wrap to the start of this same buffer, not into the next
                // one.
                compasBufferValues[index] += (int)(localBuffer[j] * gain);
            }
        }
        return compasBufferSize;
    }

    /**
     * Steps the BPM by STDDelta every STDEvery compases, up or down depending on which end is
     * higher, and holds it at STDTo once reached: from 80 to 120 with delta 5 every 4, compas 8
     * gives 90, and compas 40 would give 130, clamped to 120. Equal ends take the descending
     * branch and return STDTo.
     */
    public static double getSequentialBPM(int compasNumber)
    {
        double Ns;

        if (PlayAudioThread.mPaloPlaying.STDFrom < PlayAudioThread.mPaloPlaying.STDTo)
        {
            Ns = PlayAudioThread.mPaloPlaying.STDFrom + PlayAudioThread.mPaloPlaying.STDDelta * (compasNumber / PlayAudioThread.mPaloPlaying.STDEvery);
            if (Ns > PlayAudioThread.mPaloPlaying.STDTo) Ns = PlayAudioThread.mPaloPlaying.STDTo;
        }
        else
        {
            Ns = PlayAudioThread.mPaloPlaying.STDFrom - PlayAudioThread.mPaloPlaying.STDDelta * (compasNumber / PlayAudioThread.mPaloPlaying.STDEvery);
            if (Ns < PlayAudioThread.mPaloPlaying.STDTo) Ns = PlayAudioThread.mPaloPlaying.STDTo;
        }
        return Ns;
    }

    /**
     * Renders one buffer at the single BPM of the current step, clears it first and returns its
     * length in samples.
     */
    public static int createLineSequencialBPM(float[] compasBufferValues, int instrumentIndex[], double[] tempoHits, double[] tempoIntensities,
                                                   int beatsPerCompas, int speedCompasNumber)
    {
        // Number of these buffers in one clock compas; dividing speedCompasNumber by it turns a
        // buffer count into a compas count. A 12-number clock, tempoFraction 1 and 6 beats per
        // buffer give 2, so buffer 5 falls in compas 2.
        int rounds = (int)Math.round((double)PlayAudioThread.mPaloPlaying.clockFace.clockNumbers.length/beatsPerCompas/PlayAudioThread.mPaloPlaying.tempoFraction);

        double Ns = getSequentialBPM(speedCompasNumber/rounds);

        // length of the array
        int longBuff = bufferArrayDisco[0].length;

        // half a beat in samples
        int numberOfSamples_table = (int)(PlayAudioThread.mFS/Ns*60.0/2.0);

        // total array size for the compas
        int tamanoVector = numberOfSamples_table*2*mTrackNumberOfTempos;

        // cantidad de instrumentos en la línea
        int lengthS = instrumentIndex.length;

        Log.d("size", "compasBuffer size=" + tamanoVector);
        Log.d("size", "actual bpm=" + Ns);

        // reset buffer
        for (int i=0; i< tamanoVector; i++) compasBufferValues[i] = 0;

        // por cada instrumento en el compas
        for (int i=0; i< lengthS; i++)
        {
            // skip hits outside the compas
            if (tempoHits[i] >= beatsPerCompas) continue;

            // The tempo is steady within the buffer, so a hit's time is its beat times 60/Ns.
            double tiempo = tempoHits[i]*60.0/Ns;

            // desde donde se lee segun segundas
            int desde = (int)(PlayAudioThread.mFS * tiempo);
            int longitud = longBuff;
            short[] localBuffer = bufferArrayDisco[instrumentIndex[i]];
            double gain = tempoIntensities[i] * mAudioGain;

            // veces que se repite (longitud del pattern)
            for (int j=0; j<longitud; j++) {
                // posición en el vector
                final int index = (desde + j) % tamanoVector;
                // Same wrap-around mix as the other renderers.
                float arrayVal  = compasBufferValues[index];
                compasBufferValues[index] = arrayVal + (int)(localBuffer[j] * gain);
            }
        }
        return tamanoVector;
    }

    /**
     * Turns per-hit attenuation steps into linear gains by halving the volume per step: with
     * volume 1, steps 0, 1 and 2 give 1, 0.5 and 0.25.
     */
    public static double[] convertJArray2TempoIntensity(double[] jArray, double volume)
    {
        double[] array = new double[jArray.length];
        for (int i=0; i<array.length; i++)
            array[i] = volume/Math.pow(2, jArray[i]);
        return array;
    }

    private static void loadPaloStandard(JSONClasses.Palos audioPaloSelected,  ArrayList<JSONClasses.AudioInPattern> audioInPatterns)
    {
        // Makes the given palo the one playing before any rendering.
        PlayAudioThread.mPaloPlaying = audioPaloSelected;

        // Every pattern is cut to the shortest pattern's beat count, and hits of longer patterns
        // past that length wrap to the buffer start; an empty list makes get(0) throw.
        mTrackNumberOfTempos = audioInPatterns.get(0).numberOfTempos;
        for (int i=0; i < audioInPatterns.size(); i++)
        {
            int newNumberOfTempos = audioInPatterns.get(i).numberOfTempos;
            if (newNumberOfTempos < mTrackNumberOfTempos)
                mTrackNumberOfTempos = newNumberOfTempos;
        }

        // Half a beat in samples at the palo's default BPM, computed at 32000 samples per second:
        // 120 BPM gives 8000, so a beat is 16000 samples and 12 tempos make a 192000-float buffer.
        int numberOfSamples_table = (int)(32000.0/audioPaloSelected.defaultBPM*60.0/2.0);

        mTempoSize =  numberOfSamples_table*2;

        mTracks = audioPaloSelected.tracks;

        mPatternsArrayEven = new float[audioInPatterns.size()][];

        for (int i=0; i < audioInPatterns.size(); i++)
        {
            JSONClasses.AudioInPattern audioInPattern = audioInPatterns.get(i);

            String objectId = audioInPattern.objectId;

            // mapPatternSequence registered every objectId, so the lookup finds it and the buffer
            // lands at the same index as its pattern in the list.
            int index = mIndexMap.get(objectId);

            // All patterns render at full volume; only the per-hit intensities scale them.
            double instrumentVolume = 1;

            double[] tempoIntensities = AudioPalos.convertJArray2TempoIntensity(audioInPattern.tempoIntensities, instrumentVolume);

            int samples  = mTrackNumberOfTempos *  (numberOfSamples_table * 2);

            mPatternsArrayEven[index] = new float[samples];

            // The new array is all zeros, which createLineV2 relies on because it only adds.
            createLineV2(audioInPattern.tempoInstrument, audioInPattern.tempoHits, tempoIntensities, numberOfSamples_table,
                    mTrackNumberOfTempos, mPatternsArrayEven[index]);
        }
    }

    private static void loadPaloBPMVariable(JSONClasses.Palos audioPaloSelected,  ArrayList<JSONClasses.AudioInPattern> audioInPatterns)
    {
        PlayAudioThread.mPaloPlaying = audioPaloSelected;

        double BPMi = PlayAudioThread.mPaloPlaying.STCFrom;
        double BPMf = PlayAudioThread.mPaloPlaying.STCTo;

        // getActualBPM interpolates these squared end BPMs, so they must be set before any buffer
        // of the ramp is rendered.
        mBPMi2 = BPMi * BPMi;
        mBPMf2 = BPMf * BPMf;

        mTrackNumberOfTempos  = audioInPatterns.get(0).numberOfTempos;
        for (int i=0; i < audioInPatterns.size(); i++) {
            int newNumberOfTempos = audioInPatterns.get(i).numberOfTempos;
            if (newNumberOfTempos < mTrackNumberOfTempos)
                mTrackNumberOfTempos = newNumberOfTempos;
        }

        // Every compas BPM on the ramp lies between the two ends, so the slower end gives the
        // longest compas and buffers sized from it fit each later compas.
        double BPM = Math.min(PlayAudioThread.mPaloPlaying.STCFrom, PlayAudioThread.mPaloPlaying.STCTo);

        int numberOfSamples_table = (int)(PlayAudioThread.mFS/BPM*60.0/2.0);

        mTempoSize =  numberOfSamples_table*2;

        mTracks = audioPaloSelected.tracks;

        mPatternsArrayEven = new float[audioInPatterns.size()][];
        mPatternsArrayOdd = new float[audioInPatterns.size()][];

        // Whole compas at that BPM as createLineVariableBPM measures it, plus one for its truncation.
        int bufferSize  = (int) (PlayAudioThread.mFS * 60.0 / BPM * mTrackNumberOfTempos) + 1;

        for (int i=0; i < audioInPatterns.size(); i++)
        {
            JSONClasses.AudioInPattern audioInPattern = audioInPatterns.get(i);

            String objectId = audioInPattern.objectId;

            int index = mIndexMap.get(objectId);

            double instrumentVolume = 1;

            double[] tempoIntensities = AudioPalos.convertJArray2TempoIntensity(audioInPattern.tempoIntensities, instrumentVolume);

            mPatternsArrayEven[index] = new float[bufferSize];
            mPatternsArrayOdd[index]  = new float[bufferSize];

            // Renders the first buffer of the ramp, with one beat per tempo; every pattern returns
            // the same size, so keeping the last return value is enough.
            mBufferSizeEven = createLineVariableBPM(mPatternsArrayEven[index], audioInPattern.tempoInstrument, audioInPattern.tempoHits, tempoIntensities, mTrackNumberOfTempos, 0);

        }
    }

    private static void loadPaloBPMSequencial(JSONClasses.Palos audioPaloSelected, ArrayList<JSONClasses.AudioInPattern> audioInPatterns)
    {
        PlayAudioThread.mPaloPlaying = audioPaloSelected;

        mTrackNumberOfTempos  = audioInPatterns.get(0).numberOfTempos;
        for (int i=0; i < audioInPatterns.size(); i++) {
            int newNumberOfTempos = audioInPatterns.get(i).numberOfTempos;
            if (newNumberOfTempos < mTrackNumberOfTempos)
                mTrackNumberOfTempos = newNumberOfTempos;
        }

        // Every step BPM lies between STDFrom and STDTo, so the slower end gives the longest
        // buffer and the arrays fit each step.
        double BPM = Math.min(PlayAudioThread.mPaloPlaying.STDFrom, PlayAudioThread.mPaloPlaying.STDTo);

        int numberOfSamples_table = (int)(PlayAudioThread.mFS/BPM*60.0/2.0);

        mTempoSize =  numberOfSamples_table*2;

        mTracks = audioPaloSelected.tracks;

        mPatternsArrayEven = new float[audioInPatterns.size()][];
        mPatternsArrayOdd  = new float[audioInPatterns.size()][];

        // Matches the size createLineSequencialBPM computes at that slowest BPM.
        int bufferSize  = numberOfSamples_table * 2 * mTrackNumberOfTempos;

        for (int i=0; i < audioInPatterns.size(); i++)
        {
            JSONClasses.AudioInPattern audioInPattern = audioInPatterns.get(i);

            String objectId = audioInPattern.objectId;

            int index = mIndexMap.get(objectId);

            double instrumentVolume = 1;

            double[] tempoIntensities = AudioPalos.convertJArray2TempoIntensity(audioInPattern.tempoIntensities, instrumentVolume);

            mPatternsArrayEven[index] = new float[bufferSize];
            mPatternsArrayOdd[index]  = new float[bufferSize];

            // Buffer 0 renders at STDFrom; as in the continuous loader, every pattern returns the
            // same size.
            mBufferSizeEven = createLineSequencialBPM(mPatternsArrayEven[index], audioInPattern.tempoInstrument, audioInPattern.tempoHits,
                    tempoIntensities, mTrackNumberOfTempos, 0);

        }

    }

    /**
     *  Creates hash map with patterns sequence indexes - mapping - 0,1,2,3...
     *  Returns a ArrayList with audio in patterns to get an index by index
     */
    public static ArrayList<JSONClasses.AudioInPattern>  mapPatternSequence(JSONClasses.Palos audioPaloSelected)
    {
        ArrayList<JSONClasses.AudioInPattern> audioInPatterns = new ArrayList<>();

        // mapping of pattern sequence
        mIndexMap = new HashMap<>();

        // Ids get indexes in first-seen order across all tracks: tracks [A, B, A] and [B, C] give
        // A 0, B 1, C 2, sequences [0, 1, 0] and [1, 2], and the list A, B, C.
        int index = 0;

        for (int i = 0; i < audioPaloSelected.tracks.length; i++)
        {
            int sequenceLenght = audioPaloSelected.tracks[i].patternSequenceIds.length;

            audioPaloSelected.tracks[i].patternSequence = new int[sequenceLenght];

            for (int j = 0; j < sequenceLenght; j++)
            {
                String objectId = audioPaloSelected.tracks[i].patternSequenceIds[j];

                // Each id is registered and fetched only once, so duplicates within or across
                // tracks share one pattern and one buffer.
                if (!mIndexMap.containsKey(objectId))
                {
                    mIndexMap.put(objectId, index);

                    // search in the hash map first
                    JSONClasses.AudioInPattern audioInPattern;
                    // Looks in the in-memory map first and falls back to the local datastore; if
                    // that query throws, the trace is printed and null is added to the list at
                    // this index.
                    audioInPattern  = ParseHelper.mAudioPatternsHashMap.get(objectId);
                    if (audioInPattern == null) {
                        // search in the local datastore
                        ParseQuery<JSONParseClasses.AudioPattern> query = ParseQuery.getQuery("AudioPattern");
                        query.whereEqualTo("objectId", objectId);
                        query.fromLocalDatastore();
                        try {
                            JSONParseClasses.AudioPattern audioPattern = query.getFirst();
                            audioInPattern = ParseHelper.addPatternToHashMap(audioPattern);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    audioInPatterns.add(audioInPattern);
                    index++;
                }

                // Runs for repeats too, so every sequence slot gets an index.
                audioPaloSelected.tracks[i].patternSequence[j] = mIndexMap.get(objectId);
            }
        }

        return audioInPatterns;
    }

    public static void loadPaloV2InThread(JSONClasses.Palos palo)
    {
        // loadPalo reads the palo only through PlayAudioThread.mPaloPlaying, so it is set first.
        PlayAudioThread.mPaloPlaying = palo;

        loadPalo();
    }

    public static void loadPaloV2InThread(int posY)
    {
        // Picks the clock at posY of the currently selected palo.
        PlayAudioThread.mPaloPlaying = MainActivity.mPalos.get(MainActivity.getSelectedPalo()).clocks.get(posY);

        loadPalo();
    }

    private static void loadPalo()
    {
        // Only tracks[0] is checked; when its id list is null nothing is rebuilt and the buffers
        // from the previous load stay.
        if (PlayAudioThread.mPaloPlaying.tracks[0].patternSequenceIds != null)
        {
            mAudioInPatterns = AudioPalos.mapPatternSequence(PlayAudioThread.mPaloPlaying);

            // An STMode other than the three listed leaves the ids mapped but renders no buffers.
            switch (PlayAudioThread.mPaloPlaying.STMode)
            {
                case JSONClasses.MODE_OFF:
                    AudioPalos.loadPaloStandard(PlayAudioThread.mPaloPlaying, mAudioInPatterns);
                    break;
                case JSONClasses.MODE_CONTINUOUS:
                    AudioPalos.loadPaloBPMVariable(PlayAudioThread.mPaloPlaying, mAudioInPatterns);
                    break;
                case JSONClasses.MODE_DISCRETE:
                    AudioPalos.loadPaloBPMSequencial(PlayAudioThread.mPaloPlaying, mAudioInPatterns);
                    break;
            }
        }
    }
}
