/*
 * Shows the stored recordings as a list, plays them, and runs multi-select actions to delete,
 * rename, retag, convert and share them. Rows come from getRecordings, which picks a database
 * query from the "ViewType" preference, the current tag and the search text. getListViewItems then
 * drops records whose file is gone and reverses the order, and populateListView hands the rows to
 * a new adapter. Playback goes through the MediaPlayerHandler from getInstance and the service's
 * static media player, and the current recording's ID is kept in
 * AudCastApplication.selectedRecording. Checked rows live in the service's checkedItemsIDs map,
 * which triggerActionMode reads to open, update or close the contextual bar, and renameTriggered
 * sends dialog results to either a tag change or a file rename.
 */
package com.bratelor.fyp.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.musicg.dsp.Resampler;
import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.SettingActivity;
import com.bratelor.fyp.Activity.TagsManagerActivity;
import com.bratelor.fyp.Adapter.CustomListAdapter;
import com.bratelor.fyp.Adapter.ListItem;
import com.bratelor.fyp.Adapter.Renaming;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.ConvertDialogFragment;
import com.bratelor.fyp.DialogFragment.DeleteDialogFragment;
import com.bratelor.fyp.DialogFragment.RenameDialogFragment;
import com.bratelor.fyp.Handler.DataBaseHandler;
import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renaming is met by the two overridden callbacks, renameTriggered and showRenameDialog; the
 * fragment passes itself to RenameDialogFragment so the dialog can call back here.
 */
public class BrowserFragment extends Fragment implements View.OnClickListener, Renaming {

    /**
     * Static, so the static deleteSelectedRecordings and checkedRecording can reach the list and
     * adapter without an instance; initialiseViews replaces it each time a view is created.
     */
    public static ListView listView;
    /**
     * Non-null while the contextual bar is shown; triggerActionMode starts a new one only when
     * this is null, and onDestroyActionMode and deleteSelectedRecordings reset it.
     */
    public static ActionMode actionMode;
    public static CustomListAdapter customListAdapter;
    /**
     * The "AudCastService" preferences, loaded in onResume and again in getRecordings; they hold
     * "ViewType", the "TagSet" tags and the scroll position written by saveListViewState.
     */
    public static SharedPreferences sharedPreferences;
    public List<ListItem> listItems;
    public Chronometer chronometer, chronometerRemainingTime;
    public MediaPlayerHandler mediaPlayerHandler;
    public SeekBar seekBar;
    public ImageButton imageButtonPlay, imageButtonStop;
    public ImageButton imageButtonNext, imageButtonPrevious;
    public ImageButton imageButtonForward, imageButtonRewind;
    public ImageView imageViewExpandableToggle;
    public View rootView;
    public Activity activity;
    public ShareActionProvider shareActionProvider;
    public DataBaseHandler dataBaseHandler;
    Resampler resampler;
    /**
     * When true, the next renameTriggered call goes to renameTag instead of renameRecording. The
     * flag is cleared once renameTag takes a name, and by the Rename item.
     */
    boolean tagRename = false;
    /**
     * Filters the list in the Tags view; when empty, getRecordings falls through to all recordings
     * even in that view.
     */
    public String tag = "";

    /**
     * Search text stored on every query change; when non-empty it narrows getRecordings.
     */
    public String query = "";
    public boolean listViewStateRestored = false;

    @Override
    public void onClick(View v) {

        // All six transport buttons registered in initialiseViews share this listener and are told
        // apart by view ID.
        switch (v.getId()) {

            case R.id.imageButtonPlay: {

                this.playButtonClicked();
                break;
            }
            case R.id.imageButtonPrevious: {

                // Previous and Next may load a file, which can throw IOException; the failure is
                // only logged and the click ends there.
                try {

                    this.previousButtonClicked();

                } catch (IOException e) {

                    this.logHelper("Error in previousClicked :" + e.getMessage());
                }
                break;
            }
            case R.id.imageButtonRewind: {

                this.rewindButtonClicked();
                break;
            }
            case R.id.imageButtonStop: {

                stopButtonClicked();
                break;
            }
            case R.id.imageButtonForward: {

                this.forwardButtonClicked();
                break;
            }
            case R.id.imageButtonNext: {

                try {

                    this.nextButtonClicked();

                } catch (IOException e) {

                    this.logHelper("Error in nextClicked :" + e.getMessage());
                }
                break;
            }
        }
    }

    private void stopButtonClicked() {

        stopMediaPlayer();
    }

    /**
     * Stops playback, seek bar updates and both chronometers, then resets the play button. On a
     * NullPointerException the handler is bound to this fragment's views again and the whole
     * sequence runs again from the start.
     */
    private void stopMediaPlayer() {

        try {

            mediaPlayerHandler.stopMediaPlayer();
            mediaPlayerHandler.stopSeekBar();
            mediaPlayerHandler.stopChronometers();
            mediaPlayerHandler.resetPlayButton();

        } catch (NullPointerException ex) {

            mediaPlayerHandler.setViewsAndValues(seekBar, imageButtonPlay, chronometer, chronometerRemainingTime);
            stopMediaPlayer();
        }
    }

    /**
     * Scans the rows now shown, which a search may have narrowed, for the selected recording's ID,
     * then moves one row up. While playing, that row plays at once; otherwise it is only selected
     * and its file loaded. Nothing changes at row 0, when nothing is selected (-1), or when the
     * selected ID is not among the shown rows.
     */
    public void previousButtonClicked() throws IOException {

        if (AudCastApplication.selectedRecording != -1) {

            for (int i = 0; i < listView.getCount(); i++) {

                ListItem listItem = ((ListItem) listView.getItemAtPosition(i));
                // Stays -1 for a null row, which can never match here because the selection was
                // checked not to be -1.
                int selectedRecording_ID = -1;

                if (listItem != null) {

                    selectedRecording_ID = listItem.getRecording().getID();
                }

                if (selectedRecording_ID == AudCastApplication.selectedRecording) {

                    if (i != 0) {

                        if (AudCastService.mediaPlayer.isPlaying()) {

                            playRecordingItem((ListItem) listView.getItemAtPosition(i - 1));

                        } else {

                            selectListViewItem((ListItem) listView.getItemAtPosition(i - 1));
                            mediaPlayerHandler.loadFile(new File(((ListItem) listView.getItemAtPosition(i - 1)).getRecording().getFilePath()));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Mirrors previousButtonClicked, moving one row down. For example, with 5 rows and the
     * selection at index 4, i equals getCount() - 1, so the loop just breaks.
     */
    public void nextButtonClicked() throws IOException {

        if (AudCastApplication.selectedRecording != -1) {

            for (int i = 0; i < listView.getCount(); i++) {

                ListItem item = (ListItem) listView.getItemAtPosition(i);
                int ID = -1;

                if (item != null) {

                    ID = item.getRecording().getID();
                }
                if (ID == AudCastApplication.selectedRecording) {

                    if (i != listView.getCount() - 1) {

                        if (AudCastService.mediaPlayer.isPlaying()) {

                            playRecordingItem((ListItem) listView.getItemAtPosition(i + 1));

                        } else {

                            this.selectListViewItem((ListItem) listView.getItemAtPosition(i + 1));
                            mediaPlayerHandler.loadFile(new File(((ListItem) listView.getItemAtPosition(i + 1)).getRecording().getFilePath()));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * With nothing selected, plays and selects the first row, which is the last record the
     * database returned because getListViewItems reverses the order; an empty list does nothing.
     * Otherwise playFile is called with no file, and the handler decides what it acts on.
     */
    public void playButtonClicked() {

        // Binds the handler to this fragment's seek bar, play button and chronometers before any
        // playback call, as playRecordingItem also does.
        mediaPlayerHandler.setViews(seekBar, imageButtonPlay, chronometer, chronometerRemainingTime);

        if (AudCastApplication.selectedRecording == -1) {

            if (listView.getCount() > 0) {

                ListItem listItem = (ListItem) listView.getItemAtPosition(0);

                mediaPlayerHandler.playFile(new File(listItem.getRecording().getFilePath()), true);
                selectListViewItem(listItem);
            }

        } else {

            mediaPlayerHandler.playFile();
        }
    }

    public void rewindButtonClicked() {
        Log.e("Rewind", "Clicked!!");

        // Skipped while the service's player is Stopped. startSeeking gets the duration and the
        // new position so the seek bar follows the jump.
        if (AudCastService.stateMediaPlayer != AudCastService.State.Stopped) {

            int maximumSeekBarPosition = AudCastService.mediaPlayer.getDuration();
            // A fixed step of 1024 ms, stopping at the start: at 500 ms the seek goes to 0.
            int seekTimeDifference = 1024;

            int position = Math.max(0, AudCastService.mediaPlayer.getCurrentPosition() - seekTimeDifference);
            AudCastService.mediaPlayer.seekTo(position);
            mediaPlayerHandler.startSeeking(maximumSeekBarPosition, position);
        }
    }

    /**
     * Moves 1024 ms past the current position, for example from 3000 to 4024 ms, and passes the
     * duration and new position to startSeeking; nothing happens while Stopped.
     */
    public void forwardButtonClicked() {
        if (AudCastService.stateMediaPlayer != AudCastService.State.Stopped) {

            int maximumSeekBarPosition = AudCastService.mediaPlayer.getDuration();
            int seekTimeDifference = 1024;

            int position = AudCastService.mediaPlayer.getCurrentPosition() + seekTimeDifference;
            AudCastService.mediaPlayer.seekTo(position);
            mediaPlayerHandler.startSeeking(maximumSeekBarPosition, position);
        }
    }

    /**
     * Clears any action mode left from an earlier view, looks up and binds the views, loads the
     * rows, and restores the scroll state when the fragment is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.logHelper("onCreate Called");
        View rootView = inflater.inflate(R.layout.fragment_browser, container, false);

        actionMode = null;
        this.activity = getActivity();
        this.rootView = rootView;

        this.initialiseViews(rootView);

        // populateListView reloads only while this flag is up, so raising it makes sure a new view
        // always gets its rows.
        DataBaseHandler.setDataSetChanged(true);
        populateListView();

        if (savedInstanceState != null) {

            // Restored after the adapter is set so the saved position applies to the loaded rows;
            // the key matches the one written in onSaveInstanceState.
            listView.onRestoreInstanceState(savedInstanceState.getParcelable("listView"));
        }

        return rootView;
    }

    /**
     * Looks up every view in the layout, makes this fragment the click listener for the six
     * transport buttons, and binds the MediaPlayerHandler from getInstance to the seek bar, play
     * button and both chronometers.
     */
    private void initialiseViews(View rootView) {

        listView = (ListView) rootView.findViewById(R.id.listViewRecordings);
        TextView textViewEmpty = (TextView) rootView.findViewById(R.id.list_empty);
        // ListView shows this text instead of the list whenever the adapter has no items, for
        // example when a search matches nothing.
        listView.setEmptyView(textViewEmpty);

        seekBar = (SeekBar) rootView.findViewById(R.id.seekBarPlayback);

        chronometerRemainingTime = (Chronometer) rootView.findViewById(R.id.chronometerRemainingTime);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometerPlay);

        imageButtonPlay = (ImageButton) rootView.findViewById(R.id.imageButtonPlay);
        imageButtonPlay.setOnClickListener(this);

        imageButtonStop = (ImageButton) rootView.findViewById(R.id.imageButtonStop);
        imageButtonStop.setOnClickListener(this);

        imageButtonNext = (ImageButton) rootView.findViewById(R.id.imageButtonNext);
        imageButtonNext.setOnClickListener(this);

        imageButtonPrevious = (ImageButton) rootView.findViewById(R.id.imageButtonPrevious);
        imageButtonPrevious.setOnClickListener(this);

        imageButtonForward = (ImageButton) rootView.findViewById(R.id.imageButtonForward);
        imageButtonForward.setOnClickListener(this);

        imageButtonRewind = (ImageButton) rootView.findViewById(R.id.imageButtonRewind);
        imageButtonRewind.setOnClickListener(this);

        imageViewExpandableToggle = (ImageView) rootView.findViewById(R.id.imageViewToggle);

        this.mediaPlayerHandler = MediaPlayerHandler.getInstance();
        mediaPlayerHandler.setViewsAndValues(seekBar, imageButtonPlay, chronometer, chronometerRemainingTime);

        dataBaseHandler = DataBaseHandler.getInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "listView", the key onCreateView reads back.
        outState.putParcelable("listView", listView.onSaveInstanceState());
    }

    /**
     * Sets up the search action. Each text change stores the query, rebuilds the rows through
     * getListViewItems and sets a new adapter, so filtering happens in the database query rather
     * than in the adapter. An exception while styling or wiring the search view is only printed,
     * and if it comes before the listener is set, typing does not filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getMenuInflater().inflate(R.menu.browser_fragment_menu, menu);

        try {

            SearchView searchView = (SearchView) menu.findItem(R.id.action_search_recordings).getActionView();
            searchView.setQueryHint("Search Recordings");

            searchView.findViewById((android.support.v7.appcompat.R.id.search_plate)).
                    setBackgroundResource(R.drawable.audcast_textfield_activated_holo_light);

            ImageView closeButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
            closeButton.setBackgroundResource(R.drawable.button_style);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Returning false leaves submit to the SearchView's default handling; the
                    // change callback has already filtered the list.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    Log.e("QueryChange", s);
                    query = s;
                    List<ListItem> searchItems = getListViewItems();
                    // The item click listeners belong to the ListView and stay in place; they read
                    // the static customListAdapter, which is replaced here too.
                    customListAdapter = new CustomListAdapter(getActivity(), searchItems);
                    listView.setAdapter(customListAdapter);
                    return true;
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Handles the settings and tag manager items, yet returns the superclass result for every
     * item, these two included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_settings:

                this.startSettingsActivity();
                break;

            case R.id.action_tag_manager:

                this.showTagsManagerActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showTagsManagerActivity() {

        Intent showTagsManagerActivityIntent = new Intent(getActivity(), TagsManagerActivity.class);
        startActivity(showTagsManagerActivityIntent);
    }

    /**
     * Binds the handler again, loads the preferences, and installs a scroll listener that saves
     * the position whenever scrolling stops. It then matches the player views to the service's
     * state: views are resumed unless Stopped, seek tracking restarts when Playing, and the seek
     * bar goes to 0 when Stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.mediaPlayerHandler = MediaPlayerHandler.getInstance();
        mediaPlayerHandler.setViewsAndValues(seekBar, imageButtonPlay, chronometer, chronometerRemainingTime);

        // Loaded before the scroll listener is installed, because saveListViewState writes through
        // this static field.
        sharedPreferences = this.getActivity().getSharedPreferences("AudCastService", Context.MODE_PRIVATE);

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    logHelper("Scroll Stopped");
                    saveListViewState();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        this.listViewStateRestored = true;

        if (AudCastService.stateMediaPlayer != AudCastService.State.Stopped) {

            mediaPlayerHandler.resumeViews(chronometerRemainingTime, chronometer, imageButtonPlay);
        }

        if (AudCastService.stateMediaPlayer == AudCastService.State.Playing) {

            mediaPlayerHandler.startSeeking(AudCastService.mediaPlayer.getDuration(), AudCastService.mediaPlayer.getCurrentPosition());
            this.logHelper("Here in the Resume Function...");
        }

        if (AudCastService.stateMediaPlayer == AudCastService.State.Stopped) {

            seekBar.setProgress(0);
        }
    }

    /**
     * Saves the scroll position and stops the handler's timer; onResume calls startSeeking again
     * only while Playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.logHelper("OnPause");
        this.saveListViewState();
        mediaPlayerHandler.stopTimer();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer may not exist, for example if nothing has been played, hence the null check.
        if (this.mediaPlayerHandler.timer != null) {

            this.mediaPlayerHandler.timer.cancel();
        }
    }

    private void startSettingsActivity() {

        Intent settingsIntent = new Intent(MainActivity.activity, SettingActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * Stores the first visible row's index under "X" and that row's top offset in pixels under
     * "Y"; for example, row 12 scrolled 40 px up gives X=12 and Y=-40. The offset stays 0 when the
     * list has no child view, and any exception is only printed.
     */
    private void saveListViewState() {

        try {
            // get index of the first visible item
            int idx = BrowserFragment.listView.getFirstVisiblePosition();

            // get view of the first visible item
            View vfirst = BrowserFragment.listView.getChildAt(0);

            int pos = 0;
            if (vfirst != null)
                pos = vfirst.getTop(); // get top position of the first visible
            // item

            // Store the scroll position.
            android.content.SharedPreferences.Editor editor = BrowserFragment.sharedPreferences.edit();
            editor.putInt("X", idx);
            editor.putInt("Y", pos);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows and replaces the adapter only while DataBaseHandler reports changed data,
     * then lowers the flag so later calls do nothing until the next change.
     */
    public void populateListView() {

        // In the Tags view the list may have no view yet; the flag then stays up for onCreateView.
        if (DataBaseHandler.getDataSetChanged() && listView != null) {

            this.logHelper("Here in populateListView");
            listItems = getListViewItems();

            setListViewAdapter(listItems);
            DataBaseHandler.setDataSetChanged(false);
        }
    }

    /**
     * Sets a new adapter over the given rows and installs the handlers: a tap plays the tapped
     * recording, and a long press toggles its checked state.
     */
    public void setListViewAdapter(final List<ListItem> listItems) {

        customListAdapter = new CustomListAdapter(MainActivity.activity, listItems);

        BrowserFragment.listView.setAdapter(customListAdapter);
        BrowserFragment.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                logHelper("Item Click");
                playRecordingItem((ListItem) listView.getItemAtPosition(position));
            }
        });

        BrowserFragment.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

                ListItem listItem = (ListItem) listView.getItemAtPosition(position);

                int ID = listItem.getRecording().getID();

                // toggle the checked state of the long-clicked recording
                AudCastService.checkedItemsIDs.append(ID, !(AudCastService.checkedItemsIDs.get(ID)));
                // Redraws the rows to show the new check state; returning true consumes the long
                // press so no tap follows it.
                customListAdapter.notifyDataSetChanged();

                return true;
            }
        });
    }

    /**
     * Turns getRecordings into rows, keeping only records whose file exists and deleting the other
     * records from the database as it goes, then reverses the order. For example, records A, B and
     * C with B's file gone give rows C and A, and B's record is removed.
     */
    public ArrayList<ListItem> getListViewItems() {

        ArrayList<ListItem> listViewItems = new ArrayList<ListItem>();
        List<RecordingRecord> recordings = getRecordings();

        for (RecordingRecord recording : recordings) {

            //Check if File Exists and add the Item to List or delete Entry
            if (recording.exists()) {

                Log.e("getListViewItems", recording.getFileName());
                listViewItems.add(new ListItem(recording));

            } else {

                Log.e("getListViewItems", "Delete being Called from here!!!");
                AudCastService.dataBaseHandler.deleteRecording(recording);
            }
        }

        ArrayList<ListItem> listViewItemsInverse = new ArrayList<>();

        //Invert the Array
        for (int i = listViewItems.size() - 1; i >= 0; i--) {

            listViewItemsInverse.add(listViewItems.get(i));
        }

        return listViewItemsInverse;
    }

    /**
     * Walks the checked map from its last entry down and, for each entry whose value is true,
     * removes the row, the file and the database record. Entries set to false are skipped.
     * Afterwards every check is removed and the action mode is finished.
     */
    private static void deleteSelectedRecordings(ActionMode mode) {

        for (int i = AudCastService.checkedItemsIDs.size() - 1; i >= 0; i--) {

            if (AudCastService.checkedItemsIDs.valueAt(i) == true) {

                ListItem listItem = customListAdapter.getItemFromID(AudCastService.checkedItemsIDs.keyAt(i));
                // checkedRecording falls back to the database, so a checked recording hidden by
                // the current search still gets its file and record deleted.
                RecordingRecord recording = checkedRecording(AudCastService.checkedItemsIDs.keyAt(i));
                customListAdapter.remove(listItem);

                // delete the file
                File file = new File(recording.getFilePath());
                // The result of delete is not read; the record below is removed either way.
                file.delete();
                AudCastService.dataBaseHandler.deleteRecording(recording);
            }
        }

        customListAdapter.removeAllChecks();
        BrowserFragment.actionMode = null;
        mode.finish();
    }

    /**
     * playFile gets false when the item is already the selected one; otherwise it gets true and
     * the item becomes the selection. selectListViewItem runs after playFile and reads the
     * player's duration for the remaining-time chronometer.
     */
    public void playRecordingItem(ListItem listItem) {

        this.mediaPlayerHandler.setViews(seekBar, imageButtonPlay, chronometer, chronometerRemainingTime);

        if (AudCastApplication.selectedRecording == listItem.getRecording().getID()) {

            mediaPlayerHandler.playFile(new File(listItem.getRecording().getFilePath()), false);

        } else {

            mediaPlayerHandler.playFile(new File(listItem.getRecording().getFilePath()), true);
            selectListViewItem(listItem);
        }
    }

    private void selectListViewItem(ListItem listItem) {

        this.logHelper("ListItem Clicked!");

        // Stored app-wide so play, previous and next all work from the same selection.
        AudCastApplication.selectedRecording = listItem.getRecording().getID();

        //Save Listview Position
        Parcelable savedState = BrowserFragment.listView.onSaveInstanceState();
        //Refresh Listview
        customListAdapter.notifyDataSetChanged();
        // Restore previous state (including selected item index and scroll position)
        BrowserFragment.listView.onRestoreInstanceState(savedState);

        // The base is set to now minus the duration, for example 10000 ms earlier for a 10 s file,
        // so the chronometer starts by showing the full length.
        this.chronometerRemainingTime.setBase(SystemClock.elapsedRealtime() - AudCastService.mediaPlayer.getDuration());
    }

    /**
     * Searches all stored recordings for the selected ID and returns its path, or an empty string
     * when nothing matches, including when nothing is selected (-1).
     */
    private String getPathOfClickedRecording_ListView() {
        List<RecordingRecord> records = AudCastService.dataBaseHandler.getAllRecordings();

        String pathFound = "";

        for (RecordingRecord record : records) {

            if (record.getID() == AudCastApplication.selectedRecording) {

                pathFound = record.getFilePath();
                break;
            }
        }

        return pathFound;
    }

    /**
     * Brings the contextual bar in line with the checked rows: starts it on the first check,
     * finishes it when none are checked, and otherwise updates which items show, the share intent
     * and the title. It reads the checked map each time it runs and does not watch it, so the bar
     * changes only when this method is called.
     */
    public void triggerActionMode() {

        if (BrowserFragment.customListAdapter.getCheckedCount() > 0) {

            if (actionMode == null) {

                actionMode = MainActivity.activity.startActionMode(new ActionMode.Callback() {

                    // Shares only the first checked record it finds; the block after the start
                    // replaces this intent with one that covers every checked record.
                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        try {

                            mode.getMenuInflater().inflate(R.menu.browser_menu, menu);
                            MenuItem menuItem = menu.findItem(R.id.menu_share);
                            shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);

                            List<RecordingRecord> records = getRecordings();
                            Uri uri = null;

                            for (RecordingRecord record : records) {

                                // get with a default of false treats IDs missing from the map as
                                // unchecked.
                                if (AudCastService.checkedItemsIDs.get(record.getID(), false)) {

                                    uri = Uri.fromFile(new File(record.getFilePath()));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    break;
                                }
                            }

                            shareIntent.setType("audio/wav");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                                shareActionProvider.setShareIntent(shareIntent);
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Returning false means the menu is left unchanged here; item visibility
                        // is set by triggerActionMode after the start.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_delete: {

                                try {

                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    // Deletion is left to DeleteDialogFragment, which is given the
                                    // action mode.
                                    DeleteDialogFragment deleteDialogFragment = new DeleteDialogFragment(mode);
                                    deleteDialogFragment.show(fm, "delete_dialog");

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                                break;
                            }
                            case R.id.menu_rename: {

                                // Rename acts only on the entry at index 0, and only if its value
                                // is true. The rename item is visible only when exactly one item
                                // is checked. A cancelled Change tag may have left tagRename up.
                                tagRename = false;
                                if (AudCastService.checkedItemsIDs.valueAt(0)) {

                                    RecordingRecord recording = checkedRecording(AudCastService.checkedItemsIDs.keyAt(0));
                                    // Strips the extension from the stored name before showing it,
                                    // for example "talk.wav" becomes "talk"; renameRecording adds
                                    // the extension back.
                                    String currentName = recording.getFileName().replace(suffixOf(recording), "");
                                    showRenameDialog(currentName);
                                }
                                break;
                            }
                            case R.id.menu_selectAll: {

                                // Checks every recording getRecordings returns, so while a search
                                // is active only matching recordings are added; refresh runs once
                                // per recording.
                                List<RecordingRecord> recordings = getRecordings();

                                for (RecordingRecord recording : recordings) {

                                    AudCastService.checkedItemsIDs.put(recording.getID(), true);
                                    customListAdapter.refresh();
                                }
                                break;
                            }
                            case R.id.menu_convert: {

                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // Conversion is left to ConvertDialogFragment, which is given the
                                // action mode.
                                ConvertDialogFragment convertDialogFragment = new ConvertDialogFragment(mode);
                                convertDialogFragment.show(fm, "convert_dialog");
                                break;
                            }
                            case R.id.menu_change_tag: {

                                // Reuses the rename dialog with empty text; the flag makes
                                // renameTriggered apply the entered name as a tag to the checked
                                // recordings.
                                tagRename = true;
                                showRenameDialog("");
                                break;
                            }
                        }

                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {

                        // Whether the user closes the bar or finish() is called, the field is
                        // cleared and all checks are removed, so the next triggerActionMode with
                        // checks starts a new mode.
                        actionMode = null;
                        customListAdapter.removeAllChecks();
                        customListAdapter.notifyDataSetChanged();
                    }
                });

            }

        } else {

            if (actionMode != null) {

                actionMode.finish();
            }
        }

        // For a live action mode, Select all hides once every recording from getRecordings is
        // checked, and Rename shows only when exactly one row is checked.
        if (actionMode != null && customListAdapter.getCheckedCount() > 0) {

            Menu menu = actionMode.getMenu();
            MenuItem menuItem = menu.findItem(R.id.menu_selectAll);

            if (menuItem != null) {

                // For example, with 3 recordings listed and 3 checked, Select all is hidden; with
                // 2 of 3 checked it shows.
                if (customListAdapter.getCheckedCount() == getRecordings().size()) {

                    menuItem.setVisible(false);

                } else {

                    menuItem.setVisible(true);
                }
            }

            menuItem = menu.findItem(R.id.menu_rename);

            if (menuItem != null) {

                if (customListAdapter.getCheckedCount() == 1) {

                    menuItem.setVisible(true);

                } else {

                    menuItem.setVisible(false);
                }

            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            ArrayList<Uri> uris = new ArrayList<>();

            // URIs follow getRecordings order and filtering, so a checked recording hidden by the
            // search is not included.
            List<RecordingRecord> records = getRecordings();

            for (RecordingRecord record : records) {

                if (AudCastService.checkedItemsIDs.get(record.getID(), false)) {

                    uris.add(Uri.fromFile(new File(record.getFilePath())));
                }
            }

            // One Uri is sent with ACTION_SEND. Otherwise the Uri list goes out with
            // ACTION_SEND_MULTIPLE. Both use the "audio/wav" type.
            if (uris.size() == 1) {

                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));

            } else {

                shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            }

            shareIntent.setType("audio/wav");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                shareActionProvider.setShareIntent(shareIntent);
            }

            actionMode.setTitle(String.valueOf(AudCastService.checkedItemsIDs.size()) + " selected");
        }
    }

    public void logHelper(String message) {

        Log.e("BrowserFragment", message);
    }

    /**
     * Returns the player views to idle: seek bar at 0, the elapsed chronometer stopped at zero,
     * remaining time at zero, and the play icon shown.
     */
    public void refreshMediaPlayer() {

        this.seekBar.setProgress(0);
        this.chronometer.setBase(SystemClock.elapsedRealtime());
        this.chronometer.stop();
        this.chronometerRemainingTime.setBase(SystemClock.elapsedRealtime());
        this.imageButtonPlay.setImageResource(R.drawable.play_button);
    }

    private void toastHelper(String message) {

        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only stores the tag; the shown rows change at the next getListViewItems call.
     */
    public void setTag(String tag) {

        this.tag = tag;
    }

    /**
     * In the Tags view it uses the tag with the query when both are set, or the tag alone when
     * only the tag is set. In any other view it uses the query search when one is set. Every other
     * case, including the Tags view with no tag, returns all recordings. If the service's database
     * handler is not set yet, the service is started.
     */
    public List<RecordingRecord> getRecordings() {

        BrowserFragment.sharedPreferences = MainActivity.activity.getSharedPreferences("AudCastService", Context.MODE_PRIVATE);

        if (AudCastService.dataBaseHandler == null) {

            Intent audCastServiceIntent = new Intent(getActivity(), AudCastService.class);
            getActivity().startService(audCastServiceIntent);
        }

        // The service is created later, so its handler may still be null: the same one is read here.
        this.dataBaseHandler = DataBaseHandler.getInstance();

        // "ViewType" counts as "All Recordings" when it is unset.
        if (sharedPreferences.getString("ViewType", "All Recordings").equals("Tags")) {

            Log.e("GetRecordings", "Tags");

            if (!this.tag.equals("") && !query.equals("")) {

                return this.dataBaseHandler.getAllRecordings(query, tag);

            } else if (!this.tag.equals("") && query.equals("")) {

                return this.dataBaseHandler.getAllRecordings(tag);
            }

        } else {

            Log.e("GetRecordings", "Tags");

            // Outside the Tags view the second tab is relabelled "Player" on every call.
            MainActivity.mainActivity.getSupportActionBar().getTabAt(1).setText("Player");

            if (!query.equals("")) {

                return DataBaseHandler.getInstance().getAllRecordingsFromQuery(query);
            }
        }

        this.dataBaseHandler = DataBaseHandler.getInstance();
        return this.dataBaseHandler.getAllRecordings();
    }

    /**
     * Returns whether the tag change or the rename was applied.
     */
    @Override
    public boolean renameTriggered(String oldFileName, String newFileName, RenameDialogFragment dialogFragment) {

        if (tagRename) {

            // Cleared only when the tag is changed, so a refused name is retried as a tag.
            tagRename = !renameTag(oldFileName, newFileName, dialogFragment);
            return !tagRename;
        }

        return renameRecording(oldFileName, newFileName, dialogFragment);
    }

    /**
     * Trims the name, and refuses with false a name that is empty or already among the stored
     * tags. Otherwise each recording keyed in the checked map gets the tag and is saved, the map
     * is cleared, and the action mode is finished.
     */
    private boolean renameTag(String oldTag, String newTag, RenameDialogFragment dialogFragment) {

        boolean actionTaken = false;
        newTag = newTag.trim();

        if (!newTag.isEmpty()) {

            List<String> tags = AudCastService.dataBaseHandler.getAllTags();

            // For example, with the tags "work" and "home" stored, " work " trims to "work" and is
            // refused.
            if (!tags.contains(newTag)) {

                //Update the recording with the new tag
                List<RecordingRecord> recordings = new ArrayList<>();

                for (int i = 0; i < AudCastService.checkedItemsIDs.size(); i++) {

                    recordings.add(checkedRecording(AudCastService.checkedItemsIDs.keyAt(i)));
                    recordings.get(i).setTag(newTag);
                    dataBaseHandler.updateRecording(recordings.get(i));
                }

                AudCastService.checkedItemsIDs.clear();
                actionMode.finish();
                customListAdapter.notifyDataSetChanged();

                android.content.SharedPreferences sharedPreferences = AudCastService.sharedPreferences;
                Set<String> tagSet = new HashSet<>();
                // The tag is also added to the "TagSet" string set in the service's preferences,
                // but only if it is not already there.
                // copy, since the set returned by SharedPreferences must not be modified
                tagSet = new HashSet<>(sharedPreferences.getStringSet("TagSet", tagSet));

                if (!tagSet.contains(newTag)) {

                    tagSet.add(newTag);
                    // commit writes synchronously, so the set is stored before the method returns.
                    sharedPreferences.edit().putStringSet("TagSet", tagSet).commit();
                }

                actionTaken = true;
            }
        }

        return actionTaken;
    }

    /**
     * The duplicate check compares the trimmed name plus the recording's extension (".mp3" once
     * converted, else ".wav") with stored file names exactly, including case. A match shows a
     * toast and returns false. The file is moved along with the name.
     */
    private boolean renameRecording(String oldFileName, String newFileName, RenameDialogFragment dialogFragment) {

        boolean actionTaken = false;
        newFileName = newFileName.trim();

        if (!newFileName.isEmpty()) {

            List<RecordingRecord> recordingRecords = AudCastService.dataBaseHandler.getAllRecordings();
            List<String> recordings = new ArrayList<>();

            for (RecordingRecord recordingRecord : recordingRecords) {

                recordings.add(recordingRecord.getFileName());
            }

            // The extension comes from this recording, so a converted file keeps its own extension
            // under the new name.
            RecordingRecord recording = checkedRecording(AudCastService.checkedItemsIDs.keyAt(0));
            String suffix = suffixOf(recording);

            // For example, renaming an unconverted recording to "talk " checks "talk.wav" against
            // the stored names.
            if (recordings.contains(newFileName + suffix)) {

                Toast.makeText(getActivity(), "File already exists...", Toast.LENGTH_SHORT).show();

            } else {

                //Renaming Files now...

                if (AudCastService.checkedItemsIDs.valueAt(0)) {

                    File file = new File(recording.getFilePath());
                    File renamed = new File(file.getParent(), newFileName + suffix);
                    // The result of renameTo is not read; the record takes the new name and path
                    // either way.
                    file.renameTo(renamed);
                    recording.setFileName(renamed.getName());
                    recording.setFilePath(renamed.getAbsolutePath());
                    dataBaseHandler.updateRecording(recording);
                    AudCastService.checkedItemsIDs.clear();
                    actionMode.finish();
                }

                // Also true when the first entry's value is false and nothing was renamed, so the
                // caller sees success.
                actionTaken = true;
            }
        }

        return actionTaken;
    }

    /**
     * The checked recording with that ID: its row's record, or the stored one when a search hides
     * the row.
     */
    public static RecordingRecord checkedRecording(int id) {
        ListItem listItem = customListAdapter.getItemFromID(id);
        return listItem != null ? listItem.getRecording() : DataBaseHandler.getInstance().getRecording(id);
    }

    /** The recording's own extension: ".mp3" once converted, else ".wav". */
    private static String suffixOf(RecordingRecord recording) {
        return recording.getMp3() == 1 ? AudCastApplication.recordingMp3Suffix : AudCastApplication.recordingSuffix;
    }

    /**
     * Opens the rename dialog with this fragment as its callback and the given text filled in; the
     * show tag is the new fragment's own getTag(), which is null until the fragment is added.
     */
    @Override
    public void showRenameDialog(String text) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        RenameDialogFragment renameDialogFragment = new RenameDialogFragment(this, text);
        renameDialogFragment.show(fragmentManager, renameDialogFragment.getTag());
    }
}
