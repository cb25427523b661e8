/*
 * Builds the default save folder path, a "Voice Recorder" folder inside the shared Music
 * directory; it does not create the folder.
 */
package util;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    /** The folder that saved recordings go to unless another one is set. */
    public static String getDefaultPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Voice Recorder").getPath();
    }
}
