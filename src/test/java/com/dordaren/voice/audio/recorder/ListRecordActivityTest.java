/*
 * Checks that the recordings screen lists the save folder's file names in sorted order, and that
 * it opens empty when the folder is missing. The screen is reached through the main screen's menu,
 * as a user would reach it.
 */
package com.dordaren.voice.audio.recorder;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ListRecordActivityTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    private ListView openList() {
        driver.launch();
        // Opening through launch and the menu item also checks the intent that the menu starts.
        return driver.openFromMenu(R.id.menu_myrecord, ListRecordActivity.class).get().findViewById(R.id.listRecord);
    }

    @Test
    public void listsTheSavedRecordings() throws Exception {
        File folder = new File(AppSettings.getSaveDirectory(driver.app));
        folder.mkdirs();
        // Two different extensions show that every file is listed, whatever its encoding.
        new File(folder, "2026_12_01_10_00_00.wav").createNewFile();
        new File(folder, "2026_12_02_10_00_00.m4a").createNewFile();
        ListView list = openList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026_12_01_10_00_00.wav", list.getAdapter().getItem(0));
        assertEquals("2026_12_02_10_00_00.m4a", list.getAdapter().getItem(1));
    }

    @Test
    public void opensEmptyWithoutASaveFolder() {
        // No folder was made, so File.list returns null and the activity falls back to an empty
        // array.
        assertEquals(0, openList().getAdapter().getCount());
    }
}
