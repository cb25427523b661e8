/*
 * A settings screen for recording preferences. It shows the stored sample rate, output encoding,
 * file-name date pattern and audio source, all kept through AppSettings, and lets the user change
 * each one in a single-choice dialog. onCreate binds the views, routes every row's clicks to the
 * activity's own onClick, and fills the summaries once from storage. Each dialog's listener writes
 * a value and its list index, rebuilds the matching summary from what was stored, and closes the
 * dialog through the shared dialog field. Sample rate and encoding limit each other, so m4a is not
 * stored alongside 8 or 11 kHz through these dialogs.
 */
package com.dordaren.voice.audio.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import util.AppSettings;

/**
 * Acts as the click listener for all setting rows, so one onClick handles every row and picks what
 * to do from the clicked view's id.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult answers with a "not permitted" toast when the
     * returned permissions are not all granted.
     */
    private static final int REQUEST_EXTERNAL = 1;
    /**
     * Request code that checkOrRequestPermissions passes to the system; its result is routed to
     * verifyPermissions.
     */
    private static final int REQUEST_STORAGE = 2;
    /**
     * Storage read and write permissions, checked one by one but always requested together as one
     * group.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Clickable rows of the settings screen; onCreate binds each to its layout id and sets this
     * activity as its listener.
     */
    public LinearLayout pathLayout, sampleRateLayout, saveFormatLayout, encodingLayout, audioSourceLayout;
    /**
     * Labels for the sample rate dialog, whose position is the dialog's which value: 0 is 48000, 1
     * is 44100, 2 is 32000, 3 is 22050, 4 is 16000, 5 is 11025 and 6 is 8000. Reordering this
     * array also requires changing the switch cases and the stored indexes.
     */
    public CharSequence[] sampleRateOptions = {" 48 kHz ", " 44.1 kHz (CD) ", " 32 kHz ", " 22 kHz ", " 16 kHz (default) ", " 11 kHz ",
            " 8 kHz (telephone) "};
    /**
     * Position 0 stores encoding "wav" and position 1 stores "m4a"; the padding spaces only affect
     * how the list looks.
     */
    public CharSequence[] encodingOptions = {" .wav(default) ", " .m4a "};
    /**
     * Position 0 stores MediaRecorder.AudioSource.MIC and position 1 stores CAMCORDER.
     */
    public CharSequence[] audioSourceOptions = {" MIC ", " CAMCORDER "};
    /**
     * Position i stores the same pattern without its padding spaces, together with index i. For
     * example, position 6 stores "yyyyMMdd_HHmmss", so order must match the switch in the save
     * format dialog.
     */
    public CharSequence[] saveFormatOptions = {" yyyy_MM_dd_HH_mm_ss ", " yy_MM_dd_HH_mm_ss ", " yyyy_dd_MM_HH_mm_ss ", " yy_dd_MM_HH_mm_ss ", " dd_MM_yy_HH_mm_ss ",
            " MM_dd_yy_HH_mm_ss ", " yyyyMMdd_HHmmss ", " ddMMyyyy_HHmmss ", " yy-dd-MM_HH-mm-ss ", " MM-dd-yyyy_HH-mm-ss "};
    /**
     * Summary labels under each row; updateSummaries and the dialog listeners write into them.
     */
    public TextView directoryView, sampleRateView, encodingView, saveFormatView, audioSourceView, gSettingView;
    /**
     * Most recently created dialog. The listeners dismiss through this field, not through their
     * DialogInterface argument, so it is assigned right after create and before show.
     */
    public AlertDialog dialog;

    /**
     * ContextCompat.getExternalFilesDirs returns one entry per shared storage volume, with the
     * primary first, so a length of two or more means at least one secondary volume exists.
     */
    public static boolean hasSecondaryStorage(Context context) {
        File[] storageDirs = ContextCompat.getExternalFilesDirs(context, null);
        return storageDirs.length >= 2;
    }

    /**
     * Sets each summary label from the stored preference by comparing it with every known value.
     * If a stored value matches none of them, that label keeps whatever text it already had. For
     * example, a stored rate of 22050 shows "22 kHz".
     */
    public void updateSummaries() {
        // Each branch calls the getter again; the labels match sampleRateOptions without padding,
        // and 22050 and 11025 are shown rounded down to 22 and 11 kHz.
        if (AppSettings.getSampleRate(SettingActivity.this) == 48000) {
            sampleRateView.setText("48 kHz");
        } else if (AppSettings.getSampleRate(SettingActivity.this) == 44100) {
            sampleRateView.setText("44.1 kHz (CD)");
        } else if (AppSettings.getSampleRate(SettingActivity.this) == 32000) {
            sampleRateView.setText("32 kHz");
        } else if (AppSettings.getSampleRate(SettingActivity.this) == 22050) {
            sampleRateView.setText("22 kHz");
        } else if (AppSettings.getSampleRate(SettingActivity.this) == 16000) {
            sampleRateView.setText("16 kHz (default)");
        } else if (AppSettings.getSampleRate(SettingActivity.this) == 11025) {
            sampleRateView.setText("11 kHz");
        } else if (AppSettings.getSampleRate(SettingActivity.this) == 8000) {
            sampleRateView.setText("8 kHz (telephone)");
        }
        // Only "wav" and "m4a" are recognised, the two values the encoding dialog can store.
        if (AppSettings.getEncoding(SettingActivity.this).equals("wav")) {
            encodingView.setText(".wav(default)");
        } else if (AppSettings.getEncoding(SettingActivity.this).equals("m4a")) {
            encodingView.setText(".m4a");
        }
        // For the file-name pattern, the label is the stored pattern itself, so each branch copies
        // the pattern unchanged.
        if (AppSettings.getSaveFormat(SettingActivity.this).equals("yyyy_MM_dd_HH_mm_ss")) {
            saveFormatView.setText("yyyy_MM_dd_HH_mm_ss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yy_MM_dd_HH_mm_ss")) {
            saveFormatView.setText("yy_MM_dd_HH_mm_ss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yyyy_dd_MM_HH_mm_ss")) {
            saveFormatView.setText("yyyy_dd_MM_HH_mm_ss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yy_dd_MM_HH_mm_ss")) {
            saveFormatView.setText("yy_dd_MM_HH_mm_ss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("dd_MM_yy_HH_mm_ss")) {
            saveFormatView.setText("dd_MM_yy_HH_mm_ss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("MM_dd_yy_HH_mm_ss")) {
            saveFormatView.setText("MM_dd_yy_HH_mm_ss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yyyyMMdd_HHmmss")) {
            saveFormatView.setText("yyyyMMdd_HHmmss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("ddMMyyyy_HHmmss")) {
            saveFormatView.setText("ddMMyyyy_HHmmss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yy-dd-MM_HH-mm-ss")) {
            saveFormatView.setText("yy-dd-MM_HH-mm-ss");
        } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("MM-dd-yyyy_HH-mm-ss")) {
            saveFormatView.setText("MM-dd-yyyy_HH-mm-ss");
        }
        // Compared against the MediaRecorder constants the audio source dialog stores; any other
        // value leaves the label untouched.
        if (AppSettings.getAudioSource(SettingActivity.this) == MediaRecorder.AudioSource.MIC) {
            audioSourceView.setText("MIC");
        } else if (AppSettings.getAudioSource(SettingActivity.this) == MediaRecorder.AudioSource.CAMCORDER) {
            audioSourceView.setText("CAMCORDER");
        }
    }

    /**
     * Checks the app's current grant state for each name, stopping at the first one not granted.
     * An empty array returns true.
     */
    public boolean allPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


    /**
     * Returns true when every storage permission is already granted. At the first missing one it
     * asks for the whole group under REQUEST_STORAGE and returns false at once. The user's answer
     * arrives later, asynchronously, in onRequestPermissionsResult.
     */
    public boolean checkOrRequestPermissions() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE);

                return false;
            }
        }

        return true;
    }

    /**
     * Same check as allPermissionsGranted: true only if every listed permission is granted now,
     * and true for an empty array.
     */
    public boolean verifyPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        // Each dialog case assigns a fresh builder, so no settings carry over between dialogs.
        AlertDialog.Builder mBuilder;

        switch (v.getId()) {
            case R.id.LLpath:
                // This row opens no dialog; it only checks storage permissions and shows the
                // system request when any is missing.
                checkOrRequestPermissions();


                break;
            case R.id.LLSampelRate:
                mBuilder = new AlertDialog.Builder(this);
                mBuilder.setTitle(getResources().getString(R.string.alert_sampel_rate_title));
                // The preselected item is the stored index, which is why every case stores both
                // the rate and its index; if they drifted apart, the dialog would highlight the
                // wrong entry.
                mBuilder.setSingleChoiceItems(sampleRateOptions, AppSettings.getSampleRateIndex(SettingActivity.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped position in sampleRateOptions.
                                switch (which) {
                                    case 0:
                                        AppSettings.setSampleRate(SettingActivity.this, 48000);
                                        AppSettings.setSampleRateIndex(SettingActivity.this, 0);
                                        break;
                                    case 1:
                                        AppSettings.setSampleRate(SettingActivity.this, 44100);
                                        AppSettings.setSampleRateIndex(SettingActivity.this, 1);
                                        break;
                                    case 2:
                                        AppSettings.setSampleRate(SettingActivity.this, 32000);
                                        AppSettings.setSampleRateIndex(SettingActivity.this, 2);
                                        break;
                                    case 3:
                                        AppSettings.setSampleRate(SettingActivity.this, 22050);
                                        AppSettings.setSampleRateIndex(SettingActivity.this, 3);
                                        break;
                                    case 4:
                                        AppSettings.setSampleRate(SettingActivity.this, 16000);
                                        AppSettings.setSampleRateIndex(SettingActivity.this, 4);
                                        break;
                                    // With m4a selected, 11 kHz is refused. The code stores 16000
                                    // and index 4 instead and shows a toast. For example, encoding
                                    // m4a plus a tap on "11 kHz" leaves 16000 stored and the
                                    // summary shows "16 kHz (default)".
                                    case 5:
                                        if (AppSettings.getEncoding(SettingActivity.this).equals("m4a")) {
                                            AppSettings.setSampleRate(SettingActivity.this, 16000);
                                            AppSettings.setSampleRateIndex(SettingActivity.this, 4);
                                            Toast.makeText(SettingActivity.this, "m4a file format not supported 11 kHz sample rate.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            AppSettings.setSampleRate(SettingActivity.this, 11025);
                                            AppSettings.setSampleRateIndex(SettingActivity.this, 5);
                                        }
                                        break;
                                    // Same substitution for 8 kHz: under m4a the stored pair
                                    // becomes 16000 and index 4.
                                    case 6:
                                        if (AppSettings.getEncoding(SettingActivity.this).equals("m4a")) {
                                            AppSettings.setSampleRate(SettingActivity.this, 16000);
                                            AppSettings.setSampleRateIndex(SettingActivity.this, 4);
                                            Toast.makeText(SettingActivity.this, "m4a file format not supported 8 kHz sample rate.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            AppSettings.setSampleRate(SettingActivity.this, 8000);
                                            AppSettings.setSampleRateIndex(SettingActivity.this, 6);
                                        }
                                        break;
                                }
                                // The summary is rebuilt from the stored rate, not from which, so
                                // a refused pick shows the substituted 16 kHz.
                                if (AppSettings.getSampleRate(SettingActivity.this) == 48000) {
                                    sampleRateView.setText("48 kHz");
                                } else if (AppSettings.getSampleRate(SettingActivity.this) == 44100) {
                                    sampleRateView.setText("44.1 kHz (CD)");
                                } else if (AppSettings.getSampleRate(SettingActivity.this) == 32000) {
                                    sampleRateView.setText("32 kHz");
                                } else if (AppSettings.getSampleRate(SettingActivity.this) == 22050) {
                                    sampleRateView.setText("22 kHz");
                                } else if (AppSettings.getSampleRate(SettingActivity.this) == 16000) {
                                    sampleRateView.setText("16 kHz (default)");
                                } else if (AppSettings.getSampleRate(SettingActivity.this) == 11025) {
                                    sampleRateView.setText("11 kHz");
                                } else if (AppSettings.getSampleRate(SettingActivity.this) == 8000) {
                                    sampleRateView.setText("8 kHz (telephone)");
                                } else {
                                    SettingActivity.this.dialog.dismiss();
                                    return;
                                }
                                SettingActivity.this.dialog.dismiss();
                            }
                        });
                // Stored in the field before show, because the listener dismisses through this
                // field.
                dialog = mBuilder.create();
                dialog.show();
                break;
            case R.id.LLencoding:
                mBuilder = new AlertDialog.Builder(this);
                mBuilder.setTitle(getResources().getString(R.string.alert_encoding_title));
                // Preselects the stored encoding index, 0 for wav and 1 for m4a.
                mBuilder.setSingleChoiceItems(encodingOptions, AppSettings.getEncodingIndex(SettingActivity.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        AppSettings.setEncoding(SettingActivity.this, "wav");
                                        AppSettings.setEncodingIndex(SettingActivity.this, 0);
                                        break;
                                    // m4a is refused while the stored rate is 8000 or 11025: a
                                    // toast appears and nothing is stored. For example, with 8000
                                    // stored, tapping ".m4a" keeps "wav", and the summary below
                                    // still shows ".wav(default)".
                                    case 1:
                                        if (AppSettings.getSampleRate(SettingActivity.this) == 8000 || AppSettings.getSampleRate(SettingActivity.this) == 11025) {
                                            Toast.makeText(SettingActivity.this, "Please change sample rate", Toast.LENGTH_SHORT).show();
                                        } else {
                                            AppSettings.setEncoding(SettingActivity.this, "m4a");
                                            AppSettings.setEncodingIndex(SettingActivity.this, 1);
                                        }
                                        break;
                                }
                                // Rebuilt from storage, so a refused m4a pick shows the encoding
                                // still in place.
                                if (AppSettings.getEncoding(SettingActivity.this).equals("wav")) {
                                    encodingView.setText(".wav(default)");
                                } else if (AppSettings.getEncoding(SettingActivity.this).equals("m4a")) {
                                    encodingView.setText(".m4a");
                                }
                                SettingActivity.this.dialog.dismiss();
                            }
                        });
                dialog = mBuilder.create();
                dialog.show();
                break;

            case R.id.LLsaveFormat:
                mBuilder = new AlertDialog.Builder(this);
                mBuilder.setTitle(getResources().getString(R.string.alert_audio_file_format_title));
                mBuilder.setSingleChoiceItems(saveFormatOptions, AppSettings.getSaveFormatIndex(SettingActivity.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each case i stores saveFormatOptions[i] without padding, plus
                                // index i; the pattern string is what AppSettings keeps.
                                switch (which) {
                                    case 0:
                                        AppSettings.setSaveFormat(SettingActivity.this, "yyyy_MM_dd_HH_mm_ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 0);
                                        break;
                                    case 1:
                                        AppSettings.setSaveFormat(SettingActivity.this, "yy_MM_dd_HH_mm_ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 1);
                                        break;
                                    case 2:
                                        AppSettings.setSaveFormat(SettingActivity.this, "yyyy_dd_MM_HH_mm_ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 2);
                                        break;
                                    case 3:
                                        AppSettings.setSaveFormat(SettingActivity.this, "yy_dd_MM_HH_mm_ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 3);
                                        break;
                                    case 4:
                                        AppSettings.setSaveFormat(SettingActivity.this, "dd_MM_yy_HH_mm_ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 4);
                                        break;
                                    case 5:
                                        AppSettings.setSaveFormat(SettingActivity.this, "MM_dd_yy_HH_mm_ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 5);
                                        break;
                                    case 6:
                                        AppSettings.setSaveFormat(SettingActivity.this, "yyyyMMdd_HHmmss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 6);
                                        break;
                                    case 7:
                                        AppSettings.setSaveFormat(SettingActivity.this, "ddMMyyyy_HHmmss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 7);
                                        break;
                                    case 8:
                                        AppSettings.setSaveFormat(SettingActivity.this, "yy-dd-MM_HH-mm-ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 8);
                                        break;
                                    case 9:
                                        AppSettings.setSaveFormat(SettingActivity.this, "MM-dd-yyyy_HH-mm-ss");
                                        AppSettings.setSaveFormatIndex(SettingActivity.this, 9);
                                        break;

                                }
                                // The summary copies the stored pattern, so it only changes when
                                // the stored value matches one of the ten known patterns.
                                if (AppSettings.getSaveFormat(SettingActivity.this).equals("yyyy_MM_dd_HH_mm_ss")) {
                                    saveFormatView.setText("yyyy_MM_dd_HH_mm_ss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yy_MM_dd_HH_mm_ss")) {
                                    saveFormatView.setText("yy_MM_dd_HH_mm_ss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yyyy_dd_MM_HH_mm_ss")) {
                                    saveFormatView.setText("yyyy_dd_MM_HH_mm_ss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yy_dd_MM_HH_mm_ss")) {
                                    saveFormatView.setText("yy_dd_MM_HH_mm_ss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("dd_MM_yy_HH_mm_ss")) {
                                    saveFormatView.setText("dd_MM_yy_HH_mm_ss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("MM_dd_yy_HH_mm_ss")) {
                                    saveFormatView.setText("MM_dd_yy_HH_mm_ss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yyyyMMdd_HHmmss")) {
                                    saveFormatView.setText("yyyyMMdd_HHmmss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("ddMMyyyy_HHmmss")) {
                                    saveFormatView.setText("ddMMyyyy_HHmmss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("yy-dd-MM_HH-mm-ss")) {
                                    saveFormatView.setText("yy-dd-MM_HH-mm-ss");
                                } else if (AppSettings.getSaveFormat(SettingActivity.this).equals("MM-dd-yyyy_HH-mm-ss")) {
                                    saveFormatView.setText("MM-dd-yyyy_HH-mm-ss");
                                }
                                SettingActivity.this.dialog.dismiss();
                            }
                        });
                dialog = mBuilder.create();
                dialog.show();
                break;
            case R.id.LLaudiosource:
                mBuilder = new AlertDialog.Builder(this);
                mBuilder.setTitle(getResources().getString(R.string.alert_audio_source_title));
                // Preselects the stored source index, 0 for MIC and 1 for CAMCORDER, which matches
                // the order of audioSourceOptions.
                mBuilder.setSingleChoiceItems(audioSourceOptions, AppSettings.getAudioSourceIndex(SettingActivity.this),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions in audioSourceOptions map to the stored source codes.
                                switch (which) {
                                    case 0:
                                        AppSettings.setAudioSource(SettingActivity.this, MediaRecorder.AudioSource.MIC);
                                        AppSettings.setAudioSourceIndex(SettingActivity.this, 0);
                                        break;
                                    case 1:
                                        AppSettings.setAudioSource(SettingActivity.this, MediaRecorder.AudioSource.CAMCORDER);
                                        AppSettings.setAudioSourceIndex(SettingActivity.this, 1);
                                        break;
                                }
                                // The label comes from the stored MediaRecorder constant, not from
                                // the index.
                                if (AppSettings.getAudioSource(SettingActivity.this) == MediaRecorder.AudioSource.MIC) {
                                    audioSourceView.setText("MIC");
                                } else if (AppSettings.getAudioSource(SettingActivity.this) == MediaRecorder.AudioSource.CAMCORDER) {
                                    audioSourceView.setText("CAMCORDER");
                                }
                                SettingActivity.this.dialog.dismiss();
                            }
                        });
                dialog = mBuilder.create();
                dialog.show();
                break;
        }
    }

    /**
     * Binds views and listeners, then fills the summaries. The summary views must be found before
     * updateSummaries runs, because it writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up arrow only finishes this activity, returning to whatever screen is beneath it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        directoryView = findViewById(R.id.mDirectoryTextView);
        // Shows the stored save directory, although its row is hidden further down.
        directoryView.setText(AppSettings.getSaveDirectory(this));
        sampleRateView = findViewById(R.id.txtrate);
        encodingView = findViewById(R.id.txtencodeing);
        saveFormatView = findViewById(R.id.txtsaveformat);
        audioSourceView = findViewById(R.id.txtaudiosource);
        gSettingView = findViewById(R.id.Gsetting);
        pathLayout = findViewById(R.id.LLpath);
        pathLayout.setOnClickListener(this);

        sampleRateLayout = findViewById(R.id.LLSampelRate);
        sampleRateLayout.setOnClickListener(this);

        encodingLayout = findViewById(R.id.LLencoding);
        encodingLayout.setOnClickListener(this);

        saveFormatLayout = findViewById(R.id.LLsaveFormat);
        saveFormatLayout.setOnClickListener(this);

        audioSourceLayout = findViewById(R.id.LLaudiosource);
        audioSourceLayout.setOnClickListener(this);
        // Runs after all four summary views are assigned; called earlier, it would write into null
        // fields.
        updateSummaries();
        hasSecondaryStorage(this);
        // The directory option and the Gsetting view are always hidden
        pathLayout.setVisibility(View.GONE);
        gSettingView.setVisibility(View.GONE);
    }


    /**
     * Handles results by request code; codes other than these two are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL:
                // Reads the current grant state, not grantResults. If the arrays come back empty,
                // the loop finds nothing missing and no toast shows.
                if (!allPermissionsGranted(permissions)) {
                    Toast.makeText(this, R.string.not_permitted, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_STORAGE:
                // Checks the returned storage permissions again; nothing on screen changes here.
                verifyPermissions(permissions);
                break;
        }
    }


}
