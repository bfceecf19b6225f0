/*
 * Drives the tag screens through the real UI and checks what each action leaves in the shared
 * preferences, the recordings and the lists shown. The first test uses the tags manager activity,
 * whose add and delete dialogs must survive a rotation, and links the tag chosen there to the next
 * recording made in the main activity. The second test restarts the main activity in the tags
 * view, builds a tag count from recordings of set lengths, then opens, plays and renames tags,
 * including a rename that merges two tags into one.
 */
package com.bratelor.fyp;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.TagsManagerActivity;
import com.bratelor.fyp.Adapter.ListTag;
import com.bratelor.fyp.DialogFragment.AddNewTagDialogFragment;
import com.bratelor.fyp.DialogFragment.DeleteDialogFragment;
import com.bratelor.fyp.DialogFragment.RenameDialogFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TagsTest extends AppTest {

    /**
     * Searches only the rows the list has laid out as child views, not every adapter item, so the
     * tag must be on screen; an absent tag fails the test with an AssertionError instead of
     * returning null.
     */
    private static View tagRow(ListView list, String tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.textViewTagName)).equals(tag)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no tag row " + tag);
    }

    /**
     * Opens the add dialog from the manager's button, types the name and presses OK; callers check
     * the toast or the list to see whether it was accepted.
     */
    private static void addTag(TagsManagerActivity manager, String tag) {
        click(manager.findViewById(R.id.buttonAddTag));
        AddNewTagDialogFragment add = dialog(manager, AddNewTagDialogFragment.class);
        ((EditText) view(add, R.id.editTextDialog)).setText(tag);
        click(view(add, R.id.buttonOK));
    }

    @Test
    public void managerAddsRefusesChoosesAndDeletesTags() {
        click(R.id.linearLayoutTagsManager);
        TagsManagerActivity manager = started(TagsManagerActivity.class);
        // An empty name is refused with a toast, and the dialog stays open, which the rotation
        // below relies on to find it again in the recreated activity.
        addTag(manager, "");
        assertEquals("Not a Valid Tag... Please try another one...", toast());
        assertNotNull(dialog(manager, AddNewTagDialogFragment.class));
        manager = rotate(manager);
        AddNewTagDialogFragment add = dialog(manager, AddNewTagDialogFragment.class);
        ((EditText) view(add, R.id.editTextDialog)).setText("Work");
        click(view(add, R.id.buttonOK));
        addTag(manager, "Home");
        // "Work" was added just before, so this duplicate is refused with the same toast as the
        // empty name and the dialog has to be cancelled by hand.
        addTag(manager, "Work");
        assertEquals("Not a Valid Tag... Please try another one...", toast());
        click(view(dialog(manager, AddNewTagDialogFragment.class), R.id.buttonCancel));
        ListView tags = (ListView) manager.findViewById(R.id.listViewTags);
        assertEquals(2, tags.getCount());

        click(tagRow(tags, "Work"));
        assertEquals("Work", AudCastService.sharedPreferences.getString("TagSelected", null));
        // The main activity reads the chosen tag only when it resumes, so pausing and resuming it
        // is what makes its label and the next recording pick up "Work".
        StartApp.controller.pause().resume();
        idle();
        assertEquals("Tag: Work", text(activity.findViewById(R.id.textViewTag)));
        assertEquals("Work", record(300).getTag());

        click(tagRow(tags, "Home").findViewById(R.id.buttonTagAction));
        manager = rotate(manager);
        // The rotation rebuilt the activity, so the list has to be looked up again; the old
        // reference would belong to the destroyed views.
        tags = (ListView) manager.findViewById(R.id.listViewTags);
        DeleteDialogFragment delete = dialog(manager, DeleteDialogFragment.class);
        assertEquals("Delete tag?", text(view(delete, R.id.textViewDeletionTitle)));
        click(view(delete, R.id.buttonDeleteOK));
        assertFalse(AudCastService.sharedPreferences.getStringSet("TagSet", null).contains("Home"));
        assertEquals(1, tags.getCount());
        // Deleting "Home" leaves the one recording, which was tagged "Work".
        assertEquals(1, recordings().size());
    }

    @Test
    public void tagsViewCountsOpensAndRenamesTags() {
        // Both preferences are committed before a full restart so the new activity opens straight
        // in the tags view with "Work" selected.
        AudCastService.sharedPreferences.edit().putString("ViewType", "Tags").putString("TagSelected", "Work").commit();
        StartApp.controller.pause().stop().destroy();
        activity = StartApp.launch();
        record(1200);
        AudCastService.sharedPreferences.edit().putString("TagSelected", "Home").commit();
        record(300);
        record(300);
        showTab(1);
        ListView tags = (ListView) activity.findViewById(R.id.listViewTags);
        // Home has the two 300 ms recordings and Work the single 1200 ms one, made before the
        // selection changed.
        assertEquals("2", text(tagRow(tags, "Home").findViewById(R.id.textViewTagCount)));
        assertEquals("1", text(tagRow(tags, "Work").findViewById(R.id.textViewTagCount)));

        click(tagRow(tags, "Work"));
        assertEquals("Work", activity.getSupportActionBar().getTabAt(1).getText());
        assertEquals(1, BrowserFragment.listView.getCount());
        BrowserFragment.listView.performItemClick(BrowserFragment.listView.getChildAt(0), 0, 0);
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.linearLayoutPlayer).isShown());
        // The one recording under Work is the first one made, "Untitled#1.wav"; playing it and
        // going back must leave the player bar showing.
        assertEquals("Go to Player\n(Playing \"Untitled#1.wav\")", text(activity.findViewById(R.id.textViewPlayerInfo)));

        tags = (ListView) activity.findViewById(R.id.listViewTags);
        click(tagRow(tags, "Home").findViewById(R.id.buttonTagAction));
        RenameDialogFragment rename = dialog(RenameDialogFragment.class);
        ((EditText) view(rename, R.id.editTextDialog)).setText("Family");
        click(view(rename, R.id.buttonOK));
        assertEquals(2, recordings().stream().filter(r -> r.getTag().equals("Family")).count());
        // The list order after a rename is not fixed, so either of the two rows may hold "Family".
        assertTrue(((ListTag) tags.getItemAtPosition(0)).getTag().equals("Family")
                || ((ListTag) tags.getItemAtPosition(1)).getTag().equals("Family"));

        click(tagRow(tags, "Work").findViewById(R.id.buttonTagAction));
        rename = dialog(RenameDialogFragment.class);
        ((EditText) view(rename, R.id.editTextDialog)).setText("Family");
        click(view(rename, R.id.buttonOK));
        // Renaming Work to an existing tag merges them: one row whose count is 2 + 1 = 3.
        assertEquals(1, tags.getCount());
        assertEquals(3, ((ListTag) tags.getItemAtPosition(0)).getCount());
    }
}
