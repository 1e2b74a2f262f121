/*
 * Binds two checkboxes to default shared preferences, so each toggle is stored at once and read by
 * the exercise screens.
 */
package com.veldanex.workoutsuspension.Clases.Datos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.veldanex.workoutsuspension.R;

/**
 * Sets the default shared preferences "voz" (spoken cues) and "pito" (whistle) that every class
 * screen reads; both are true by default.
 */
public class UserSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        bind((CheckBox) findViewById(R.id.voz), sharedPref, "voz");
        bind((CheckBox) findViewById(R.id.pito), sharedPref, "pito");
    }

    /**
     * Shows the stored value, using the same default of true that the readers use, so an unset key
     * appears checked. Each change is saved with apply, which updates the in-memory value at once
     * and writes to disk in the background.
     */
    private void bind(CheckBox box, final SharedPreferences sharedPref, final String key) {
        box.setChecked(sharedPref.getBoolean(key, true));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                sharedPref.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
