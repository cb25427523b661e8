/*
 * Writes a 44-byte WAVE header first, appends the PCM bytes unchanged, and on close rewrites the
 * header with the final data length. The first header carries zero sizes, so a file that is never
 * closed has a header that does not match its data.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** A RIFF/WAVE file of PCM samples; close writes the header's sizes. */
public class WavEncoder implements AudioEncoder {
    private final RecordingParams params;
    private final RandomAccessFile out;
    private long dataBytes;

    public WavEncoder(RecordingParams params, File output) {
        this.params = params;
        try {
            out = new RandomAccessFile(output, "rw");
            // Truncating first means leftover bytes from an earlier file with the same name cannot
            // trail the new data.
            out.setLength(0);
            writeHeader();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void encode(byte[] pcm, int count) {
        try {
            out.write(pcm, 0, count);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Counted only after the write succeeds, so the header's size matches the bytes actually
        // written.
        dataBytes += count;
    }

    @Override
    public void close() {
        try {
            // Seeks back and overwrites the same 44 bytes; the data after them is left as written.
            out.seek(0);
            writeHeader();
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeHeader() throws IOException {
        // Bytes per frame: mono 16-bit gives 1 * 16 / 8 = 2, so the byte rate at 16000 Hz is 16000
        // * 2 = 32000.
        int blockAlign = params.channels * params.bitsPerSample / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, which is 36 header bytes plus the data: 96000
        // data bytes give 96036. The format chunk is 16 bytes long, and format code 1 means
        // integer PCM.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes))
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) params.channels)
                .putInt(params.sampleRate).putInt(params.sampleRate * blockAlign)
                .putShort((short) blockAlign).putShort((short) params.bitsPerSample)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes);
        out.write(header.array());
    }
}
