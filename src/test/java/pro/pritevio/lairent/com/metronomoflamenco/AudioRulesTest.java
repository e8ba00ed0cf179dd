/*
 * Checks AudioPalos' pattern and tempo arithmetic by loading palos with loadPaloV2InThread and
 * reading its static buffers and sizes. The line helper builds one compás line from a pattern into
 * a buffer sized like the loaded pattern, through either the variable-tempo or the sequential
 * builder. The tests compare its result with sample counts worked out from the tempo. Most tests
 * call startMain first so that MainActivity's palos and AudioPalos' state exist;
 * intensityHalvesPerStep needs neither.
 */
package pro.pritevio.lairent.com.metronomoflamenco;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.ParseHelper;

import static org.junit.Assert.*;

/** The rules playback rests on: pattern lines, speed-trainer tempos and compás sizes, intensities. */
public class AudioRulesTest extends AppTest {

    /**
     * Converts intensities with factor 1 and uses 12 tempos. compas picks the compás whose tempo
     * the builders use.
     */
    static int line(JSONClasses.AudioInPattern a, boolean variable, int compas) {
        double[] in = AudioPalos.convertJArray2TempoIntensity(a.tempoIntensities, 1);
        float[] buf = new float[AudioPalos.mPatternsArrayEven[0].length];
        return variable ? AudioPalos.createLineVariableBPM(buf, a.tempoInstrument, a.tempoHits, in, 12, compas)
                : AudioPalos.createLineSequencialBPM(buf, a.tempoInstrument, a.tempoHits, in, 12, compas);
    }

    @Test
    public void patternLineIsTemposLongAndWrapsAround() {
        startMain();
        JSONClasses.Palos p = new JSONClasses.Palos();
        p.defaultBPM = 120;
        p.tracks[0].patternSequenceIds = new String[]{"rule0", "rule1"};
        // Two patterns of 4 tempos each, with one hit each. Pattern 0's hit is at tempo 0, and
        // pattern 1's is at 3.875 tempos, that is 3.875 × 16000 = 62000 samples in.
        for (int i = 0; i < 2; i++) {
            JSONClasses.AudioInPattern a = new JSONClasses.AudioInPattern();
            a.objectId = "rule" + i;
            a.numberOfTempos = 4;
            a.tempoInstrument = new int[]{0};
            a.tempoHits = new double[]{i * 3.875};
            a.tempoIntensities = new double[]{0};
            ParseHelper.mAudioPatternsHashMap.put("rule" + i, a);
        }
        AudioPalos.loadPaloV2InThread(p);
        float[] a = AudioPalos.mPatternsArrayEven[0], b = AudioPalos.mPatternsArrayEven[1];
        assertEquals(16000, AudioPalos.mTempoSize);
        // Line length is tempos times tempo size: 4 × 16000 = 64000.
        assertEquals(64000, a.length);
        // Sample 1 of pattern 1 is non-zero even though its hit starts at 62000, because the hit
        // runs past 64000 and wraps to the start.
        assertNotEquals(0, b[1], 0);
        // The hit starts with the sample's tone: the raw samples are bare PCM, with no RIFF header.
        ByteBuffer hit = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) a[0]).putShort((short) a[1]);
        assertNotEquals("RIFF", new String(hit.array(), StandardCharsets.US_ASCII));
        // For every sample, pattern 1 is pattern 0 shifted by 62000 samples modulo 64000.
        for (int k = 0; k < a.length; k++) assertEquals(a[k], b[(k + 62000) % a.length], 0);
    }

    @Test
    public void intensityHalvesPerStep() {
        // With factor 0.5, the values 0, 1 and 2 give 0.5 to the power of value + 1.
        assertArrayEquals(new double[]{0.5, 0.25, 0.125}, AudioPalos.convertJArray2TempoIntensity(new double[]{0, 1, 2}, 0.5), 0);
    }

    @Test
    public void continuousRampSquaresRiseLinearlyAndCompasesFitTheBuffers() {
        startMain();
        JSONClasses.Palos p = MainActivity.getActualPalo();
        p.STMode = 1;
        p.STCFrom = 100;
        p.STCTo = 200;
        p.STCNumberOfCompases = 4;
        AudioPalos.loadPaloV2InThread(p);
        // Mode 1 runs from 100 to 200 over 4 compases, and the square of the tempo rises linearly.
        // At compás 2 of 4 the square is (10000 + 40000) / 2 = 25000, about 158.1 BPM. Past compás
        // 4 the tempo stays at 200.
        assertEquals(100, AudioPalos.getActualBPM(0, 4), 1e-9);
        assertEquals(Math.sqrt((100 * 100 + 200 * 200) / 2.0), AudioPalos.getActualBPM(2, 4), 1e-9);
        assertEquals(200, AudioPalos.getActualBPM(9, 4), 1e-9);
        JSONClasses.AudioInPattern a = AudioPalos.mAudioInPatterns.get(0);
        // At compás 4 the tempo is 200, so each tempo takes 16000 × 60 / 200 = 4800 samples. The
        // line covers 12 × 2 × 4800 = 115200.
        assertEquals(12 * 2 * 4800, line(a, true, 4));
        p.STCFrom = 200;
        p.STCTo = 170;
        AudioPalos.loadPaloV2InThread(p);
        // When the tempo falls from 200 to 170, the line still fits in the buffer the load
        // allotted.
        assertTrue(line(a, true, 4) <= AudioPalos.mPatternsArrayEven[0].length);
        p.STCFrom = 150;
        p.STCTo = 150;
        AudioPalos.loadPaloV2InThread(p);
        float[] past = new float[AudioPalos.mPatternsArrayEven[0].length];
        AudioPalos.createLineVariableBPM(past, a.tempoInstrument, a.tempoHits,
                AudioPalos.convertJArray2TempoIntensity(a.tempoIntensities, 1), AudioPalos.mTrackNumberOfTempos, 100);
        // With equal from and to values the tempo never changes, so the line for compás 100
        // matches the pattern as loaded.
        assertArrayEquals(past, AudioPalos.mPatternsArrayEven[0], 0);
    }

    @Test
    public void stepwiseTempoStepsEveryNCompasesAndStopsAtTo() {
        startMain();
        JSONClasses.Palos p = MainActivity.getActualPalo();
        p.STMode = 2;
        p.STDFrom = 100;
        p.STDTo = 125;
        p.STDDelta = 10;
        p.STDEvery = 2;
        AudioPalos.loadPaloV2InThread(p);
        double[] up = {100, 100, 110, 110, 120, 120, 125};
        // Mode 2 adds 10 BPM every 2 compases from 100 and holds at 125 once the next step would
        // pass it.
        for (int c = 0; c < up.length; c++) assertEquals(up[c], AudioPalos.getSequentialBPM(c), 0);
        // Compás 3 runs at 110 BPM, so 16000 × 60 / 110 cuts to 8727 samples per tempo. Times 12 ×
        // 2, that gives 209448.
        assertEquals(12 * 2 * (int) (16000 * 60 / 110.0), line(AudioPalos.mAudioInPatterns.get(0), false, 3));
        p.STDFrom = 125;
        p.STDTo = 100;
        double[] down = {125, 125, 115, 115, 105, 105, 100};
        // There is no reload between the two runs, so getSequentialBPM follows the changed fields.
        // Falling, it steps down by 10 and stops at 100.
        for (int c = 0; c < down.length; c++) assertEquals(down[c], AudioPalos.getSequentialBPM(c), 0);
    }
}
