package pro.pritevio.lairent.com.metronomoflamenco;

import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric 4.18.1's ShadowAudioTrack shadows native_write_byte / native_write_native_bytes only,
 * so AudioTrack.write(short[],...) falls through to the unshadowed native stub and returns 0.
 * This test shadow routes short writes through the byte path (counts bytes, advances head).
 */
@Implements(AudioTrack.class)
public class ShortWriteShadowAudioTrack extends ShadowAudioTrack {
    @Implementation
    protected int native_write_short(short[] data, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        // Each short becomes two bytes, low byte first: 0x1234 gives 0x34, then 0x12.
        byte[] b = new byte[sizeInShorts * 2];
        for (int i = 0; i < sizeInShorts; i++) {
            short s = data[offsetInShorts + i];
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        int written = native_write_byte(b, 0, b.length, format, isBlocking);
        // Negative error codes pass through unchanged; a byte count is halved back to shorts, so 6
        // bytes report 3.
        return written < 0 ? written : written / 2;
    }
}
