package com.dordaren.voice.audio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dordaren.voice.audio.recorder.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppDriver driver = new AppDriver();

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
        AppDriver.microphone(48100); // a little over 3 s at 16 kHz
        driver.launch();
        MyService service = driver.recordAllowingPermissions();
        driver.awaitRecording();
        assertEquals("Tap to pause", text(R.id.txtPlayPushMessage));
        assertEquals("00:03", text(R.id.txtTime));
        File raw = service.storage.getRecordingFile();
        assertEquals(96200, raw.length());
        assertTrue(text(R.id.txtFileName), text(R.id.txtFileName).endsWith("00:03"));

        driver.tap(R.id.rrPlayPush);
        assertFalse(MyService.recordingActive);
        assertTrue(shown(R.id.imgDoneRecording));
        assertTrue(shown(R.id.imgStopRecording));

        driver.tap(R.id.rrPlayPush);
        driver.awaitRecording();
        assertEquals(192400, raw.length());
        assertEquals("00:06", text(R.id.txtTime));
    }
}
