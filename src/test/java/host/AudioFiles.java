/*
 * Writes minimal audio files byte by byte, so tests can hand the player files of known length
 * without bundled media.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Small silent audio files that jaudiotagger reads, made for the tests. */
public final class AudioFiles {
    /** A 16-bit mono PCM WAV file at 8 kHz, ms long. */
    public static File wav(File file, int ms) throws IOException {
        // 8000 samples per second times 2 bytes is 16 bytes per ms; 250 ms gives 4000 data bytes.
        int dataSize = 16 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8-byte header: the 36 remaining header
        // bytes plus the data.
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // PCM format 1, one channel, 8000 Hz, byte rate 16000, block align 2, 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** An MP3 file of frames silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 26 ms each). */
    public static File mp3(File file, int frames) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // 144 x 128000 / 44100 gives 417 bytes per unpadded frame; its 1152 samples at 44.1
            // kHz last about 26 ms.
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xC4;
            out.write(frame);
        }
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }
}
