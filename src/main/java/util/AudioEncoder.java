package util;

/** Writes 16-bit PCM samples, given in order, to an audio file of its format. */
public interface AudioEncoder {
    void encode(short[] samples, int count);

    /** Finishes the file; nothing may be encoded after. */
    void close();
}
