/*
 * Settings screen with one checkbox backed by the default shared preference "bm", where a
 * non-empty string means checked and an empty string means unchecked. onCreate sets the box from
 * the stored value, writes that value back in normalized form, and then commits every later
 * toggle.
 */
package com.ixlara.balli.videoplayer.views.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixlara.balli.videoplayer.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final CheckBox checkBox = findViewById(R.id.checkBox);


        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor e = s.edit();

        // A missing key reads as the default "", so a first launch shows the box unchecked.
        if (s.getString("bm", "").equals("")) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        // Re-reads the state just set, so this write stores the same meaning back as "true" or "".
        // For example, a stored "yes" checks the box and is rewritten as "true".
        Boolean isChecked = ((CheckBox) findViewById(R.id.checkBox)).isChecked();

        if (isChecked) {
            e.putString("bm", "true");
            e.commit();
        } else {
            e.putString("bm", "");
            e.commit();
        }


        // Each toggle commits synchronously through the single editor created above.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    e.putString("bm", "true");
                    e.commit();

                } else {
                    e.putString("bm", "");
                    e.commit();
                }
            }
        });


    }
}
