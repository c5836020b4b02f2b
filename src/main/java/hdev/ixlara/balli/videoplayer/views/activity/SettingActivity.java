/*
 * Settings screen with one checkbox bound to the "bm" preference, where any non-empty string means
 * checked and the empty string means unchecked. The box is set from the stored value, the value is
 * rewritten to match, and each later toggle commits "true" or "".
 */
package hdev.ixlara.balli.videoplayer.views.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import hdev.ixlara.balli.videoplayer.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CheckBox checkBox = findViewById(R.id.checkBox);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getString("bm", "").equals("")) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        final Boolean isChecked = ((CheckBox) findViewById(R.id.checkBox)).isChecked();
        // Writes back the state just read, so any non-empty stored value is normalized to "true".
        if (isChecked) {
            editor.putString("bm", "true");
            editor.commit();
        }else{
            editor.putString("bm", "");
            editor.commit();
        }
        // The listener is attached after setChecked, so setting the initial state above does not
        // fire it; commit writes synchronously on every toggle.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("bm", "true");
                    editor.commit();
                }else{
                    editor.putString("bm", "");
                    editor.commit();
                }
            }
        });
    }
}
