/*
 * Drives the recorder's main screen. Taps on the record/pause, done and delete controls pass a
 * permission check and then go to MyService as local broadcasts on "activity_to_service" with an
 * "action" extra. The service reports back through the RecordingCallback methods, which switch the
 * screen among idle, recording and done layouts. The static PlaybackState.playing flag records
 * whether recording is running: togglePlayPush reads it to pick the next action, and onCreate and
 * the idle-state methods write it. Permission requests answer asynchronously, so
 * onRequestPermissionsResult finishes the storage setup and resumes the toggle. Elapsed time and
 * file size are derived from byte counts and a bytes-per-second rate read from AppSettings.
 */
package com.dordaren.voice.audio.recorder;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordaren.voice.audio.recorder.service.MyService;

import java.io.File;

import util.AppSettings;
import util.AudioFile;
import util.PlaybackState;
import util.RecordPermissionHelper;
import util.RecordingManager;
import util.StoragePaths;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MyService.RecordingCallback {

    /**
     * Requested with code 1 from API 30 on, when only the microphone permission is asked for.
     */
    public static final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Requested with code 2 below API 30; it includes the audio permission, so one grant covers
     * both storage and recording.
     */
    public static final String[] storageAndAudioPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    public RecordingManager recordingManager;
    public RecordPermissionHelper permissionHelper;
    public File saveDirectory;

    public TextView timeText;
    public TextView fileNameText;
    public ImageView doneImage;
    public ImageView playPushImage;
    public ImageView stopButton;
    public RelativeLayout playPushLayout;
    public TextView playPushMessage;
    public ProgressDialog progressDialog;
    public Animation blinkAnimation;
    public TextView deleteMessage;
    public TextView doneMessage;
    /**
     * Set only when a recording file exists at startup; otherwise it keeps its default of 0.
     */
    public long durationMillis;
    /**
     * Cached once in onCreate and used as the divisor in displayElapsedTime; updateFileSizeText
     * reads the setting again instead of using this copy.
     */
    public int bytesPerSecond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before any state method below, because showRecordingHint starts this animation
        // on the time text.
        initBlinkAnimation();

        progressDialog = new ProgressDialog(MainActivity.this);
        playPushLayout = findViewById(R.id.rrPlayPush);
        playPushLayout.setOnClickListener(this);
        doneImage = findViewById(R.id.imgDoneRecording);
        doneImage.setOnClickListener(this);
        stopButton = findViewById(R.id.imgStopRecording);
        stopButton.setOnClickListener(this);
        playPushImage = findViewById(R.id.imgPlayPush);
        doneMessage = findViewById(R.id.txtDoneMessage);
        deleteMessage = findViewById(R.id.txtDeleteVoiceMessage);
        playPushMessage = findViewById(R.id.txtPlayPushMessage);
        timeText = findViewById(R.id.txtTime);
        fileNameText = findViewById(R.id.txtFileName);

        recordingManager = new RecordingManager(this);
        permissionHelper = new RecordPermissionHelper(this);
        // Read before loadRecordedDuration, which converts the stored duration to bytes and back
        // with this rate.
        bytesPerSecond = AppSettings.getBytesPerSecond(this);
        loadRecordedDuration();

        // The shared playing flag is forced to false when the service is not running, and otherwise
        // copies MyService.recordingActive.
        PlaybackState.playing = isServiceRunning(MyService.class)
                ? MyService.recordingActive
                : false;

        // A leftover recording shows recording or done controls depending on the playing flag;
        // with no recording the screen starts idle.
        if (recordingManager.hasRecording()) {
            if (PlaybackState.playing) {
                showRecordingState();
            } else {
                showDoneState();
            }
        } else {
            resetToIdle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isServiceRunning(MyService.class)) {
            // Re-registers this instance on each resume so that progress and status events from a
            // running service reach the current activity.
            MyService.setCallback(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;

        if (id == R.id.action_settings) {
            intent = new Intent(this, SettingActivity.class);
        } else if (id == R.id.action_share_app) {
            // Plain-text share offered through a system chooser titled "Share via".
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi, i'm found awesome audio recorder with coolest feature download now. : https://play.google.com/store/apps/details?id=" + getPackageName());
            intent = Intent.createChooser(shareIntent, "Share via");
        } else if (id == R.id.action_rate_app) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        } else if (id == R.id.action_privacy_policy) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://privacy.example/app_privacy/audio_recorder.html"));
        } else if (id == R.id.menu_myrecord) {
            intent = new Intent(this, ListRecordActivity.class);
        } else {
            // Unknown ids go to the superclass without starting anything; each handled branch sets
            // a non-null intent for the startActivity call below.
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initBlinkAnimation() {
        // Alpha runs from 0 to 1 over 600 ms and then reverses without end, so the time text fades
        // in and out once every 1.2 seconds.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(600);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no practical cap on the list, and the match is on the fully
        // qualified class name of each running service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the shared playing flag to choose between "pushtoplay" and "playtopush". Every path that
     * sends an intent also flips the flag, so the flag and the last action sent stay in step.
     */
    public void togglePlayPush() {
        Intent serviceIntent;
        if (!isServiceRunning(MyService.class)) {
            if (!permissionHelper.hasPermission(this)) {
                onStatusChanged("error.recording");
                return;
            }
            // The service is started with action "start" before the "pushtoplay" broadcast, so a
            // stopped service is first brought up and then told to begin recording.
            serviceIntent = new Intent(this, MyService.class);
            serviceIntent.putExtra("action", "start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            // The callback is set here only if the service already shows as running; onResume
            // registers it again later.
            if (isServiceRunning(MyService.class)) {
                MyService.setCallback(this);
            }
            serviceIntent = new Intent("activity_to_service");
            serviceIntent.putExtra("action", "pushtoplay");
            LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
            PlaybackState.playing = true;
        } else {
            if (PlaybackState.playing) {
                serviceIntent = new Intent("activity_to_service");
                serviceIntent.putExtra("action", "playtopush");
                LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
                PlaybackState.playing = false;
            } else {
                if (!permissionHelper.hasPermission(this)) {
                    onStatusChanged("error.recording");
                    return;
                }
                serviceIntent = new Intent("activity_to_service");
                serviceIntent.putExtra("action", "pushtoplay");
                LocalBroadcastManager.getInstance(this).sendBroadcast(serviceIntent);
                PlaybackState.playing = true;
            }
        }
    }

    /**
     * Asks before discarding the current recording; "No" only cancels the dialog and leaves the
     * recording as it is.
     */
    public final void showDeleteConfirm() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alert_title_deleteone));
        builder.setMessage(getResources().getString(R.string.alert_message_delete));
        builder.setPositiveButton(getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With the service running, this branch does not change the screen itself;
                // onStatusChanged resets it when a "cancle.recording" status arrives.
                if (isServiceRunning(MyService.class)) {
                    Intent intent = new Intent("activity_to_service");
                    intent.putExtra("action", "canclerecording");
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                } else {
                    // With no service to notify, the screen is reset directly.
                    resetToIdle();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.alert_yno_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void showAlertDialog() {
        String title = getResources().getString(R.string.app_name);
        String msg = getResources().getString(R.string.alert_message);
        String buttonText = getResources().getString(R.string.alert_ok);
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // The listener is empty, so the button only closes the dialog.
        alertDialog.setButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Converts the saved file's duration to bytes and hands them to displayElapsedTime, which
     * converts them back. For example, 90 000 ms at 88 200 bytes per second gives 7 938 000 bytes,
     * which shows as 90 000 ms again.
     */
    public void loadRecordedDuration() {
        long recordedBytes;
        if (recordingManager.getRecordingFile().exists()) {
            AudioFile audioFile = new AudioFile(recordingManager.getRecordingFile());
            durationMillis = audioFile.getDurationMillis();
            recordedBytes = durationMillis * bytesPerSecond / 1000;
        } else {
            recordedBytes = 0L;
        }
        displayElapsedTime(recordedBytes);
    }

    public boolean checkAudioPermission() {
        for (String permission : audioPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole array as soon as one permission is missing and returns false
                // at once; the answer comes later in onRequestPermissionsResult with request code
                // 1.
                ActivityCompat.requestPermissions(this, audioPermissions, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * An empty array returns true, because no permission fails the check.
     */
    public boolean hasAllPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean checkStoragePermission() {
        for (String permission : storageAndAudioPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Same pattern as checkAudioPermission, but with request code 2 and the storage
                // and audio array.
                ActivityCompat.requestPermissions(this, storageAndAudioPermissions, 2);
                return false;
            }
        }
        return true;
    }

    public boolean hasAllPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current grant state of the requested permissions rather than grantResults.
        // The grant then continues with togglePlayPush, whichever button caused the request.
        if (requestCode == 1 && hasAllPermissions(permissions)) {
            recordingManager.ensureStorage();
            togglePlayPush();
        }
        if (requestCode == 2 && hasAllPermissionsGranted(permissions)) {
            // Both branches build a File for the configured folder; the default path is taken
            // directly when the setting equals it.
            saveDirectory = AppSettings.getSaveDirectory(this).equals(StoragePaths.getDefaultPath()) ? new File(StoragePaths.getDefaultPath()) : new File(AppSettings.getSaveDirectory(this));
            // Fall back to the default folder when the chosen one cannot be created
            if (!saveDirectory.exists() && !saveDirectory.mkdirs()) {
                saveDirectory = new File(StoragePaths.getDefaultPath());
                if (!saveDirectory.exists()) {
                    saveDirectory.mkdirs();
                }
                // The setting is rewritten to the default so that later runs do not retry the
                // folder that failed.
                AppSettings.setSaveDirectory(this, StoragePaths.getDefaultPath());
            }
            // Storage is prepared before the toggle because recording may begin right after it.
            recordingManager.ensureStorage();
            togglePlayPush();
        }
    }

    public void updateFileSizeText() {
        long recordedBytes = recordingManager.getRecordedBytes(recordingManager.getRecordingFile());
        int bytesPerSec = AppSettings.getBytesPerSecond(this);
        // A sample size other than 16 bits doubles the divisor, and any channel count other than 2
        // counts as one channel.
        int sampleFactor = AudioFile.bitsPerSample == 16 ? 1 : 2;
        int channels = AudioFile.channels == 2 ? 2 : 1;
        // The integer division truncates to whole seconds before scaling. For example, 16-bit
        // stereo at a rate of 44 100 with 1 800 000 bytes gives 1 800 000 / 88 200 = 20, which
        // becomes 20 000 ms.
        long estimatedDurationMs = (recordedBytes / (sampleFactor * channels * bytesPerSec)) * 1000L;
        fileNameText.setText(recordingManager.formatSizeText(this, recordedBytes, estimatedDurationMs));
    }

    /**
     * Same as resetToIdle, except that it keeps the time text as it is, so the error path leaves
     * the last shown time in place.
     */
    public void showIdleControls() {
        playPushImage.setImageResource(R.mipmap.ic_recorder_btn_voice);
        playPushLayout.setVisibility(View.VISIBLE);
        doneImage.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        deleteMessage.setVisibility(View.GONE);
        doneMessage.setVisibility(View.GONE);
        showRecordingHint();
        timeText.clearAnimation();
        PlaybackState.playing = false;
    }

    public void resetToIdle() {
        playPushImage.setImageResource(R.mipmap.ic_recorder_btn_voice);
        playPushLayout.setVisibility(View.VISIBLE);
        doneImage.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        deleteMessage.setVisibility(View.GONE);
        doneMessage.setVisibility(View.GONE);
        showRecordingHint();
        timeText.clearAnimation();
        // The time text is cleared here, unlike in showIdleControls.
        timeText.setText("00:00");
        PlaybackState.playing = false;
    }

    /**
     * Does not touch the playing flag; callers keep it in step.
     */
    public void showRecordingState() {
        // The pause icon with the "push" hint marks an active recording, and the time text stops
        // blinking.
        playPushImage.setImageResource(R.mipmap.ic_recorder_btn_pause);
        playPushLayout.setVisibility(View.VISIBLE);
        doneImage.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        deleteMessage.setVisibility(View.GONE);
        doneMessage.setVisibility(View.GONE);
        showPushHint();
    }

    public void showDoneState() {
        playPushImage.setImageResource(R.mipmap.ic_recorder_btn_voice);
        playPushLayout.setVisibility(View.VISIBLE);
        // Done and delete controls appear only in this state, where a paused recording can be
        // finished or thrown away.
        doneImage.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        deleteMessage.setVisibility(View.VISIBLE);
        doneMessage.setVisibility(View.VISIBLE);
        showRecordingHint();
    }

    public void showRecordingHint() {
        // The time text blinks in both the idle and the done state.
        timeText.startAnimation(blinkAnimation);
        playPushMessage.setText(getResources().getString(R.string.record));
    }

    public void showPushHint() {
        playPushMessage.setText(getResources().getString(R.string.push));
        timeText.clearAnimation();
    }

    public void displayElapsedTime(long bytes) {
        // Whole seconds only: 7 950 000 bytes at 88 200 per second gives 90, which becomes 90 000
        // ms. A rate of 0 would throw ArithmeticException.
        long timeMs = (bytes / bytesPerSecond) * 1000L;
        timeText.setText(RecordingManager.formatDuration(this, timeMs));
    }

    @Override
    public void onProgress(String duration, Boolean active, Boolean error) {
        // The size text is refreshed on every tick, including when the error flag is set.
        updateFileSizeText();
        // While the error flag is true the time stays at "00:00"; otherwise the service's
        // formatted duration is shown.
        if (error) {
            timeText.setText("00:00");
        } else {
            timeText.setText(duration);
        }
    }

    @Override
    public void onStatusChanged(String status) {
        // Status strings are mapped to codes first. Any string that is not listed keeps -1,
        // matches no case below and leaves the screen unchanged.
        int state = -1;
        switch (status) {
            case "play.recording":
                state = 1;
                break;
            case "cancle.recording":
                state = 3;
                break;
            case "push.recording":
                state = 2;
                break;
            case "done.recording":
                state = 0;
                break;
            case "error.recording":
                state = 4;
                break;
        }
        switch (state) {
            case 0:
            // "done.recording" and "cancle.recording" both end with an empty idle screen and a
            // clock at "00:00".
            case 3:
                resetToIdle();
                break;
            case 1:
                showRecordingState();
                break;
            case 2:
                showDoneState();
                break;
            case 4:
                // The controls are reset first so that the screen is idle behind the alert;
                // togglePlayPush also reaches here when permission is missing.
                showIdleControls();
                showAlertDialog();
                break;
        }

    }

    @Override
    public void onSaveProgress(int percent, Boolean finished, String fileName) {
        // Title, message and style are set only when the dialog is first shown. Later calls only
        // move the progress, so a changed file name is not displayed while the dialog stays open.
        if (!progressDialog.isShowing()) {
            progressDialog.setTitle(getString(R.string.encoding_title));
            progressDialog.setMessage(".../" + fileName);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(percent);
            progressDialog.show();
        } else {
            progressDialog.setProgress(percent);
        }
        // A finished call closes the dialog even if this same call opened it; percent is read
        // against the maximum of 100 set above.
        if (finished) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // From API 30 on only the audio permission is requested; storage ones are no longer granted
        switch (view.getId()) {
            case R.id.rrPlayPush:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!checkAudioPermission()) {
                        Toast.makeText(this, R.string.not_permitted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!checkStoragePermission()) {
                    Toast.makeText(this, R.string.not_permitted, Toast.LENGTH_SHORT).show();
                    return;
                }
                togglePlayPush();
                return;
            case R.id.imgDoneRecording:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!checkAudioPermission()) {
                        Toast.makeText(this, R.string.not_permitted, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!isServiceRunning(MyService.class)) {
                        return;
                    } else {
                        intent = new Intent("activity_to_service");
                        intent.putExtra("action", "donerecording");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        return;
                    }
                } else if (!checkStoragePermission()) {
                    Toast.makeText(this, R.string.not_permitted, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isServiceRunning(MyService.class)) {
                    return;
                } else {
                    intent = new Intent("activity_to_service");
                    intent.putExtra("action", "donerecording");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    return;
                }
            case R.id.imgStopRecording:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The delete confirmation needs the same permission check as the other
                    // buttons, and it works whether or not the service is running.
                    if (checkAudioPermission()) {
                        showDeleteConfirm();
                        return;
                    } else {
                        Toast.makeText(this, R.string.not_permitted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (checkStoragePermission()) {
                    showDeleteConfirm();
                    return;
                } else {
                    Toast.makeText(this, R.string.not_permitted, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }
}
