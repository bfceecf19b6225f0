/*
 * Manages the tag list kept in the shared preferences. onCreate wraps each stored tag in a ListTag
 * for CustomListAdapterTags built in manager mode; that adapter calls back selectTag for a row tap
 * and showDeleteDialog for its Delete button. The Add button opens AddNewTagDialogFragment, which
 * is handed this activity.
 */
package com.bratelor.fyp.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelor.fyp.Adapter.CustomListAdapterTags;
import com.bratelor.fyp.Adapter.ListTag;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.DialogFragment.AddNewTagDialogFragment;
import com.bratelor.fyp.DialogFragment.DeleteDialogFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Tags manager: lists the tags of the "TagSet" preference, adds and deletes them, and stores the
 * tag that new recordings get under "TagSelected".
 */
public class TagsManagerActivity extends FragmentActivity implements View.OnClickListener {

	public ListView listViewTags;
	public CustomListAdapterTags tagsArrayAdapter;
	TextView textViewTagSelected;
	Button buttonAddTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags_manager);
		setTitle("Tags Manager");

		listViewTags = (ListView) findViewById(R.id.listViewTags);
		textViewTagSelected = (TextView) findViewById(R.id.textViewTagSelected);
		buttonAddTag = (Button) findViewById(R.id.buttonAddTag);
		buttonAddTag.setOnClickListener(this);

		List<ListTag> listOfTags = new ArrayList<ListTag>();
		// With no stored set, the empty default gives an empty list. The order of the rows follows
		// the set's iteration order, which is not sorted.
		for (String tag : AudCastService.sharedPreferences.getStringSet(Keys.KEY_TAG_SET, new HashSet<String>())) {
			listOfTags.add(new ListTag(tag));
		}
		tagsArrayAdapter = new CustomListAdapterTags(this, listOfTags);
		listViewTags.setAdapter(tagsArrayAdapter);
		showTagSelected();
	}

	private void showTagSelected() {
		// "Recording" is shown when no tag has been chosen yet.
		textViewTagSelected.setText("Tag for new recordings: "
				+ AudCastService.sharedPreferences.getString(Keys.KEY_TAG_SELECTED, "Recording"));
	}

	/**
	 * Called from a row tap. commit writes the tag before the label is redrawn from the
	 * preferences.
	 */
	public void selectTag(String tag) {
		AudCastService.sharedPreferences.edit().putString(Keys.KEY_TAG_SELECTED, tag).commit();
		showTagSelected();
	}

	public void showDeleteDialog(String tag) {
		// The dialog gets both the tag and this activity.
		DeleteDialogFragment deleteDialogFragment = new DeleteDialogFragment(tag, this);
		deleteDialogFragment.setTitleMessage("Delete tag?");
		deleteDialogFragment.setTextMessage("\"" + tag + "\" will be removed from the tags.");
		deleteDialogFragment.show(getSupportFragmentManager(), "delete_dialog");
	}

	@Override
	public void onClick(View v) {
		// Only the Add button is registered with this listener.
		switch (v.getId()) {
		case R.id.buttonAddTag:
			AddNewTagDialogFragment addNewTagDialogFragment = new AddNewTagDialogFragment(this);
			addNewTagDialogFragment.show(getSupportFragmentManager(), "add_tag_dialog");
			break;
		}
	}
}
