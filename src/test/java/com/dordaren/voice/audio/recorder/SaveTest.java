/*
 * Records a known amount of audio, saves it through the screen's buttons and checks the saved file
 * in both encodings. The shared helper pauses, taps done and waits for the service to end. It then
 * checks that the progress dialog was shown and dismissed, that the timer reads zero, that the raw
 * file is gone and that exactly one saved file exists, which it returns for the format checks.
 */
package com.dordaren.voice.audio.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    /** Records the samples, pauses, taps save and returns the one file in the save folder. */
    private File recordAndSave(int samples, long expectedRawBytes) throws Exception {
        AppDriver.microphone(samples);
        File raw = driver.recordAllowingPermissions().storage.getRecordingFile();
        driver.awaitRecording();
        // The raw file holds 16-bit samples, so expectedRawBytes is twice the sample count; for
        // example, 88300 samples give 176600 bytes.
        assertEquals(expectedRawBytes, raw.length());
        driver.tap(R.id.rrPlayPush);
        driver.tap(R.id.imgDoneRecording);
        driver.idleUntil(() -> driver.service == null);

        MainActivity main = driver.main.get();
        // The dialog must have been shown at some point and must be dismissed by the time the
        // service is gone.
        assertTrue(ShadowDialog.getShownDialogs().contains(main.progressDialog));
        assertFalse(main.progressDialog.isShowing());
        assertEquals("00:00", ((TextView) main.findViewById(R.id.txtTime)).getText().toString());
        assertFalse(raw.exists());
        File[] saved = new File(AppSettings.getSaveDirectory(driver.app)).listFiles();
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void savesWavWithTheChosenRateAndName() throws Exception {
        driver.launch();
        SettingActivity settings = driver.openFromMenu(R.id.action_settings, SettingActivity.class).get();
        // Index 1 is 44.1 kHz and format 6 is yyyyMMdd_HHmmss, as SettingActivityTest's labels
        // show; the name pattern below checks the format.
        AppDriver.choose(settings, R.id.LLSampelRate, 1);
        AppDriver.choose(settings, R.id.LLsaveFormat, 6);

        File wav = recordAndSave(88300, 176600);
        assertTrue(wav.getName(), wav.getName().matches("\\d{8}_\\d{6}\\.wav"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte WAV header: the RIFF size at offset 4 counts everything after the first
        // 8 bytes (36 + data), channels sit at 22, rate at 24, bits per sample at 34 and data size
        // at 40.
        assertEquals(44 + 176600, header.limit());
        byte[] riff = new byte[4];
        header.get(riff);
        assertArrayEquals("RIFF".getBytes(StandardCharsets.US_ASCII), riff);
        assertEquals(36 + 176600, header.getInt(4));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals(176600, header.getInt(40));
    }

    @Test
    public void savesM4aWhenChosen() throws Exception {
        driver.launch();
        AppDriver.choose(driver.openFromMenu(R.id.action_settings, SettingActivity.class).get(), R.id.LLencoding, 1);

        File m4a = recordAndSave(32000, 64000);
        // The default save format yyyy_MM_dd_HH_mm_ss gives four digits followed by five _NN
        // groups.
        assertTrue(m4a.getName(), m4a.getName().matches("\\d{4}(_\\d\\d){5}\\.m4a"));
        // Robolectric's codec hands the PCM through unchanged, so every byte must reach the muxer
        assertEquals(64000, m4a.length());
    }
}
