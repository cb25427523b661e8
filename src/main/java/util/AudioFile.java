/*
 * Measures and writes the headerless raw recording, converting between file bytes and frames with
 * a fixed 2-byte mono frame. seekTo must run before write, because it is what opens the file.
 * close releases the file, and it may be called even if seekTo never ran.
 */
package util;

import android.media.AudioFormat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The raw recording: 16-bit mono PCM samples, little-endian, with no header. Positions and
 * durations count frames (one sample of each channel).
 */
public class AudioFile {
    public static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static final int bitsPerSample = 16;
    public static final int channels = 1;
    /** The rate the raw samples are recorded at; RecordingManager takes it from the settings. */
    public static int sampleRate = 16000;

    /**
     * 16 / 8 * 1 = 2 bytes per frame. The division comes first, but it is exact.
     */
    private static final int FRAME_BYTES = bitsPerSample / 8 * channels;

    private final File file;
    private RandomAccessFile out;

    public AudioFile(File file) {
        this.file = file;
    }

    public long getDuration() {
        // Integer division drops a trailing odd byte, so 96001 bytes count as 48000 frames.
        return file.length() / FRAME_BYTES;
    }

    public long getDurationMillis() {
        // Multiplying before dividing keeps the milliseconds: 48000 frames at 16000 Hz give 48000
        // * 1000 / 16000 = 3000 ms. The static sampleRate must already be set, as
        // RecordingManager's constructor does.
        return getDuration() * 1000 / sampleRate;
    }

    /** Opens the file for writing at the given frame, creating it when missing. */
    public void seekTo(long frame) {
        try {
            out = new RandomAccessFile(file, "rw");
            // Passing the current getDuration() positions the write after the existing samples, so
            // new audio is appended to the same file.
            out.seek(frame * FRAME_BYTES);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first count samples as the raw file stores them: little-endian 16-bit. */
    private static byte[] toBytes(short[] samples, int count) {
        // Two bytes per sample. The explicit little-endian order is needed because a ByteBuffer is
        // big-endian by default.
        ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Writing through the short view fills the backing byte array; array() then returns all
        // count * 2 bytes.
        bytes.asShortBuffer().put(samples, 0, count);
        return bytes.array();
    }

    public void write(short[] samples) {
        try {
            // out is only assigned in seekTo, so calling write before seekTo throws
            // NullPointerException.
            out.write(toBytes(samples, samples.length));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
