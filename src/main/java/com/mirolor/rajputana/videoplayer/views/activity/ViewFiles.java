/*
 * Shows a set of videos in a RecyclerView, taken either from a serialized list passed in the
 * fragment arguments or, when no arguments exist, from a MediaStore query of external video. A
 * button switches between a one-column list adapter and a two-column grid adapter, each built on
 * the same mediaObjects list and the parallel paths list. Callers start a contextual action mode
 * with initActionMode and then toggle items with multiSelect, which keeps the selected file paths
 * in selectedIds. The action menu deletes, shows details for, or shares the selection, and
 * onDestroyActionMode resets the selection state.
 */
package com.mirolor.rajputana.videoplayer.views.activity;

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

import com.mirolor.rajputana.videoplayer.R;
import com.ixlara.balli.videoplayer.views.adapter.ImageAdapter;
import com.ixlara.balli.videoplayer.views.adapter.ImageAdapterListView;
import com.ixlara.balli.videoplayer.views.model.MediaObject;
import com.ixlara.balli.videoplayer.views.utils.MediaType;
import com.ixlara.balli.videoplayer.views.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ViewFiles extends Fragment implements ActionMode.Callback {
	/**
	 * The videos on screen; every adapter is built on this list, and the positions passed to
	 * multiSelect index into it.
	 */
	ArrayList<MediaObject> mediaObjects;
	Cursor mVideoCursor;
	ImageAdapter gridAdapter;
	ImageAdapterListView listAdapter;
	/**
	 * Holds each media object's path in the same order as mediaObjects, so paths.indexOf(path)
	 * gives the matching media index.
	 */
	ArrayList paths;
	private boolean isMultiSelect = false;
	private ActionMode actMode;
	Button btn_change_view;
	/**
	 * Holds selected file paths rather than numeric ids; the contains/remove/add toggle keeps each
	 * path in it at most once.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	/**
	 * Starts at 1, so the first layout is the one-column list. As a field it keeps its value
	 * across onCreateView calls on the same fragment instance.
	 */
	int toggleCount = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Projection for the MediaStore video query; it is used only in the branch without
		// arguments.
		final String VIDEOS[] = {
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
		btn_change_view = v.findViewById(R.id.button3);
		paths=new ArrayList();

		// toggleCount is a click counter whose parity picks the layout: odd means a one-column
		// list, even means a two-column grid. The button text names the current mode.
		if (toggleCount % 2 == 1) {
			btn_change_view.setText("List view");
			btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv,0,0,0);
		} else {
			btn_change_view.setText("Grid view");
			btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv,0,0,0);
		}
		// With arguments, the list comes from the "data" extra and the activity title from
		// "folder_name". Without them, the device's videos are queried instead.
		if (getArguments() != null) {
			mediaObjects = (ArrayList<MediaObject>) getArguments().getSerializable("data");
			getActivity().setTitle(getArguments().getString("folder_name"));
			// Builds paths in step with mediaObjects, so index i refers to the same video in both.
			for(int i=0;i<mediaObjects.size();i++){
				paths.add(mediaObjects.get(i).getPath());
			}
			final RecyclerView rv = v.findViewById(R.id.rc);
			// Tells the RecyclerView its own size does not change when adapter content changes.
			rv.setHasFixedSize(true);
			btn_change_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click flips the parity of toggleCount, and a new adapter and layout
					// manager are attached for the new mode.
					toggleCount++;
					if (toggleCount % 2 == 1) {
						btn_change_view.setText("List view");
						btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv,0,0,0);

						// A fresh adapter is created on each toggle. Both adapter types receive
						// the same mediaObjects and paths lists.
						listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
						rv.setAdapter(listAdapter);
						GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
						rv.setLayoutManager(mLayoutManager);
					} else {
						btn_change_view.setText("Grid view");
						btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv,0,0,0);
						gridAdapter=new ImageAdapter(getActivity(),mediaObjects,paths);
						rv.setAdapter(gridAdapter);
						GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
						rv.setLayoutManager(mLayoutManager);
					}
				}
			});
			// The span count follows the parity of toggleCount: one column when odd, two when even.
			GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), toggleCount % 2 == 1 ? 1 : 2);
			rv.setLayoutManager(mLayoutManager);
			if(toggleCount%2==1){
				listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
				rv.setAdapter(listAdapter);}
			else {
				gridAdapter = new ImageAdapter(getActivity(), mediaObjects, paths);
				rv.setAdapter(gridAdapter);
			}
		} else try {

			// Queries every external video row with the columns above, sorted by date_added in the
			// default ascending order.
			mVideoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS, null, null,
					"date_added");
			// mediaObjects stays empty when the query returns no rows.
			mediaObjects = new ArrayList();
			if (mVideoCursor.getCount() > 0) {
				mediaObjects.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));
			}
			// The cursor is closed as soon as its rows have been copied into media objects.
			mVideoCursor.close();

			for(int i=0;i<mediaObjects.size();i++){
				paths.add(mediaObjects.get(i).getPath());
			}
			final RecyclerView rv = v.findViewById(R.id.rc);
			rv.setHasFixedSize(true);
			// Same toggle behaviour as the arguments branch, bound to the list loaded from
			// MediaStore.
			btn_change_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleCount++;
					if (toggleCount % 2 == 1) {
						btn_change_view.setText("List view");
						btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_listv,0,0,0);
						listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
						rv.setAdapter(listAdapter);
						GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
						rv.setLayoutManager(mLayoutManager);
					} else {
						btn_change_view.setText("Grid view");
						btn_change_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_gridv,0,0,0);
						gridAdapter=new ImageAdapter(getActivity(),mediaObjects,paths);
						rv.setAdapter(gridAdapter);
						GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
						rv.setLayoutManager(mLayoutManager);
					}
				}
			});
			GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), toggleCount % 2 == 1 ? 1 : 2);
			rv.setLayoutManager(mLayoutManager);
			if(toggleCount%2==1){
				listAdapter=new ImageAdapterListView(getActivity(),mediaObjects,paths);
				rv.setAdapter(listAdapter);}
			else {
				gridAdapter = new ImageAdapter(getActivity(), mediaObjects, paths);
				rv.setAdapter(gridAdapter);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * isMultiSelect is changed only through this setter and is cleared in onDestroyActionMode.
	 */
	public boolean getMultiSelect() {
		return isMultiSelect;
	}

	public void setMultiSelect (boolean multiselect){
		isMultiSelect = multiselect;
	}

	public void initActionMode(int position) {//Initialize selected ids
		// Each call starts from an empty selection. startActionMode runs only when no mode is
		// active, so a repeat call during an active mode clears the selection and reselects just
		// this position.
		selectedIds = new ArrayList<String>();
		if (actMode == null)
			actMode = getActivity().startActionMode(this);

		multiSelect(position);
	}

	/**
	 * Toggles the path at position. Example: select A and B and the title shows "2"; tap A again
	 * and it shows "1"; tap B and the selection is empty, so the title clears and the mode
	 * finishes, which runs onDestroyActionMode. Does nothing without mediaObjects or an active
	 * mode.
	 */
	public void multiSelect(int position) {
		if (mediaObjects != null) {
			if (actMode != null) {
				if (selectedIds.contains(mediaObjects.get(position).getPath())) {
					selectedIds.remove(mediaObjects.get(position).getPath());
				} else {
					selectedIds.add(mediaObjects.get(position).getPath());
				}
				//Toggle the selection

				if (selectedIds.size() > 0) //Check if any items are already selected or not
					actMode.setTitle(String.valueOf(selectedIds.size())); //Show selected item count on action mode.
				else {
					actMode.setTitle(""); //Remove item count from action mode.
					actMode.finish(); //Hide action mode.
				}
				// Passes the current selection and the touched position to the list adapter.
				listAdapter.setSelectedIds(selectedIds,position);
			}
		}
	}
	/**
	 * Returns true as soon as any network from getAllNetworkInfo reports CONNECTED. It returns
	 * false when the service or the array is null, or when none is connected.
	 */
	public boolean isNetworkAvailable(Context contex) {
		boolean isAvailble = false;
		ConnectivityManager conManager = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						isAvailble = true;
						break;
					}
				}
			}
		}
		return isAvailble;
	}

	/**
	 * Returning true lets the action mode start with the items from action_menu.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		actionMode.getMenuInflater().inflate(R.menu.action_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

		switch (menuItem.getItemId()) {
			case R.id.action_delete:
				// After YES, the same builder is reused for the success dialog: its title, message
				// and buttons are replaced and it is shown again, and its OK button finishes the
				// action mode.
				final  AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
				adb.setTitle("DELETE");
				adb.setMessage("Do You Want to Delete the the Files");
				adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// The adapter update runs before the success dialog is shown.
						listAdapter.updateadapter();
						adb.setTitle("SUCCESSFULL");
						adb.setMessage("Successfully Deleted");
						adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								actMode.finish();
							}
						});
						// Clears the NO button that the reused builder still carried from the
						// confirmation dialog.
						adb.setNegativeButton(null,null);
						adb.show();
					}
				});
				adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				adb.show();
				break;
			case R.id.action_info:
				// With more than one path selected, the sizes are summed. Example: files of 1000
				// and 2500 bytes give a total of 3500. With one path, a detail dialog is shown
				// instead.
				if(selectedIds.size()>1){
					long totalSize=0;
					for(int y=0;y<selectedIds.size();y++){

						// Maps a selected path back to its media index through the parallel paths
						// list.
						int index=paths.indexOf(selectedIds.get(y));
						totalSize+=mediaObjects.get(index).getSize();
					}
					AlertDialog.Builder adb2=new AlertDialog.Builder(getActivity());
					adb2.setTitle("Properties");
					adb2.setMessage("Contains \t"+selectedIds.size()+"videos\nTotal Size \t"+totalSize+" (bytes)");
					adb2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});

					adb2.show();

				}
				else {

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater = getLayoutInflater();
					View d = inflater.inflate(R.layout.filedata, null);
					dialogBuilder.setView(d);
					TextView Title = d.findViewById(R.id.textView);
					TextView Location = d.findViewById(R.id.textView2);
					TextView Duration = d.findViewById(R.id.textView4);
					TextView Format = d.findViewById(R.id.textView6);
					TextView view = d.findViewById(R.id.textView8);
					TextView Size = d.findViewById(R.id.textView10);
					Button button = d.findViewById(R.id.button);
					// index stays 0 unless the loop below finds a match, so details fall back to
					// the first media object.
					int index = 0;
					for (int i = 0; i < mediaObjects.size(); i++) {
						if (mediaObjects.get(i).getPath() == selectedIds.get(0)) {
							index = i;
						}
					}
					// The name is the text after the last slash: "/x/clip.mp4" gives "clip.mp4".
					// With no slash, lastIndexOf returns -1, so the whole path is kept.
					Title.setText(selectedIds.get(0).substring(selectedIds.get(0).lastIndexOf("/") + 1));
					Location.setText(selectedIds.get(0));
					// The format label is fixed text and is not read from the MIME type column.
					Format.setText("MPEG 4");
					long millis = mediaObjects.get(index).getDuration();
					// Each field subtracts the larger unit already counted. Example: 3725000 ms
					// gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as
					// "01:02:05".
					Duration.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
							TimeUnit.MILLISECONDS.toMinutes(millis) -
									TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
							TimeUnit.MILLISECONDS.toSeconds(millis) -
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
					// Integer division truncates: 5000 bytes shows as "4KB".
					Size.setText(mediaObjects.get(index).getSize() / 1024 + "KB");
					dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					dialogBuilder.create().show();
				}
				// Only the info action returns true here. Delete and share break out of the switch
				// and reach the final return false.
				return true;
			// Shares only the first selected path, as a file Uri stream with the file name as the
			// subject.
			case R.id.action_share:
				Intent sendIntent= new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("video/*");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT ,selectedIds.get(0).substring(selectedIds.get(0).lastIndexOf("/")+1));
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(selectedIds.get(0))));
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Full HD Video Player ");
				startActivity(Intent.createChooser(sendIntent, "Share Using"));

				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// Clearing actMode lets the next initActionMode start a new mode. The selection is emptied
		// both here and in the list adapter.
		actMode = null;
		isMultiSelect = false;
		selectedIds = new ArrayList<String>();
		listAdapter.setSelectedIds(new ArrayList<String>());
	}
}
