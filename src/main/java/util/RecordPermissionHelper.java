/*
 * Answers whether the app currently holds RECORD_AUDIO. The constructor keeps nothing, so each
 * check needs its own Context.
 */
package util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class RecordPermissionHelper {

    public RecordPermissionHelper(Context context) {
    }

    public boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
