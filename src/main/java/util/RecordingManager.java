/*
 * Names the one raw recording file, makes the save folder, and creates uniquely named output files
 * from the stored save pattern and encoding. Constructing an instance copies the stored sample
 * rate into AudioFile's static rate, so AudioFile durations computed afterwards use that rate.
 */
package util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The raw recording file and the saved recordings' names. The raw file lives in the app's own
 * files, apart from the save folder, so it outlives a restart and is never listed as a recording.
 */
public class RecordingManager {
    private final Context context;

    public RecordingManager(Context context) {
        this.context = context;
        // the raw file holds samples at the stored rate, which AudioFile's durations count in
        AudioFile.sampleRate = AppSettings.getSampleRate(context);
    }

    public File getRecordingFile() {
        // The name is fixed, so there is only ever one raw recording at a time.
        return new File(context.getFilesDir(), "recording.raw");
    }

    public boolean hasRecording() {
        return getRecordingFile().exists();
    }

    public void ensureStorage() {
        // mkdirs returns false both when the folder already exists and when it cannot be made. The
        // result is ignored, so a failure only shows up later.
        new File(AppSettings.getSaveDirectory(context)).mkdirs();
    }

    public void delete(File file) {
        file.delete();
    }

    /** A new, empty file in the save folder, named by the save format and ending in the encoding. */
    public File createOutputFile() {
        File directory = new File(AppSettings.getSaveDirectory(context));
        // Locale.US keeps the formatted digits ASCII whatever the device locale is. The default
        // pattern joins year through second with underscores.
        String name = new SimpleDateFormat(AppSettings.getSaveFormat(context), Locale.US).format(new Date());
        File file = new File(directory, name + "." + AppSettings.getEncoding(context));
        try {
            // createNewFile returns false if the name already exists, for example after two saves
            // in the same second under the default pattern. That case falls through to the throw
            // below instead of overwriting the file.
            if ((directory.isDirectory() || directory.mkdirs()) && file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        throw new RuntimeException("Unable to create " + file);
    }

    public long getRecordedBytes(File file) {
        return file.length();
    }

    public String formatSizeText(Context context, long bytes, long millis) {
        return Formatter.formatFileSize(context, bytes) + " - " + formatDuration(context, millis);
    }

    /** Minutes and seconds, as in 00:00. */
    public static String formatDuration(Context context, long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s and shows as 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
