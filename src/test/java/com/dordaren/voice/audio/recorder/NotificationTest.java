/*
 * Drives a running recording through the buttons of its ongoing notification and checks that
 * recording state, the main screen and the notification stay in step. The @Before method starts
 * each test with permissions granted and recording already running. The helpers fetch the posted
 * notification again on every call and inflate its RemoteViews, so each check sees the
 * notification as last updated. A press clicks the inflated button and then idles the driver, so
 * the work the click starts has run before the next assertion.
 */
package com.dordaren.voice.audio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dordaren.voice.audio.recorder.service.MyService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    /**
     * Recording file captured before any button is pressed, so tests can later check its length or
     * that it was deleted after the service has gone.
     */
    private File raw;

    @Before
    public void record() throws Exception {
        // 16000 samples; at the two bytes per sample that SaveTest's sizes show, one take fills
        // 32000 bytes.
        AppDriver.microphone(16000);
        driver.launch();
        raw = driver.recordAllowingPermissions().storage.getRecordingFile();
        driver.awaitRecording();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by id 100 on every call, so a replaced notification is picked
        // up.
        return shadowOf(manager).getNotification(100);
    }

    private View notificationView() {
        // Inflating the RemoteViews with a null parent gives a fresh view tree on which
        // findViewById and performClick work like real views.
        return notification().contentView.apply(driver.app, null);
    }

    private boolean shows(int button) {
        return notificationView().findViewById(button).getVisibility() == View.VISIBLE;
    }

    private void press(int button) {
        notificationView().findViewById(button).performClick();
        // Without idling, the click's work may not have run yet and the next check would see the
        // old state.
        driver.idle();
    }

    private boolean screenShows(int id) {
        return driver.main.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pauseAndResumeButtonsAndOpeningTheApp() throws Exception {
        assertTrue(shows(R.id.notification_pause));
        assertFalse(shows(R.id.notification_resume));

        press(R.id.notification_pause);
        assertFalse(MyService.recordingActive);
        // Pausing from the notification must also update the main screen, which now shows the done
        // button.
        assertTrue(screenShows(R.id.imgDoneRecording));
        assertTrue(shows(R.id.notification_resume));
        assertFalse(shows(R.id.notification_pause));

        press(R.id.notification_resume);
        driver.awaitRecording();
        // Two takes of 32000 bytes each: after resume the same file grows to 64000 bytes instead
        // of being replaced.
        assertEquals(64000, raw.length());
        assertTrue(shows(R.id.notification_pause));

        // Tapping the notification body must start MainActivity.
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(driver.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausedOnTheNotificationResumesWithOneTapOnTheScreen() {
        press(R.id.notification_pause);
        driver.tap(R.id.rrPlayPush);
        assertTrue(MyService.recordingActive);
        assertTrue(shows(R.id.notification_pause));
    }

    @Test
    public void saveButtonSaves() {
        press(R.id.notification_stop);
        // Both save and cancel end the service, so the test waits for that before checking the
        // files on disk.
        driver.idleUntil(() -> driver.service == null);
        assertFalse(raw.exists());
        assertEquals(1, new File(AppSettings.getSaveDirectory(driver.app)).list().length);
    }

    @Test
    public void cancelButtonDeletes() {
        press(R.id.notification_cancel);
        driver.idleUntil(() -> driver.service == null);
        assertFalse(raw.exists());
        assertEquals(0, new File(AppSettings.getSaveDirectory(driver.app)).list().length);
    }

    @Test
    public void callPausesAndResumesTwoSecondsAfter() {
        TelephonyManager telephony = (TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(MyService.recordingActive);
        assertTrue(screenShows(R.id.imgDoneRecording));
        assertTrue(shows(R.id.notification_resume));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idling 1900 ms and then 100 more ms requires recording to still be paused just before
        // two seconds and running by two seconds, which pins the resume delay to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(MyService.recordingActive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(MyService.recordingActive);
        assertFalse(screenShows(R.id.imgDoneRecording));
        assertTrue(shows(R.id.notification_pause));
    }
}
