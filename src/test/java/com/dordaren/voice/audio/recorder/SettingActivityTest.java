/*
 * Checks the settings screen. It verifies each row's label after a choice, that choices survive
 * reopening, and that the m4a encoding and the 8 kHz rate exclude each other in whichever order
 * they are picked. The @Before method launches the app and opens settings from the menu, so every
 * test starts on an open settings screen.
 */
package com.dordaren.voice.audio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private SettingActivity settings;

    @Before
    public void openSettings() {
        driver.launch();
        settings = driver.openFromMenu(R.id.action_settings, SettingActivity.class).get();
    }

    private String labels() {
        // Joins the four row labels with a bar so that one assertion compares them all and shows
        // every mismatch at once.
        return text(R.id.txtrate) + "|" + text(R.id.txtencodeing) + "|" + text(R.id.txtsaveformat) + "|" + text(R.id.txtaudiosource);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowStoreAndKeepTheChoices() {
        assertEquals("16 kHz (default)|.wav(default)|yyyy_MM_dd_HH_mm_ss|MIC", labels());
        AppDriver.choose(settings, R.id.LLSampelRate, 1);
        AppDriver.choose(settings, R.id.LLencoding, 1);
        AppDriver.choose(settings, R.id.LLsaveFormat, 6);
        AppDriver.choose(settings, R.id.LLaudiosource, 1);
        assertEquals("44.1 kHz (CD)|.m4a|yyyyMMdd_HHmmss|CAMCORDER", labels());

        // A new screen instance showing the same labels proves the choices were stored, not just
        // left in the old views.
        settings = driver.openFromMenu(R.id.action_settings, SettingActivity.class).get();
        assertEquals("44.1 kHz (CD)|.m4a|yyyyMMdd_HHmmss|CAMCORDER", labels());
        // CAMCORDER is stored as Android's MediaRecorder.AudioSource value 5, not as its row index
        // 1.
        assertEquals(5, AppSettings.getAudioSource(settings));

        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // Clicks every ImageButton child, which includes the toolbar's navigation button; that
        // click must finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void m4aTurns8kHzInto16kHz() {
        AppDriver.choose(settings, R.id.LLencoding, 1);
        // With m4a already chosen, index 6 (8 kHz) is swapped for 16 kHz, which sits at index 4,
        // and a toast explains why.
        AppDriver.choose(settings, R.id.LLSampelRate, 6);
        assertEquals(16000, AppSettings.getSampleRate(settings));
        assertEquals(4, AppSettings.getSampleRateIndex(settings));
        assertEquals("m4a file format not supported 8 kHz sample rate.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void m4aIsRefusedAt8kHz() {
        // Reverse order: once 8 kHz is chosen, m4a is refused and the encoding label and stored
        // value stay wav.
        AppDriver.choose(settings, R.id.LLSampelRate, 6);
        AppDriver.choose(settings, R.id.LLencoding, 1);
        assertEquals("wav", AppSettings.getEncoding(settings));
        assertEquals(".wav(default)", text(R.id.txtencodeing));
        assertEquals("Please change sample rate", ShadowToast.getTextOfLatestToast());
    }
}
