package com.bratelor.fyp.DialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Activity.TagsManagerActivity;
import com.bratelor.fyp.Adapter.CustomListAdapterTags;
import com.bratelor.fyp.Adapter.ListTag;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class handles the pop up to add a new tag.
 */

public class AddNewTagDialogFragment extends DialogFragment implements View.OnClickListener {

    Button buttonAdd, buttonCancel;
    TextView textViewHeader;
    EditText editText;
    TagsManagerActivity tagsManagerActivity;

    /**
     * Used when the system recreates the dialog; onCreateView then takes the activity it shows on.
     */
    public AddNewTagDialogFragment() {
    }

    /**
     * Constructor for AddNewTagDialogFragment.
     *
     * @param tagsManagerActivity
     */
    public AddNewTagDialogFragment(TagsManagerActivity tagsManagerActivity) {
        // The list view of this activity receives the rebuilt adapter after a tag is added.
        this.tagsManagerActivity = tagsManagerActivity;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater:           The LayoutInflater object that can be used to inflate any views in
     *                            the fragment.
     * @param container:          This is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState: This fragment is being re-constructed from a previous saved state
     *                            as given here.
     * @return The view which is create from the given layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.dialog_fragment_rename, container, false); // layout from where to fetch the text views and edit text

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (savedInstanceState != null)
            tagsManagerActivity = (TagsManagerActivity) getActivity();
        textViewHeader = (TextView) rootView.findViewById(R.id.textViewHeader); //text view where to set the add new tag to tag set.
        buttonAdd = (Button) rootView.findViewById(R.id.buttonOK);
        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        editText = (EditText) rootView.findViewById(R.id.editTextDialog);

        // The layout is shared with the rename dialog, so the button and header text are replaced
        // here.
        buttonAdd.setText("Add");
        textViewHeader.setText("Add New Tag");
        buttonAdd.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        return rootView;
    }

    /**
     * Add listener to the views present in this dialog layout.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonOK:
                addTag();
                break;
            case R.id.buttonCancel:
                dismiss();
                break;
        }
    }

    /**
     * Updates the tag set in shared preferences and adds the new tag to the list for display and dismisses the dialog.
     */
    private void addTag() {

        // An empty set is the default when no tag set is stored yet, so the first tag starts from
        // nothing.
        Set<String> tagSet = new HashSet<>();

        String newTag = editText.getText().toString().trim();

        // Copy the stored tag set, the returned instance must not be modified.
        tagSet = new HashSet<>(AudCastService.sharedPreferences.getStringSet(Keys.KEY_TAG_SET, tagSet));

        // HashSet.contains compares exact strings, so "Tag" and "tag" count as different tags. On
        // rejection the dialog stays open so the entry can be changed.
        if (tagSet.contains(newTag) || newTag.length() == 0) {

            Toast.makeText(getActivity(), "Not a Valid Tag... Please try another one...", Toast.LENGTH_SHORT).show();

        } else {
            tagSet.add(newTag); // Add new tag to the set..
            List<ListTag> listOfTagsAvailable = new ArrayList<>();

            //Add all the tags from the shared preferences to the list for display....
            for (int i = 0; i < tagSet.toArray().length; i++) {
                listOfTagsAvailable.add(new ListTag(tagSet.toArray()[i].toString()));
            }


            // commit() writes before the list is rebuilt and the dialog closes; the new copy is
            // stored, not the instance preferences returned.
            AudCastService.sharedPreferences.edit().putStringSet(Keys.KEY_TAG_SET, tagSet).commit(); // Save the tag set. after adding the new tag to it..

            // A new adapter replaces the old one, so the list view shows the whole updated set.
            CustomListAdapterTags tagsArrayAdapter = new CustomListAdapterTags(tagsManagerActivity, listOfTagsAvailable); // Tags adapter for updated list of tags
            tagsManagerActivity.listViewTags.setAdapter(tagsArrayAdapter);

            dismiss(); //Dismiss Dialog
        }

    }
}
