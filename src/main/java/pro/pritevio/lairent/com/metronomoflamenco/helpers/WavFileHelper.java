package pro.pritevio.lairent.com.metronomoflamenco.helpers;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import pro.pritevio.lairent.com.metronomoflamenco.AudioPalos;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;

public class WavFileHelper {
    /**
     * Written to the header as bits per sample; the mixer emits 16-bit samples, so these must
     * agree.
     */
    private static final byte RECORDER_BPP = 16;
    /**
     * Header sample rate only; the mixed data is not resampled, so the pattern data must already
     * be at this rate.
     */
    private static final long RECORDER_SAMPLERATE = 32000;
    public static int WAV_HEADER_SIZE = 44;

    // Esta función mezcla las pistas de audio y escribe los buffers resultantes en el fichero wav
    private static void copyCompas(float [][] patternsArray,JSONClasses.Palos audioData,int audioTrackBufferSize, FileOutputStream out,int numberOfCompasses) {
            ObjectOutputStream oos = null;
            try {
                int posAudio = 0,compass=0,longitudBuffer;
                // Variables necesarias para la operaración de escritura
                int bufferLength = (audioTrackBufferSize / 2);
                JSONClasses.Track[] tracks = audioData.tracks;
                int totalTracks = tracks.length;
                double[] multiplier = new double[totalTracks];
                // Obtener el número de compases del palo;
                int compositionLength = audioData.tracks[0].patternSequence.length;
                // inicializando de buffers
                int normalizedCompass = compass%compositionLength;
                int actualPattern = audioData.tracks[0].patternSequence[normalizedCompass];
                // Bar length comes from the first pattern of track 0 and is never recomputed, so
                // all patterns must share that length.
                longitudBuffer = patternsArray[actualPattern].length;
                byte[] outBuffer = new byte[audioTrackBufferSize];
                // Obtención de los datos a escribir en el fichero
                short[] audioBuffer = new short[audioTrackBufferSize / 2];
                // Repetir tantos compases como se indiquen en en la variable numberOfCompasses
                while (compass < numberOfCompasses) {
                    // Mientras quede buffer por escribir del compás
                    while (posAudio < longitudBuffer) {
                        // Mezcla de las pistas
                        for(int i = 0;i<totalTracks;i++){
                            // A muted track has notMute 0 and contributes nothing; the gains
                            // multiply, e.g. 1 * 0.5 * 1.0 = 0.5.
                            multiplier[i] = (tracks[i].notMute * tracks[i].trackVolume * audioData.tracksGeneralGain);
                        }
                        // Creación del sample
                        for (int s = 0,aux = 0; s < bufferLength / 2; s++) {
                            // Wraps inside the bar, so the last buffer of a bar reads samples from
                            // the bar's start again.
                            int pos = (aux + posAudio) % longitudBuffer;
                            double suma = 0;
                            for(int i = 0;i<totalTracks;i++){
                                actualPattern = tracks[i].patternSequence[normalizedCompass];
                                // Reads mPatternsArrayEven, not the patternsArray parameter, which
                                // only supplies lengths.
                                suma += multiplier[i] * AudioPalos.mPatternsArrayEven[actualPattern][pos];
                            }
                            // Sums outside the short range are clamped to it before the cast.
                            audioBuffer[s] = (short)Math.max(-32768, Math.min(32767, suma));
                            aux = (aux + 1) % (longitudBuffer);
                        }
                        // Se duplica cada muestra en los dos canales (estéreo, 16 bits little endian)
                        for (int s = 0; s < bufferLength / 2; s++) {
                            outBuffer[4 * s + 0] = (byte) (audioBuffer[s] >>> 0);
                            outBuffer[4 * s + 1] = (byte) (audioBuffer[s] >>> 8);
                            outBuffer[4 * s + 2] = (byte) (audioBuffer[s] >>> 0);
                            outBuffer[4 * s + 3] = (byte) (audioBuffer[s] >>> 8);
                        }
                        out.write(outBuffer, 0, audioTrackBufferSize);
                        // Advances by the frames just written, audioTrackBufferSize/4.
                        posAudio = (posAudio + audioTrackBufferSize/2 / 2);
                    }
                    // Carries any overshoot of the last buffer into the next bar.
                    posAudio = posAudio % longitudBuffer;
                    compass++;
                    normalizedCompass = compass%compositionLength;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(oos != null){
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
    }

    public static void copyWaveFile(float[][] patternsArray,JSONClasses.Palos audioData,int audioTrackBufferSize, String outFilename,int numberOfCompasses){
        // Data length = frames per bar * 4 bytes * bars, e.g. 32000 frames * 4 * 2 bars = 256000
        // bytes.
        int actualPattern = audioData.tracks[0].patternSequence[0];
        int bufferLength = (patternsArray[actualPattern].length)*4*numberOfCompasses;

        long totalAudioLen = bufferLength;// Será el tiempo en datos
        long totalDataLen = totalAudioLen + WAV_HEADER_SIZE - 8;// RIFF: el fichero menos "RIFF" y este tamaño
        long longSampleRate = RECORDER_SAMPLERATE;
        int channels = 2;
        // 16 bits * 32000 Hz * 2 channels / 8 = 128000 bytes per second.
        long byteRate = RECORDER_BPP * RECORDER_SAMPLERATE * channels/8;
        try {
            FileOutputStream out = new FileOutputStream(outFilename);
            // The header goes first with lengths computed in advance; the mixer must write exactly
            // totalAudioLen bytes for it to match.
            WriteWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
            copyCompas(patternsArray,audioData,audioTrackBufferSize, out,numberOfCompasses);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
                                            long totalDataLen, long longSampleRate, int channels, long byteRate) throws IOException {

        byte[] header = new byte[WAV_HEADER_SIZE];
        //ChunkId
        header[0] = 'R'; // RIFF/WAVE header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        //ChunkSize
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);

        //Format
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        //Subchunk1ID
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        //Subchunk1Size - tamaño del bloque de formato
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        // AudioFormat
        // PCM = 1 (i.e. Linear quantization)
        // Values other than 1 indicate some form of compression.
        header[20] = 1; // format = 1
        header[21] = 0;

        // Numchannels -> Mono = 1, Stereo = 2, etc.
        header[22] = (byte) channels;
        header[23] = 0;

        // sample_rate
        // 8000, 44100, etc.
        // SampleRate - 32 bits con el número de muestras por segundo
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // Byte Rate
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // block align
        // BlockAlign - bytes por muestra
        header[32] = (byte) (channels*RECORDER_BPP / 8); // 16_bits*(channels)/8
        header[33] = 0;

        // bits per sample
        // BitsPerSample - bits por muestra
        header[34] = RECORDER_BPP; // 16 bits
        header[35] = 0;

        //Subbchunk 2 with PCM
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        out.write(header, 0, WAV_HEADER_SIZE);
    }
}
