/*
 * Backs a checkbox with the string preference bm in the default shared preferences: an empty
 * string means unchecked and "true" means checked. On creation it reads the value, sets the box,
 * and writes the normalized value back; the listener then commits every change.
 */
package com.mirolor.rajputana.videoplayer.views.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mirolor.rajputana.videoplayer.R;

public class SettingActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CheckBox checkBox = findViewById(R.id.checkBox);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        // A missing key reads as the empty string, so the box starts unchecked on first run.
        String var = prefs.getString("bm", "");

        if (var.equals("")) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        Boolean b = ((CheckBox) findViewById(R.id.checkBox)).isChecked();


        // Any non-empty stored value is rewritten as "true", so later reads only ever see the two
        // forms.
        if (b) {
            editor.putString("bm", "true");
            editor.commit();


        } else {
            editor.putString("bm", "");
            editor.commit();

        }

        // Attached after setChecked, so the initial state does not trigger it. commit writes each
        // change to storage before returning.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    editor.putString("bm", "true");
                    editor.commit();

                } else {
                    editor.putString("bm", "");
                    editor.commit();

                }
            }
        });
        }
}
