/*
 * Tests the main screen end to end through AppDriver: the idle state at launch, pause and resume
 * into one raw file, a leftover raw file at launch, delete confirmation, refused permissions, a
 * recorder failure, and the menu intents. Byte and time figures follow from 16-bit mono at the
 * default 16000 Hz, which is 2 bytes per sample and 32000 bytes per second.
 */
package com.dordaren.voice.audio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dordaren.voice.audio.recorder.service.MyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import util.RecordingManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    private String text(int id) {
        return ((TextView) driver.main.get().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return driver.main.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launcherOpensIdleMainScreen() {
        assertEquals(MainActivity.class.getName(), driver.launcherIntent().getComponent().getClassName());
        driver.launch();
        assertEquals("00:00", text(R.id.txtTime));
        assertEquals("Tap to record", text(R.id.txtPlayPushMessage));
        assertFalse(shown(R.id.imgDoneRecording));
        assertFalse(shown(R.id.imgStopRecording));
    }

    @Test
    public void recordsPausesAndResumesIntoOneRawFile() throws Exception {
        // 48100 / 16000 is about 3.006 s, so the time shows 00:03 with the seconds truncated.
        AppDriver.microphone(48100); // a little over 3 s at 16 kHz
        driver.launch();
        MyService service = driver.recordAllowingPermissions();
        // Lets the microphone's samples all arrive before the screen is read.
        driver.awaitRecording();
        assertEquals("Tap to pause", text(R.id.txtPlayPushMessage));
        ImageView control = driver.main.get().findViewById(R.id.imgPlayPush);
        assertEquals(R.mipmap.ic_recorder_btn_pause, shadowOf(control.getDrawable()).getCreatedFromResId());
        assertEquals("00:03", text(R.id.txtTime));
        File raw = service.storage.getRecordingFile();
        // 48100 samples * 2 bytes = 96200 bytes.
        assertEquals(96200, raw.length());
        // The text itself is the failure message, so a mismatch shows what the label held.
        assertTrue(text(R.id.txtFileName), text(R.id.txtFileName).endsWith("00:03"));

        driver.tap(R.id.rrPlayPush);
        // Pausing clears the static flag that the service and the screen share.
        assertFalse(MyService.recordingActive);
        assertTrue(shown(R.id.imgDoneRecording));
        assertTrue(shown(R.id.imgStopRecording));

        driver.tap(R.id.rrPlayPush);
        driver.awaitRecording();
        // The resumed session gets a fresh source that delivers 48100 more samples, appended to
        // the same file: 192400 bytes is 96200 samples, about 6.01 s, shown as 00:06.
        assertEquals(192400, raw.length());
        assertEquals("00:06", text(R.id.txtTime));
    }

    @Test
    public void leftoverRecordingShowsItsLengthWithSaveAndDelete() throws Exception {
        // 96000 zero bytes are 48000 frames, or 3000 ms. The file is written before launch so the
        // screen finds it at start.
        Files.write(new RecordingManager(driver.app).getRecordingFile().toPath(), new byte[96000]);
        driver.launch();
        assertEquals("00:03", text(R.id.txtTime));
        assertTrue(shown(R.id.imgDoneRecording));
        assertTrue(shown(R.id.imgStopRecording));
    }

    @Test
    public void deleteAsksThenRemovesTheRawFile() throws Exception {
        // 16000 samples are one second of audio.
        AppDriver.microphone(16000);
        driver.launch();
        File raw = driver.recordAllowingPermissions().storage.getRecordingFile();
        driver.awaitRecording();
        // Pausing makes the delete control visible.
        driver.tap(R.id.rrPlayPush);

        driver.tap(R.id.imgStopRecording);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels: the dialog closes and the raw file is kept.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.idle();
        assertFalse(dialog.isShowing());
        assertTrue(raw.exists());

        driver.tap(R.id.imgStopRecording);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming makes the service stop itself; idleUntil keeps running the looper until
        // AppDriver.idle has destroyed it.
        driver.idleUntil(() -> driver.service == null);
        assertFalse(raw.exists());
        assertEquals("00:00", text(R.id.txtTime));
        assertFalse(shown(R.id.imgStopRecording));
    }

    @Test
    public void refusedPermissionsShowToastAndRecordNothing() {
        MainActivity activity = driver.launch();
        // Nothing has been granted yet, so tapping record only asks for the permissions.
        driver.tap(R.id.rrPlayPush);
        assertEquals(MainActivity.audioPermissions,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        // -1 is PERMISSION_DENIED for the single result, so no service may be started.
        activity.onRequestPermissionsResult(1, MainActivity.audioPermissions, new int[] {-1});
        assertNull(shadowOf(driver.app).getNextStartedService());
    }

    @Test
    public void recorderFailureShowsAlertAndIdleControls() throws Exception {
        // Every read throws, so recording fails at the first read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                throw new IllegalStateException("microphone lost");
            }
        });
        driver.launch();
        driver.recordAllowingPermissions();
        // The failure ends with the service stopping itself, which idle turns into its
        // destruction.
        driver.idleUntil(() -> driver.service == null);
        assertEquals(driver.app.getString(R.string.alert_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Tap to record", text(R.id.txtPlayPushMessage));
        assertFalse(MyService.recordingActive);
    }

    @Test
    public void menuItemsStartTheirIntents() {
        MainActivity activity = driver.launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        String packageName = activity.getPackageName();

        // Each action records one started intent, which nextActivity then reads in order.
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_share_app, 0);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + packageName));
        menu.performIdentifierAction(R.id.action_rate_app, 0);
        // The rate action opens the store page for this app's own package.
        assertEquals("market://details?id=" + packageName, nextActivity().getDataString());
        menu.performIdentifierAction(R.id.action_privacy_policy, 0);
        assertEquals("http://privacy.example/app_privacy/audio_recorder.html", nextActivity().getDataString());
        menu.performIdentifierAction(R.id.menu_myrecord, 0);
        assertEquals(ListRecordActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    private Intent nextActivity() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        return shadowOf(driver.app).getNextStartedActivity();
    }
}
