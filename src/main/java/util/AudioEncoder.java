package util;

/** Writes 16-bit little-endian PCM, as the raw file holds it, to an audio file of its format. */
public interface AudioEncoder {
    /** Encodes the first count bytes of pcm, which follow the bytes encoded before. */
    void encode(byte[] pcm, int count);

    /** Finishes the file; nothing may be encoded after. */
    void close();
}
