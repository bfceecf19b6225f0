/*
 * Shows one list row per distinct recording tag, with the number of recordings carrying it, read
 * through the database handler held by AudCastService, and lets the user rename a tag across all
 * its recordings. onCreateView builds the static tag list, fills it through refreshListTags and
 * hands that same list object to the adapter. renameTriggered, the Renaming callback, rewrites
 * each affected record, adds the new name to the "TagSet" preference, refills the list and
 * notifies the adapter. onResume shows a player bar only while the browser fragment's media player
 * is playing; tapping the bar calls MainActivity's changeTagFragment with the browser fragment's
 * current tag.
 */
package com.bratelor.fyp.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.SettingActivity;
import com.bratelor.fyp.Activity.TagsManagerActivity;
import com.bratelor.fyp.Adapter.CustomListAdapterTags;
import com.bratelor.fyp.Adapter.ListTag;
import com.bratelor.fyp.Adapter.Renaming;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.AboutDialogFragment;
import com.bratelor.fyp.DialogFragment.RenameDialogFragment;
import com.bratelor.fyp.Handler.DataBaseHandler;
import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagsFragment extends Fragment implements Renaming, View.OnClickListener {

    /**
     * Public and static, holding the adapter last built in onCreateView; it is given listTags, and
     * renameTriggered calls notifyDataSetChanged on it after refilling that list.
     */
    public static CustomListAdapterTags    customListAdapterTags;
    ListView                               listViewTags;
    TextView                               textViewEmpty;
    /**
     * Static because refreshListTags is static; it stays null until the first onCreateView, so
     * refreshListTags must not run before then.
     */
    static List<ListTag>                   listTags;
    TextView                               textViewPlayerInfo;
    public LinearLayout                    linearLayoutPlayer;
    public MediaPlayerHandler              mediaPlayerHandler;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_tags, container, false);
        listViewTags = (ListView) rootView.findViewById(R.id.listViewTags);
        // Created before refreshListTags runs, since that method clears and refills this list in
        // place rather than replacing it.
        listTags = new ArrayList<ListTag>();
        refreshListTags();
        initialiseViews(rootView);

        customListAdapterTags = new CustomListAdapterTags(this, listTags);
        listViewTags.setAdapter(customListAdapterTags);
        textViewEmpty = (TextView) rootView.findViewById(R.id.textViewEmpty);
        // With no tags in the database the ListView hides itself and shows textViewEmpty instead.
        listViewTags.setEmptyView(textViewEmpty);
        return rootView;
    }

    private void initialiseViews(View rootView) {
        textViewPlayerInfo = (TextView) rootView.findViewById(R.id.textViewPlayerInfo);
        textViewPlayerInfo.setOnClickListener(this);
        linearLayoutPlayer = (LinearLayout) rootView.findViewById(R.id.linearLayoutPlayer);
    }

    /**
     * Runs one getAllTags query plus one getTagCount query per tag. The empty tag is labelled
     * "Recording", but its count is still looked up with the empty string; for example, tags ""
     * and "Work" give the rows ("Recording", n) and ("Work", m).
     */
    public static void refreshListTags() {
        listTags.clear();
        for (String str : AudCastService.dataBaseHandler.getAllTags()) {
            listTags.add(new ListTag(str.equals("") ? "Recording" : str, AudCastService.dataBaseHandler.getTagCount(str)));
            Log.e("Tag Name", str);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // If getActivity() returns null, the NullPointerException is caught and logged, and
            // the menu is left without these items.
            getActivity().getMenuInflater().inflate(R.menu.menu, menu);
        } catch (NullPointerException e) {
            Log.e("TagsFrament", "Options Menu Not Found! - " + e.getMessage());
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startSettingsActivity();
                break;
            case R.id.action_tag_manager:
                showTagsManagerActivity();
                break;
            case R.id.action_about:
                showAboutDialog();
                break;
        }
        // The superclass result is returned for every item, including the three handled above.
        return super.onOptionsItemSelected(item);
    }

    private void showTagsManagerActivity() {
        startActivity(new Intent(getActivity(), TagsManagerActivity.class));
    }

    private void showAboutDialog() {
        AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
        aboutDialogFragment.show(getActivity().getSupportFragmentManager(), aboutDialogFragment.getTag());
    }

    private void startSettingsActivity() {
        // Uses MainActivity.activity as the Context, while the tag manager and about dialog use
        // getActivity().
        Intent intent = new Intent(MainActivity.activity, SettingActivity.class);
        startActivity(intent);
    }

    @Override public void onResume() {
        super.onResume();
        // Tab 1 is relabelled "Tags" on every resume.
        MainActivity.mainActivity.getSupportActionBar().getTabAt(1).setText("Tags");
        // Re-read on each resume so the bar matches the player's state when this tab returns; a
        // null handler hides the bar.
        mediaPlayerHandler = MainActivity.browserFragment.mediaPlayerHandler;
        if (mediaPlayerHandler != null) {
            if (!mediaPlayerHandler.getPlayer().isPlaying()) {
                linearLayoutPlayer.setVisibility(View.GONE);
            } else {
                linearLayoutPlayer.setVisibility(View.VISIBLE);
                // For a playing file "a.3gp", the text reads: Go to Player, a line break, then
                // (Playing "a.3gp").
                textViewPlayerInfo.setText("Go to Player\n(Playing \"" + mediaPlayerHandler.getFile().getName() + "\")");
            }
        } else {
            linearLayoutPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false and changes nothing when newTxt is empty; otherwise returns true after the
     * update.
     */
    @Override public boolean renameTriggered(String oldTxt, String newTxt, RenameDialogFragment renameDialogFragment) {
        boolean result = false;
        if (!newTxt.isEmpty()) {
            result = true;
            // Update All Recordings with New Tag
            // Iterate Through all Recordings in current Tag
            MainActivity.browserFragment.setTag(oldTxt);
            List<RecordingRecord> list = MainActivity.browserFragment.getRecordings();
            for (RecordingRecord recordingItem : list) {
                Log.e("RECORDING", recordingItem.getFileName());
                // Each record is given newTxt and written back by its ID; updateRecording also
                // raises DataBaseHandler's changed flag.
                recordingItem.setTag(newTxt);
                AudCastService.dataBaseHandler.updateRecording(recordingItem);
            }

            SharedPreferences sharedPreferences = AudCastService.sharedPreferences;
            Set<String> tagSet = new HashSet<String>();
            // copy, since the set returned by SharedPreferences must not be modified
            tagSet = new HashSet<String>(sharedPreferences.getStringSet("TagSet", tagSet));
            // newTxt joins "TagSet" only when it is new there. The list is rebuilt either way,
            // so a rename onto an existing tag shows the merged count.
            if (!tagSet.contains(newTxt)) {
                tagSet.add(newTxt);
                sharedPreferences.edit().putStringSet("TagSet", tagSet).commit();
            }
            // The list is rebuilt from the database, not from TagSet, so the renamed rows appear
            // under newTxt with their counts.
            refreshListTags();
            customListAdapterTags.notifyDataSetChanged();

        }
        return result;
    }

    @Override public void showRenameDialog(String text) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // This fragment is passed as the Renaming callback, together with the tag text being
        // renamed.
        RenameDialogFragment renameDialogFragment = new RenameDialogFragment(this, text);
        renameDialogFragment.show(fragmentManager, renameDialogFragment.getTag());
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewPlayerInfo:
                // The shared database flag is raised before the switch to the browser fragment's
                // tag.
                DataBaseHandler.setDataSetChanged(true);
                MainActivity.mainActivity.changeTagFragment(MainActivity.browserFragment.tag);
                break;
        }
    }

    private void logHelper(String message) {
        Log.e("TagsFragment Log Helper", message);
    }
}
