/*
 * Confirms and performs deletion in one of three setups, chosen by constructor or setters: the
 * checked recordings of a multi-select action mode, a single recording with its list item, or a
 * tag removed from the TagSet string set in shared preferences. onCreateView picks the title and
 * lists the file names to be deleted. On OK, onClick first removes the tag, then deletes either
 * all checked recordings or the one record, each by its file, database row and adapter item.
 * Recording ID, tag, message and title survive recreation through onSaveInstanceState, while the
 * mode and list item are looked up again from BrowserFragment on OK.
 */
package com.bratelor.fyp.DialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.TagsManagerActivity;
import com.bratelor.fyp.Adapter.CustomListAdapterTags;
import com.bratelor.fyp.Adapter.ListItem;
import com.bratelor.fyp.Adapter.ListTag;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * Which of mode, listItem with recordingRecord, or tagName is set decides what OK deletes;
     * mode wins over listItem, and a tag is removed in addition to either.
     */
    private ActionMode mode;
    private ListItem listItem;
    private RecordingRecord recordingRecord;
    /**
     * Custom body and title from the setters; a null title is what makes onCreateView list the
     * checked recordings.
     */
    private String message;
    private String title;
    private String tagName;
    private TagsManagerActivity tagsManagerActivity;

    Button buttonDelete;
    Button buttonCancel;

    TextView textViewDeletion;
    TextView textViewTitle;

    ListView listViewSelectedRecordings;


    /**
     * Used when the system recreates the dialog; onCreateView takes back the recording or tag
     * from the saved state, and OK the list item or action mode.
     */
    public DeleteDialogFragment(){
    }
    public DeleteDialogFragment(ActionMode mode){
        this.mode = mode;
    }
    public DeleteDialogFragment(ListItem listItem,RecordingRecord recordingRecord){
        this.listItem = listItem;
        this.recordingRecord = recordingRecord;
    }

    public DeleteDialogFragment(String tagName, TagsManagerActivity tagsManagerActivity){
        this.tagName = tagName;
        this.tagsManagerActivity =tagsManagerActivity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.dialog_fragment_delete, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Restores what onSaveInstanceState wrote. KEY_ID is present only when a record existed,
        // and the record is then read again from the database by that ID; a missing string key
        // gives null, the same as never set. For a tag, the hosting activity is taken as the tags
        // activity.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey(Keys.KEY_ID))
                recordingRecord = AudCastService.dataBaseHandler.getRecording(savedInstanceState.getInt(Keys.KEY_ID));
            tagName = savedInstanceState.getString(Keys.KEY_TAG);
            if(tagName!=null)
                tagsManagerActivity = (TagsManagerActivity) getActivity();
            message = savedInstanceState.getString("Message");
            title = savedInstanceState.getString("Title");
        }


        buttonCancel = (Button) rootView.findViewById(R.id.buttonDeleteCancel);
        buttonCancel.setOnClickListener(this);

        buttonDelete = (Button) rootView.findViewById(R.id.buttonDeleteOK);
        buttonDelete.setOnClickListener(this);

        textViewDeletion = (TextView) rootView.findViewById(R.id.textViewDeletion);
        // The default is stored in the field, so it is also what gets saved on recreation.
        if(message==null)
            message = "These Recordings/Reminders can't be recovered once deleted.";
        textViewDeletion.setText(message);

        textViewTitle = (TextView) rootView.findViewById(R.id.textViewDeletionTitle);
        // A local keeps the title field null when no custom title was set, since that null selects
        // the checked-recordings listing below.
        String titleShown = title;
        if(titleShown==null)
            titleShown = "Delete?";
        textViewTitle.setText(titleShown);

        listViewSelectedRecordings = (ListView) rootView.findViewById(R.id.listViewSelectedRecordings);
        // A single record takes priority over any custom title and shows just its file name.
        if(recordingRecord!=null){
            List<String> listRecordings = new ArrayList<String>();
            listRecordings.add(recordingRecord.getFileName());
            if (textViewTitle != null) {
                textViewTitle.setText("Delete recording?");
            }
            if (listViewSelectedRecordings != null) {
                ArrayAdapter<String> arrayAdapterSelectedRecordings = new ArrayAdapter<String>(MainActivity.activity, android.R.layout.simple_list_item_1, android.R.id.text1, listRecordings);
                listViewSelectedRecordings.setAdapter(arrayAdapterSelectedRecordings);
            }
        }
        else if(title==null) {
            List<String> listRecordings = new ArrayList<String>();
            int counter = 0;
            // Lists every stored recording whose ID is checked; with two or more, the title gives
            // the count, as in "Delete 4 recordings?".
            List<RecordingRecord> tempList = AudCastService.dataBaseHandler.getAllRecordings();
            for (RecordingRecord recording : tempList) {
                if (AudCastService.checkedItemsIDs.get(recording.getID(), false)) {
                    listRecordings.add(recording.getFileName());
                    counter++;
                }
            }
            if (textViewTitle != null) {
                String messageTitle = "Delete recording?";
                if (counter > 1)
                    messageTitle = "Delete " + counter + " recordings?";
                textViewTitle.setText(messageTitle);
            }
            if (listViewSelectedRecordings != null) {
                ArrayAdapter<String> arrayAdapterSelectedRecordings = new ArrayAdapter<String>(MainActivity.activity, android.R.layout.simple_list_item_1, android.R.id.text1, listRecordings);
                listViewSelectedRecordings.setAdapter(arrayAdapterSelectedRecordings);
            }
        }

        return rootView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDeleteCancel:
                dismiss();
                break;
            case R.id.buttonDeleteOK:
                Set<String> tagsSet = new HashSet<String>();
                // A recreated dialog finds its row, or else the action mode, as the list has them
                // now.
                if(mode==null && listItem==null && tagName==null){
                    if(recordingRecord!=null)
                        listItem = BrowserFragment.customListAdapter.getItemFromID(recordingRecord.getID());
                    else
                        mode = BrowserFragment.actionMode;
                }

                if(tagName!=null) {
                    // copy, since the set returned by SharedPreferences must not be modified
                    tagsSet = new HashSet<String>(AudCastService.sharedPreferences.getStringSet("TagSet", tagsSet));
                    // The tag is removed and the set written back with commit, which writes
                    // synchronously, before the list is rebuilt.
                    tagsSet.remove(tagName);
                    AudCastService.sharedPreferences.edit().putStringSet("TagSet", tagsSet).commit();
                    // Rebuilds the adapter from the new set, so the tags appear in HashSet
                    // iteration order, not in any sorted order.
                    List<ListTag> tempListOfTags = new ArrayList<ListTag>();
                    for (int i = 0; i < tagsSet.toArray().length; i++) {
                        tempListOfTags.add(new ListTag(tagsSet.toArray()[i].toString()));
                    }
                    tagsManagerActivity.tagsArrayAdapter = new CustomListAdapterTags(getActivity(), tempListOfTags);
                    tagsManagerActivity.listViewTags.setAdapter(tagsManagerActivity.tagsArrayAdapter);
                }
                // With both null, as in a tag-only dialog, no recording is deleted.
                if(mode!=null)
                    deleteSelectedRecordings(mode);
                else if(listItem!=null)
                    deleteSelectedRecordings(recordingRecord);

                dismiss();
                break;
        }
    }
    /**
     * Walks the shared checked IDs backwards; for each checked one, it removes the adapter item
     * and deletes the file and database row. It then clears all checks and the static action mode
     * and finishes mode, which must be non-null.
     */
    public void deleteSelectedRecordings(ActionMode mode) {
        for (int i = AudCastService.checkedItemsIDs.size() - 1; i >= 0; i--) {
            if (AudCastService.checkedItemsIDs.valueAt(i)) {
                ListItem checkedItem = BrowserFragment.customListAdapter.getItemFromID(AudCastService.checkedItemsIDs.keyAt(i));
                RecordingRecord checkedRecording = BrowserFragment.checkedRecording(AudCastService.checkedItemsIDs.keyAt(i));
                BrowserFragment.customListAdapter.remove(checkedItem);
                File fileRecording = new File(checkedRecording.getFilePath());
                fileRecording.delete();
                AudCastService.dataBaseHandler.deleteRecording(checkedRecording);
            }
        }
        BrowserFragment.customListAdapter.removeAllChecks();
        BrowserFragment.actionMode = null;
        mode.finish();
    }
    /**
     * Removes one recording's file, row and list item. The adapter is refreshed after the IDs
     * below are reset to -1, since the removed row cannot stay marked as collapsing or expanding.
     */
    public void deleteSelectedRecordings(RecordingRecord recordingRecord) {
        new File(recordingRecord.getFilePath()).delete();
        AudCastService.dataBaseHandler.deleteRecording(recordingRecord);
        // Removes the listItem field, not an item looked up from the record, so listItem must be
        // the row of recordingRecord.
        BrowserFragment.customListAdapter.items.remove(listItem);
        AudCastService.collapsingID = -1;
        AudCastService.expandingID = -1;
        BrowserFragment.customListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ID is written only when there is a record; tag, message and title are written even
        // when null and restore as null. mode, listItem and the activity are not saved, and are
        // rebuilt in onCreateView and onClick.
        if(recordingRecord!=null)
            outState.putInt(Keys.KEY_ID, recordingRecord.getID());
        outState.putString(Keys.KEY_TAG, tagName);
        outState.putString("Message", message);
        outState.putString("Title", title);
    }

    /**
     * message and title must be set before onCreateView reads them; mode, listItem and
     * recordingRecord are read again when OK is clicked.
     */
    public void setMode(ActionMode mode){
        this.mode = mode;
    }
    public void setListItem(ListItem listItem){
        this.listItem = listItem;
    }
    public void setRecordingRecord(RecordingRecord recordingRecord){
        this.recordingRecord = recordingRecord;
    }
    public void setTextMessage(String message){
        this.message = message;
    }
    public void setTitleMessage(String title){
        this.title = title;
    }
}
