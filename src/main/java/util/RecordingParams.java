/*
 * An immutable triple passed to the encoders. WavEncoder writes all three values into its header,
 * while M4aEncoder reads only the rate and the channel count.
 */
package util;

/** The format of the raw recording that an encoder reads. */
public class RecordingParams {
    public final int channels;
    public final int sampleRate;
    public final int bitsPerSample;

    public RecordingParams(int channels, int sampleRate, int bitsPerSample) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
    }
}
