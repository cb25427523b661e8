/*
 * Reuses M4aEncoder's codec-to-muxer pipeline unchanged, choosing the AMR-NB type at 12200 bits
 * per second and the 3GPP container.
 */
package util;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;

/** AMR-NB in a 3GPP file; the AMR-NB encoder takes 8000 Hz mono. */
public class ThreeGpEncoder extends M4aEncoder {

    public ThreeGpEncoder(RecordingParams params, File output) {
        // The params' rate and channel count pass through unchanged, so the caller must supply
        // 8000 Hz mono.
        super(format(MediaFormat.MIMETYPE_AUDIO_AMR_NB, params, 12200), output,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP);
    }
}
