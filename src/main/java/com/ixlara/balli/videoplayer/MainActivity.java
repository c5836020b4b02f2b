/*
 * Puts a MainAlbumActivity fragment into fragcontainer when the activity is first created, and
 * answers its two options-menu items. All videos swaps a ViewFiles fragment in on the back stack,
 * so Back returns to the folder list. Settings launches SettingActivity as a separate activity.
 */
package com.ixlara.balli.videoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlara.balli.videoplayer.views.activity.MainAlbumActivity;
import com.ixlara.balli.videoplayer.views.activity.SettingActivity;
import com.ixlara.balli.videoplayer.views.activity.ViewFiles;

/**
 * The start: shows the folder list in fragcontainer. The options menu opens every video or the
 * settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A null bundle means a first creation. After recreation the fragment manager restores the
        // fragment it already holds, so adding one here again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragcontainer, new MainAlbumActivity())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.all_videos:
                // Replace, not add, removes the folder list from the container.
                // addToBackStack(null) lets Back undo the swap, and the "FRAGVIEWFILES" tag lets
                // findFragmentByTag locate the fragment.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragcontainer, new ViewFiles(), "FRAGVIEWFILES")
                        .addToBackStack(null).commit();
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
        }
        // Any other item id falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
