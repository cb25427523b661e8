/*
 * Shows the names of the files in the configured save folder as a sorted plain list, under a
 * toolbar whose up arrow closes the screen. The folder is read once in onCreate, so a recording
 * saved while the screen is open appears only after the screen is opened again.
 */
package com.dordaren.voice.audio.recorder;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.Arrays;

import util.AppSettings;

/**
 * Lists the recordings saved in the save folder by file name.
 */
public class ListRecordActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_record);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A folder that does not exist yet lists nothing.
        String[] names = new File(AppSettings.getSaveDirectory(this)).list();
        if (names == null) {
            names = new String[0];
        }
        // Names sort in String order. With the zero-padded default save pattern, that puts the
        // oldest recording first whatever the extension.
        Arrays.sort(names);
        ListView listView = findViewById(R.id.listRecord);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
