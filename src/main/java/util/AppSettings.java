/*
 * Keeps the recording settings in a private SharedPreferences file named "settings" and reads it
 * again on every call, returning a default for any key never written. Each chosen value is stored
 * next to a separate index key, so a dialog can preselect its option without searching for the
 * value. The two keys are written by separate calls, and nothing here keeps them in step. Writes
 * use apply, which updates the in-memory preferences at once and persists them in the background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;

/**
 * The stored settings. SettingActivity writes each value together with its position in the
 * dialog's options; MyService records and saves with the values.
 */
public class AppSettings {

    /**
     * Every getter and setter opens the same named file, so a value written through one Context of
     * the app is read back through any other.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getSampleRate(Context context) {
        // The default rate of 16000 Hz matches the value AudioFile.sampleRate starts with.
        return preferences(context).getInt("sample_rate", 16000);
    }

    public static void setSampleRate(Context context, int sampleRate) {
        putInt(context, "sample_rate", sampleRate);
    }

    public static int getSampleRateIndex(Context context) {
        // The default 4 is a position in the dialog's options, not a rate; it is stored apart from
        // the rate default above.
        return preferences(context).getInt("sample_rate_index", 4);
    }

    public static void setSampleRateIndex(Context context, int index) {
        putInt(context, "sample_rate_index", index);
    }

    public static String getEncoding(Context context) {
        return preferences(context).getString("encoding", "wav");
    }

    public static void setEncoding(Context context, String encoding) {
        putString(context, "encoding", encoding);
    }

    public static int getEncodingIndex(Context context) {
        return preferences(context).getInt("encoding_index", 0);
    }

    public static void setEncodingIndex(Context context, int index) {
        putInt(context, "encoding_index", index);
    }

    /** The SimpleDateFormat pattern that names a saved recording. */
    public static String getSaveFormat(Context context) {
        return preferences(context).getString("save_format", "yyyy_MM_dd_HH_mm_ss");
    }

    public static void setSaveFormat(Context context, String pattern) {
        putString(context, "save_format", pattern);
    }

    public static int getSaveFormatIndex(Context context) {
        return preferences(context).getInt("save_format_index", 0);
    }

    public static void setSaveFormatIndex(Context context, int index) {
        putInt(context, "save_format_index", index);
    }

    /** A MediaRecorder.AudioSource value. */
    public static int getAudioSource(Context context) {
        // The default is the plain microphone source; any other stored value goes to the recorder
        // unchanged.
        return preferences(context).getInt("audio_source", MediaRecorder.AudioSource.MIC);
    }

    public static void setAudioSource(Context context, int source) {
        putInt(context, "audio_source", source);
    }

    public static int getAudioSourceIndex(Context context) {
        return preferences(context).getInt("audio_source_index", 0);
    }

    public static void setAudioSourceIndex(Context context, int index) {
        putInt(context, "audio_source_index", index);
    }

    public static String getSaveDirectory(Context context) {
        // The default folder comes from StoragePaths on each call, so it is used until a folder is
        // stored; nothing here creates it.
        return preferences(context).getString("save_directory", StoragePaths.getDefaultPath());
    }

    public static void setSaveDirectory(Context context, String directory) {
        putString(context, "save_directory", directory);
    }

    /** Bytes of one second of one channel of the raw recording at the stored sample rate. */
    public static int getBytesPerSecond(Context context) {
        // The stored rate times 16 bits over 8: at the default 16000 Hz this gives 16000 * 16 / 8
        // = 32000 bytes per second. It reads the stored rate, not AudioFile.sampleRate.
        return getSampleRate(context) * AudioFile.bitsPerSample / 8;
    }
}
