/*
 * Shows videos in a RecyclerView, either from a list passed in the fragment arguments under "data"
 * (with "folder_name" as the screen title) or, when there are no arguments, from every video row
 * the MediaStore returns for external storage. A button switches between a one-column list adapter
 * and a two-column grid adapter by the parity of toggleCount. initActionMode and multiSelect
 * toggle items by path into selectedIds and keep a contextual action mode open while anything is
 * selected. That mode offers properties, share and delete for the selected paths, and
 * onDestroyActionMode resets the selection when it ends.
 */
package com.selnerel.tool.videoplayer.views.activity;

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

import com.selnerel.tool.videoplayer.R;
import com.selnerel.tool.videoplayer.views.adapter.ImageAdapter;
import com.selnerel.tool.videoplayer.views.adapter.ImageAdapterListView;
import com.ixlara.balli.videoplayer.views.model.MediaObject;
import com.ixlara.balli.videoplayer.views.utils.MediaType;
import com.ixlara.balli.videoplayer.views.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own ActionMode.Callback, so the contextual menu's creation, clicks and teardown
 * all run here against selectedIds.
 */
public class ViewFiles extends Fragment implements ActionMode.Callback {

    /**
     * The grid and list adapters are both built from the same mediaObjects and paths, and a new
     * one replaces the old on every toggle.
     */
    ImageAdapter gridAdapter;
    ImageAdapterListView listAdapter;
    /**
     * Adapter positions index into this list, so it must stay in step with paths.
     */
    ArrayList<MediaObject> mediaObjects;
    /**
     * Non-null only while a contextual action mode is running; onDestroyActionMode clears it so
     * the next initActionMode can start a new one.
     */
    private ActionMode actMode;
    /**
     * Changed only through setMultiSelect, and reset to false when the action mode ends.
     */
    private boolean isMultiSelect = false;
    Cursor mVideoCursor;
    Button btn_change_view;
    /**
     * Holds selected file paths in the order they were picked; the single-item info and the share
     * action read only the element at index 0.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Parallel to mediaObjects: entry i is the path of media object i, which lets paths.indexOf
     * map a selected path back to its object.
     */
    ArrayList paths;

    public ViewFiles() {
        // Required empty public constructor
    }

    /**
     * Starts at 1, which is odd, so list view is shown first; as a field it outlives the view, so
     * a recreated view reopens in the last chosen mode.
     */
    int toggleCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Projection for the MediaStore query, used only in the branch without arguments.
        final String[] VIDEOS = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.LATITUDE,
                MediaStore.Video.Media.LONGITUDE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        };
        View v = inflater.inflate(R.layout.fragment_viewfiles, container, false);
        btn_change_view=v.findViewById(R.id.button3);
        // Rebuilt on every view creation so that it matches the mediaObjects loaded below.
        paths =new ArrayList<>();
        // The button label names the mode now on screen: "List view" for odd counts, "Grid view"
        // for even ones.
        if(toggleCount%2==1) {
            btn_change_view.setText("List view");
            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
        }
        else {
            btn_change_view.setText("Grid view");
            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);

        }
        if (getArguments() != null)
        {
            // Unchecked cast: the "data" argument has to be an ArrayList of MediaObject stored as
            // a Serializable.
            mediaObjects = (ArrayList<MediaObject>) getArguments().getSerializable("data");
            getActivity().setTitle(getArguments().getString("folder_name"));
            for(int i=0;i<mediaObjects.size();i++)
            {
                paths.add(mediaObjects.get(i).getPath());
            }
            final RecyclerView rv=v.findViewById(R.id.rc);
            rv.setHasFixedSize(true);
            btn_change_view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Odd toggleCount means list view (one column) and even toggleCount means grid
                    // view (two columns). Each tap flips the parity and replaces both the adapter
                    // and the layout manager.
                    toggleCount++;
                    if (toggleCount%2==1) {
                        btn_change_view.setText("List view");
                        btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
                        listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
                        rv.setAdapter(listAdapter);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
                        rv.setLayoutManager(mLayoutManager);
                    }
                    else
                    {
                        btn_change_view.setText("Grid view");
                        btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);
                        gridAdapter=new ImageAdapter(getActivity(),mediaObjects,paths);
                        rv.setAdapter(gridAdapter);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
                        rv.setLayoutManager(mLayoutManager);
                    }
                }
            });
            // The span count follows the parity of toggleCount, like the adapter chosen below: one
            // column when odd, two when even.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), toggleCount%2==1 ? 1 : 2);
            rv.setLayoutManager(mLayoutManager);
            if (toggleCount%2==1) {
                listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
                rv.setAdapter(listAdapter);
            }
            else
            {
                gridAdapter=new ImageAdapter(getActivity(),mediaObjects,paths);
                rv.setAdapter(gridAdapter);
            }
        }
        else {
            try {
                // A null selection returns every video row, and sorting by DATE_ADDED with no
                // direction gives ascending order, oldest first.
                mVideoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS,
                        null, null, MediaStore.Video.Media.DATE_ADDED);
                // With zero rows, mediaObjects stays empty.
                mediaObjects = new ArrayList<>();
                // Extraction runs only when the cursor has rows.
                if(mVideoCursor.getCount()>0){
                    mediaObjects.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));
                }
                // The cursor is closed only after its rows have been copied into mediaObjects,
                // which is why the copy has to happen first.
                mVideoCursor.close();
                for(int i=0;i<mediaObjects.size();i++)
                {
                    paths.add(mediaObjects.get(i).getPath());
                }
                final RecyclerView rv=v.findViewById(R.id.rc);

                rv.setHasFixedSize(true);
                btn_change_view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Same toggle as in the arguments branch, bound to this branch's
                        // RecyclerView.
                        toggleCount++;
                        if (toggleCount%2==1) {
                            btn_change_view.setText("List view");
                            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv, 0, 0, 0);
                            listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
                            rv.setAdapter(listAdapter);
                            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
                            rv.setLayoutManager(mLayoutManager);
                        }
                        else
                        {
                            btn_change_view.setText("Grid view");
                            btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv, 0, 0, 0);
                            gridAdapter=new ImageAdapter(getActivity(),mediaObjects,paths);
                            rv.setAdapter(gridAdapter);
                            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
                            rv.setLayoutManager(mLayoutManager);
                        }
                    }
                });
                GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), toggleCount%2==1 ? 1 : 2);
                rv.setLayoutManager(mLayoutManager);
                if (toggleCount%2==1) {
                    listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
                    rv.setAdapter(listAdapter);
                }
                else
                {
                    gridAdapter=new ImageAdapter(getActivity(),mediaObjects,paths);
                    rv.setAdapter(gridAdapter);
                }

            } catch (Exception e) {
                // Any failure in the query or the setup is only printed, and the inflated view is
                // still returned, left as far as setup had got.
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
     * Begins a fresh selection each time it is called, starts the action mode only if none is
     * running (which calls onCreateActionMode), and then toggles the tapped item.
     */
    public void initActionMode(int position) {
        selectedIds = new ArrayList<>();
        if (actMode == null)
            actMode = getActivity().startActionMode(this);
        multiSelect(position);
    }

    /**
     * Toggles the path at position in selectedIds, so position must be a valid index into
     * mediaObjects. The title shows the count, for example "3" after three picks. Deselecting the
     * last item empties the title and finishes the mode, which runs onDestroyActionMode.
     */
    public void multiSelect(int position) {
        if (mediaObjects != null) {
            if (actMode != null) {
                if (selectedIds.contains(mediaObjects.get(position).getPath())) {
                    selectedIds.remove(mediaObjects.get(position).getPath());
                } else {
                    selectedIds.add(mediaObjects.get(position).getPath());
                }
                if (selectedIds.size() > 0) {
                    actMode.setTitle(String.valueOf(selectedIds.size()));
                }
                else {
                    actMode.setTitle("");
                    actMode.finish();
                }
                // The list adapter receives the whole selection together with the position that
                // just changed.
                listAdapter.setSelectedIds(selectedIds,position);
            }
        }
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and false
     * when there is no ConnectivityManager or no network info.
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
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with the inflated action_menu.
        mode.getMenuInflater().inflate(R.menu.action_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean onActionItemClicked(ActionMode mode,MenuItem item) {
        // Sums sizes in bytes for the multi-selection summary.
        long totalSize = 0;
        switch (item.getItemId()) {
            case R.id.action_info:
                // Two or more selections get a summary dialog with count and total size, while a
                // single selection gets the detailed filedata dialog.
                if(selectedIds.size()>1) {
                    for (int y = 0; y < selectedIds.size(); y++) {
                        // Finds each selected path's object through the parallel paths list; for
                        // example, two videos of 1000 and 2500 bytes give a total of 3500.
                        int index =paths.indexOf(selectedIds.get(y));
                        totalSize += mediaObjects.get(index).getSize();
                    }
                    final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle("Properties");
                    adb.setMessage("Contains "+"\t"+selectedIds.size()+"videos\nTotal Size "+"\t"+totalSize+" (bytes)");
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i)
                        {

                        }
                    });
                    adb.show();
                }
                else
                {
                    AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater=getLayoutInflater();
                    View d=inflater.inflate(R.layout.filedata,null);
                    dialogBuilder.setView(d);
                    TextView Title=d.findViewById(R.id.textView);
                    TextView Location=d.findViewById(R.id.textView2);
                    TextView Duration=d.findViewById(R.id.textView4);
                    TextView Format=d.findViewById(R.id.textView6);
                    TextView view=d.findViewById(R.id.textView8);
                    TextView Size=d.findViewById(R.id.textView10);
                    Button button=d.findViewById(R.id.button);
                    // Defaults to the first object; the loop keeps the last index whose path
                    // matches selectedIds.get(0).
                    int index = 0;
                    for(int i=0;i<mediaObjects.size();i++) {
                        if (mediaObjects.get(i).getPath() == selectedIds.get(0)) {
                            index=i;
                        }
                    }
                    // Shows the text after the last '/', so "/sdcard/Movies/a.mp4" shows "a.mp4",
                    // and a path with no slash shows whole because lastIndexOf returns -1.
                    Title.setText(selectedIds.get(0).substring(selectedIds.get(0).lastIndexOf("/") + 1));
                    Location.setText(selectedIds.get(0));
                    // The format is fixed text and is not read from the file.
                    Format.setText("MPEG 4");
                    long millis = mediaObjects.get(index).getDuration();
                    // Formats the duration as hh:mm:ss by removing whole hours from the minutes
                    // and whole minutes from the seconds; for example, 3723000 ms gives 1 h,
                    // 62-60=2 min and 3723-3720=3 s, so "01:02:03".
                    Duration.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis)-
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
                    // Integer division rounds down to whole kilobytes: 1536000 bytes shows
                    // "1500KB", and anything under 1024 bytes shows "0KB".
                    Size.setText(mediaObjects.get(index).getSize()/1024+"KB");
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    AlertDialog alertDialog=dialogBuilder.create();
                    alertDialog.show();
                }
                // Info returns true to mark the click as handled, while share and delete break out
                // and reach the final return false.
                return true;
            case R.id.action_share:
                // Shares only the first selected path, as a file Uri, with the file name as the
                // subject.
                Intent sendIntent=new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,selectedIds.get(0).substring(selectedIds.get(0).lastIndexOf("/") + 1));
                sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(selectedIds.get(0))));
                sendIntent.putExtra(Intent.EXTRA_TEXT,"Full HD Video Player ");
                startActivity(Intent.createChooser(sendIntent,"Share Using"));
                break;

            case R.id.action_delete:
                // YES calls listAdapter.updateadapter and then reuses this same builder to show a
                // success dialog, whose OK finishes the action mode.
                final AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
                adb.setTitle("DELETE");
                adb.setMessage("Do You Want to Delete the the Files");
                adb.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listAdapter.updateadapter();
                        adb.setTitle("SUCCESSFULL");
                        adb.setMessage("Successfully Deleted");
                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                actMode.finish();
                            }
                        });
                        // Clears the NO button that is still on the reused builder, so the success
                        // dialog shows only OK.
                        adb.setNegativeButton(null,null);
                        adb.show();
                    }
                });

                adb.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                adb.show();
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether through finish or by the user dismissing it, and
        // resets all selection state.
        actMode = null;
        isMultiSelect=false;
        selectedIds = new ArrayList<>();
        // Passes an empty list so the list adapter drops its selection state.
        listAdapter.setSelectedIds(new ArrayList<String>());
    }
}
