/*
 * A fragment that lists videos in a RecyclerView and lets the user select some and delete, share
 * or inspect them. The videos come either from the arguments (a "data" list of MediaObject plus a
 * "folder_name" title) or, when there are no arguments, from a MediaStore query over all external
 * videos. A button flips toggleCount, whose parity picks either a one-column list adapter or a
 * two-column grid adapter, both built over the same mediaList and paths. initActionMode starts a
 * contextual action mode with this fragment as the callback. multiSelect then adds or removes
 * paths in selectedIds and pushes the selection to the adapters, and the action menu reads
 * selectedIds, paths and mediaList.
 */
package com.ixlara.balli.videoplayer.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlara.balli.videoplayer.R;
import com.ixlara.balli.videoplayer.views.adapter.ImageAdapter;
import com.ixlara.balli.videoplayer.views.adapter.ImageAdapterListView;
import com.ixlara.balli.videoplayer.views.model.MediaObject;
import com.ixlara.balli.videoplayer.views.utils.MediaType;
import com.ixlara.balli.videoplayer.views.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements ActionMode.Callback so it can pass itself to startActionMode and receive the menu and
 * destroy callbacks.
 */
public class ViewFiles extends Fragment implements ActionMode.Callback {
    /**
     * Raw list whose elements are cast to MediaObject wherever they are read.
     */
    ArrayList mediaList;
    /**
     * File paths in the same order as mediaList, so paths.indexOf(path) is also that item's index
     * in mediaList.
     */
    ArrayList paths;
    /**
     * Only used in the no-arguments branch, and closed as soon as its rows are copied into
     * mediaList.
     */
    Cursor mVideoCursor;
    Button btn_change_view;
    /**
     * Stays null until the grid layout is first shown, which is why the selection code checks it
     * before use.
     */
    ImageAdapter gridAdapter;
    ImageAdapterListView listAdapter;
    private boolean isMultiSelect = false;
    private ActionMode actMode;
    /**
     * Holds file paths rather than row ids, in the order they were selected; share and single-item
     * info read only index 0.
     */
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * Odd means list (1 column) and even means grid (2 columns): 1 is list, one click gives 2
     * (grid), another gives 3 (list). As a field it keeps its value when the view is rebuilt on
     * the same instance.
     */
    int toggleCount = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Projection for the MediaStore query used when the fragment gets no arguments.
        final String[] VIDEOS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION};
        final View v = inflater.inflate(R.layout.fragment_viewfiles, container, false);
        btn_change_view = v.findViewById(R.id.button3);
        paths = new ArrayList();

        // The button label and icon name the layout currently shown, not the one a click switches
        // to.
        if (toggleCount % 2 == 1) {
            btn_change_view.setText("List view");
            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
        } else {
            btn_change_view.setText("Grid view");
            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);
        }

        if (getArguments() != null) {
            // Expects MediaObject parcelables under "data"; the folder name becomes the activity
            // title.
            mediaList = getArguments().getParcelableArrayList("data");
            getActivity().setTitle(getArguments().getString("folder_name"));

            // paths is built index-aligned with mediaList, and later code relies on paths.indexOf
            // to find the matching MediaObject.
            for (int i = 0; i < mediaList.size(); i++) {
                paths.add(((MediaObject) mediaList.get(i)).getPath());
            }

            final RecyclerView rv = v.findViewById(R.id.rc);
            rv.setHasFixedSize(true);

            // toggleCount is incremented before the parity test, so each click switches to the
            // other layout, with a new adapter and a new layout manager.
            btn_change_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCount++;
                    if (toggleCount % 2 == 1) {
                        btn_change_view.setText("List view");
                        btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
                        listAdapter = new ImageAdapterListView(getActivity(), mediaList, paths);
                        rv.setAdapter(listAdapter);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);

                        rv.setLayoutManager(mLayoutManager);

                    } else {
                        btn_change_view.setText("Grid view");
                        btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);
                        gridAdapter = new ImageAdapter(getActivity(), mediaList, paths);
                        rv.setAdapter(gridAdapter);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
                        rv.setLayoutManager(mLayoutManager);
                    }
                }
            });


            // The first layout and adapter follow the current parity, so a rebuilt view opens in
            // the last chosen mode.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), toggleCount % 2 == 1 ? 1 : 2);
            rv.setLayoutManager(mLayoutManager);
            if (toggleCount % 2 == 1) {
                listAdapter = new ImageAdapterListView(getActivity(), mediaList, paths);
                rv.setAdapter(listAdapter);
            } else {
                gridAdapter = new ImageAdapter(getActivity(), mediaList, paths);
                rv.setAdapter(gridAdapter);
            }

        } else {
            try {
                // No selection arguments, so every external video is returned, sorted ascending by
                // date_added.
                mVideoCursor = getActivity().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // Uri
                        VIDEOS,
                        null, null, "date_added");

                // mediaList stays empty when the query returns no rows.
                mediaList = new ArrayList();
                // Extraction runs only when there are rows; with none, mediaList and paths stay
                // empty and an empty list is shown.
                if (mVideoCursor.getCount() > 0) {
                    mediaList.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));
                }
                mVideoCursor.close();
                // Builds paths in the same order as mediaList, as in the arguments branch.
                for (int i = 0; i < mediaList.size(); i++) {
                    paths.add(((MediaObject) mediaList.get(i)).getPath());
                }
                final RecyclerView rv = v.findViewById(R.id.rc);
                rv.setHasFixedSize(true);

                btn_change_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCount++;
                        if (toggleCount % 2 == 1) {
                            btn_change_view.setText("List view");
                            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
                            listAdapter = new ImageAdapterListView(getActivity(), mediaList, paths);
                            rv.setAdapter(listAdapter);
                            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);

                            rv.setLayoutManager(mLayoutManager);

                        } else {
                            btn_change_view.setText("Grid view");
                            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);
                            gridAdapter = new ImageAdapter(getActivity(), mediaList, paths);
                            rv.setAdapter(gridAdapter);
                            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
                            rv.setLayoutManager(mLayoutManager);
                        }
                    }
                });


                GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), toggleCount % 2 == 1 ? 1 : 2);
                rv.setLayoutManager(mLayoutManager);
                if (toggleCount % 2 == 1) {
                    listAdapter = new ImageAdapterListView(getActivity(), mediaList, paths);
                    rv.setAdapter(listAdapter);
                } else {

                    gridAdapter = new ImageAdapter(getActivity(), mediaList, paths);
                    rv.setAdapter(gridAdapter);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return v;
    }


    public boolean getMultiSelect() {
        return isMultiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    /**
     * The selection is reset on every call, so a new contextual session starts with only the
     * tapped item. An existing action mode is reused rather than started twice.
     */
    public void initActionMode(int position) {
        selectedIds = new ArrayList<>();
        if (actMode == null) {
            actMode = getActivity().startActionMode(ViewFiles.this); // show ActionBar Contextual Mode
        }

        multiSelect(position); // add or remove selection for current item
    }

    /**
     * Toggles one path. Selecting positions 0 and 2 sets the title to "2"; tapping 2 again gives
     * "1"; tapping 0 empties the list and finishes the mode, which triggers onDestroyActionMode.
     * Nothing happens without a list or an active mode.
     */
    public void multiSelect(int position) {
        if (mediaList != null) {
            if (actMode != null) {
                if (selectedIds.contains(((MediaObject) mediaList.get(position)).getPath()))
                    selectedIds.remove(((MediaObject) mediaList.get(position)).getPath());
                else
                    selectedIds.add(((MediaObject) mediaList.get(position)).getPath());

                if (selectedIds.size() > 0)
                    actMode.setTitle(String.valueOf(selectedIds.size())); // show selected item count on action mode.
                else {
                    actMode.setTitle(""); //remove item count from action mode.
                    actMode.finish(); // hide action mode.
                }
                // Both adapters receive the same list and the tapped position, so whichever one is
                // shown can refresh that row.
                listAdapter.setSelectedIds(selectedIds, position);
                if (gridAdapter != null) gridAdapter.setSelectedIds(selectedIds, position);
            }
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the
     * connectivity service or its network array is null, or when none is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true tells the framework to show the contextual bar with this menu.
        actionMode.getMenuInflater().inflate(R.menu.action_menu, menu); //Inflate action menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false means the menu is left as is when the mode is invalidated.
        return false;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.action_delete: {
                // The delete flow has two steps: a YES/NO confirmation, then a success dialog
                // built from the same builder.
                final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

                adb.setTitle("DELETE");
                adb.setMessage("Do You Want to Delete the the Files");
                adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The YES handler reuses the same builder, overwriting its title, message
                        // and buttons to show a confirmation.
                        // The shown adapter holds this view's lists; the other may be from an
                        // earlier view.
                        if (toggleCount % 2 == 1) listAdapter.updateadapter(); else gridAdapter.updateadapter();
                        adb.setTitle("SUCCESSFULL");
                        adb.setMessage("Successfully Deleted");
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing the mode runs onDestroyActionMode, which clears the
                                // selection and the adapter highlights.
                                actMode.finish();
                            }
                        });

                        // Clearing the negative button leaves the success dialog with only OK.
                        adb.setNegativeButton(null, null);
                        // show() creates a new dialog from the builder's current settings, so the
                        // confirmation's title and buttons are not reused.
                        adb.show();
                    }
                });

                adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                adb.show();
                break;
            }

            // Only the first selected path is shared. For "/sdcard/Movies/a.mp4" the subject is
            // "a.mp4", and the stream is a file: Uri to that path.
            case R.id.action_share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, selectedIds.get(0).substring(selectedIds.get(0).lastIndexOf("/") + 1));
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedIds.get(0))));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Full HD Video Player ");
                startActivity(Intent.createChooser(sendIntent, "Share Using"));
                // break, not return, so a handled share still reaches the final return false.
                break;

            case R.id.action_info:
                // With several items, sizes are summed by finding each path's index through
                // paths.indexOf. Sizes 1000 and 2500 give a total of 3500, reported in bytes
                // together with the count 2.
                if (selectedIds.size() > 1) {
                    long totalSize = 0;
                    int index;
                    for (int y = 0; y < selectedIds.size(); y++) {
                        index = paths.indexOf(selectedIds.get(y));
                        totalSize = totalSize + ((MediaObject) mediaList.get(index)).getSize();
                    }

                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle("Properties");
                    adb.setMessage("Contains \t" + selectedIds.size() + "videos\nTotal Size \t" + totalSize + " (bytes)");
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    adb.show();

                    return true;
                } else {
                    // Single-item properties use a custom layout whose text views are filled from
                    // the first selected path and its MediaObject.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getLayoutInflater();
                    final View d = inflater.inflate(R.layout.filedata, null);
                    dialogBuilder.setView(d);
                    final TextView Title = d.findViewById(R.id.textView);
                    final TextView Location = d.findViewById(R.id.textView2);
                    final TextView Duration = d.findViewById(R.id.textView4);
                    final TextView Format = d.findViewById(R.id.textView6);
                    final TextView view = d.findViewById(R.id.textView8);
                    final TextView Size = d.findViewById(R.id.textView10);
                    final Button button = d.findViewById(R.id.button);
                    // index stays 0 if the loop finds no match, so the first video's duration and
                    // size would be shown.
                    int index = 0;
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (((MediaObject) mediaList.get(i)).getPath() == selectedIds.get(0))
                            index = i;
                    }

                    Title.setText(selectedIds.get(0).substring(selectedIds.get(0).lastIndexOf("/") + 1));
                    Location.setText(selectedIds.get(0));
                    // The format line shows this fixed text, whatever the file's MIME type.
                    Format.setText("MPEG 4");
                    long millis = ((MediaObject) mediaList.get(index)).getDuration();
                    // Splits milliseconds into hours, minutes and seconds by subtracting the whole
                    // larger units. 3725000 ms gives 1 hour, 62−60=2 minutes and 3725−3720=5
                    // seconds, so "01:02:05".
                    Duration.setText(String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
                    // Integer division truncates: 5000 bytes shows as "4KB".
                    Size.setText(((MediaObject) mediaList.get(index)).getSize() / 1024 + "KB");
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                    return true;

                }
        }


        // Reached by delete, share and any menu item the switch does not match.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the reference lets the next initActionMode start a new mode, and the list
        // and grid adapters get an empty selection to remove their highlights.
        actMode = null;
        // Leaving the mode also turns multi-select off and replaces the selection list, so
        // initActionMode starts from an empty selection.
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        listAdapter.setSelectedIds(new ArrayList<String>());
        if (gridAdapter != null) gridAdapter.setSelectedIds(new ArrayList<String>());
    }

}
