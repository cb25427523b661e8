/*
 * Drives the app in Robolectric as a JUnit rule. It clears MyService's static callback and
 * recording flag before each test and destroys a still-running service after it. Tests launch
 * first, then call recordAllowingPermissions to get a running service, then use awaitRecording or
 * idleUntil so background threads can finish while the main looper runs. idle is the one place
 * that notices a service that stopped itself, destroys it and removes it from the running-services
 * list. microphone must be set before the service opens its AudioRecord.
 */
package com.dordaren.voice.audio.recorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.dordaren.voice.audio.recorder.service.MyService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's and the user's part around the app in Robolectric: launches it, taps, answers
 * the permission dialog, starts and lists the service the app asks for, feeds the microphone and
 * runs the main thread while the app's threads work. Each test class holds one as a rule.
 */
class AppDriver extends ExternalResource {
    /**
     * Robolectric's application for the current test, shared by every helper here.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> main;
    ServiceController<MyService> service;
    /** The service last created; it stays here after it is destroyed. */
    MyService recorder;

    @Override
    protected void before() {
        // Statics outlive a single test in the same process, so they are reset to keep one test's
        // callback or flag from leaking into the next.
        MyService.setCallback(null);
        MyService.recordingActive = false;
    }

    /** The app's process ends: a service still running is destroyed, as its receivers outlive tests. */
    @Override
    protected void after() {
        if (service != null) {
            service.destroy();
        }
    }

    Intent launcherIntent() {
        // Resolved through the package manager, so it is null when no launcher activity is
        // declared.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    MainActivity launch() {
        // setup runs create, start, postCreate, resume and makes the activity visible, like a real
        // launch.
        main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        return main.get();
    }

    /** Picks a menu item of the main screen and opens the screen that it starts. */
    <T extends Activity> ActivityController<T> openFromMenu(int item, Class<T> screen) {
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // The menu action only records the intent it started; building an activity from that
        // intent is what actually opens the screen. Reading the intent also removes it from the
        // shadow's queue.
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Taps a row of the settings screen and picks an option of its dialog. */
    static void choose(SettingActivity settings, int row, int option) {
        settings.findViewById(row).performClick();
        // The latest alert dialog is the one the row click just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    void tap(int id) {
        main.get().findViewById(id).performClick();
        // Running the main looper after the click delivers posted work, so the screen shows the
        // tap's result before any assertion.
        idle();
    }

    /**
     * The first tap on record: the app asks for its permissions and the user allows them under
     * the system's dialog, which grants no storage permission from API 30 on; Android then lists
     * the service the app starts, and creates it.
     */
    MyService recordAllowingPermissions() {
        tap(R.id.rrPlayPush);
        // Pausing and then resuming around the grant matches the permission dialog covering the
        // screen.
        main.pause();
        shadowOf(app).grantPermissions(MainActivity.audioPermissions);
        // new int[1] holds a single 0, which is PERMISSION_GRANTED.
        main.get().onRequestPermissionsResult(1, MainActivity.audioPermissions, new int[1]);
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is listed before resume, so the activity sees it as running when it resumes.
        listService(true);
        main.resume();
        // Robolectric records a started service but does not create it. The driver builds it from
        // the app's intent, with startId 1.
        service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
        recorder = service.get();
        idle();
        return recorder;
    }

    /**
     * Replaces the shadow ActivityManager's whole running-services list with either just MyService
     * or nothing.
     */
    private void listService(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    /** Each AudioRecord the service opens delivers this many samples, then no more. */
    static void microphone(final int samples) {
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new HashMap<>();
        // computeIfAbsent keeps one source per AudioRecord, so its delivered count carries across
        // reads. A newly opened AudioRecord starts again from zero; two sessions of 48100 samples
        // therefore write 2 * 96200 = 192400 bytes.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            int delivered;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (delivered == 0) {
                    sleep(2); // the service writes what arrives once a millisecond has passed
                }
                // Once delivered reaches samples, count is 0, and every later read returns 0.
                int count = Math.min(size, samples - delivered);
                for (int i = 0; i < count; i++) {
                    // A rising ramp; the short cast wraps past 32767, so the pattern repeats every
                    // 1024 samples.
                    data[offset + i] = (short) ((delivered + i) * 64);
                }
                delivered += count;
                return count;
            }
        }));
    }

    /** Waits until the microphone's samples are all written, then runs the main thread. */
    void awaitRecording() throws InterruptedException {
        // Waits at most 10 s for the service's recording thread. A timeout does not fail here; the
        // assertions that follow do. idle then delivers the updates the thread posted to the main
        // thread.
        recorder.recordingThread.join(10000);
        idle();
    }

    /** Runs the main thread until the condition holds; a service that stopped itself is destroyed. */
    void idleUntil(BooleanSupplier condition) {
        // A 10-second deadline, checked after every pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping between passes gives the app's background threads time to post their work.
            sleep(10);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not destroy a service that calls stopSelf, so the driver destroys it,
        // forgets the controller and unlists it, as Android would.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
            listService(false);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
