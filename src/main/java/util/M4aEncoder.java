/*
 * Feeds raw PCM into a MediaCodec encoder and hands each encoded buffer to a MediaMuxer, which
 * writes the container file. encode copies input in chunks as input buffers free up and drains
 * output after every attempt. The muxer track is added and started when the codec first reports
 * its output format. close queues end-of-stream, drains until the codec confirms it, then stops
 * and releases both objects, so an instance cannot be reused. Timestamps come from the count of
 * queued bytes, not from a clock.
 */
package util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/** AAC in an MPEG-4 file, through MediaCodec and MediaMuxer. */
public class M4aEncoder implements AudioEncoder {
    /**
     * Each dequeue waits at most 10 ms, so the loops keep draining output while they wait for
     * input space.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec codec;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * PCM bytes per second, used to turn queued bytes into microseconds. The factor 2 assumes
     * 16-bit samples.
     */
    private final int bytesPerSecond;
    private long queuedBytes;
    private int track;

    public M4aEncoder(RecordingParams params, File output) {
        // AAC at 64000 bits per second.
        this(format(MediaFormat.MIMETYPE_AUDIO_AAC, params, 64000), output,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    protected M4aEncoder(MediaFormat format, File output, int container) {
        bytesPerSecond = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
        try {
            codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer is created here but is only started in drain, once the codec's output
            // format is known.
            muxer = new MediaMuxer(output.getPath(), container);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected static MediaFormat format(String mime, RecordingParams params, int bitRate) {
        MediaFormat format = MediaFormat.createAudioFormat(mime, params.sampleRate, params.channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public void encode(byte[] pcm, int count) {
        int offset = 0;
        while (offset < count) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                // A chunk larger than the free input space is split over several buffers; each
                // pass of the loop queues at most one buffer.
                int size = Math.min(input.remaining(), count - offset);
                input.put(pcm, offset, size);
                offset += size;
                // The timestamp is taken before queuedBytes grows, so it marks the start of this
                // chunk. At 32000 bytes per second, a chunk queued after 32000 bytes is stamped
                // 1000000 us.
                codec.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
                queuedBytes += size;
            }
            // Draining even when no input buffer was free lets the codec emit output and free
            // input buffers; otherwise the loop could wait forever.
            drain(false);
        }
    }

    @Override
    public void close() {
        int index;
        // The empty end-of-stream buffer also needs a free input slot, so output keeps being
        // drained until one opens.
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(false);
        }
        codec.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
        codec.stop();
        codec.release();
        muxer.stop();
        muxer.release();
    }

    private long presentationTimeUs() {
        // For example, 48000 bytes at 32000 bytes per second give 48000 * 1000000 / 32000 =
        // 1500000 us. Long arithmetic keeps the product from overflowing.
        return queuedBytes * 1000000 / bytesPerSecond;
    }

    /** Hands the encoded output to the muxer; with untilEnd, waits for the end of the stream. */
    private void drain(boolean untilEnd) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // writeSampleData needs a started muxer with a track, so both are set up here
                // before any sample is written.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Codec-config buffers carry setup data that is already part of the output format,
                // so they are not written as samples.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEnd) {
                // Any other negative code, such as try-again, ends a drain that is not final. With
                // untilEnd, the loop keeps polling until the end-of-stream flag arrives.
                return;
            }
        }
    }
}
