/*
 * Drives the recordings list and the playback bar through the screens. list and name read the
 * browser fragment's ListView and the file name behind a visible position. One test plays the
 * newest row first and works through play, pause, rewind, next, previous and stop until playback
 * runs out. Others check row expansion and search filtering. The action-mode tests rename, retag
 * and delete rows, including while a search hides selected rows and across rotations. The last
 * test deletes a single row after a cancelled confirmation.
 */
package com.bratelor.fyp;

import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.DeleteDialogFragment;
import com.bratelor.fyp.DialogFragment.RenameDialogFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

    private ListView list() {
        return BrowserFragment.listView;
    }

    private String name(int position) {
        // Positions count only the rows the current search lets through, and each item is a
        // ListItem wrapping its recording.
        return ((com.bratelor.fyp.Adapter.ListItem) list().getItemAtPosition(position)).getRecording().getFileName();
    }

    @Test
    public void playsNewestFirstWithTheControls() {
        // The 2200 ms clip is made second yet shows at position 0, so the list puts the newest
        // recording first.
        record(1200);
        record(2200);
        showTab(1);
        assertEquals("Untitled#2.wav", name(0));
        assertEquals("Untitled#1.wav", name(1));

        AudCastService.mediaPlayer = null; // a tap before the started service has made its player
        // The tap reaches the player before the service is created, so loading must work while
        // AudCastService.mediaPlayer is null.
        list().performItemClick(list().getChildAt(0), 0, 0);
        idle();
        android.media.MediaPlayer loaded = AudCastService.mediaPlayer;
        // Creating the service after the tap models it starting late. It must adopt the player
        // already loaded rather than replace it.
        Robolectric.buildService(AudCastService.class).create(); // the service it started comes up
        assertSame("the service keeps the loaded player", loaded, AudCastService.mediaPlayer);
        assertEquals(AudCastService.State.Playing, AudCastService.stateMediaPlayer);
        // A duration above 900 ms means the tapped row's 2200 ms clip was loaded, not the 1200 ms
        // one.
        assertTrue(AudCastService.mediaPlayer.getDuration() > 900);
        assertEquals(recordings().get(1).getID(), AudCastApplication.selectedRecording);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarPlayback);
        // The seek bar only moves as playback advances, so waiting for progress above 0 confirms
        // the UI is updating.
        waitFor("the seek bar to move", () -> seekBar.getProgress() > 0);

        idleFor(1500);
        click(R.id.imageButtonPlay);
        assertEquals(AudCastService.State.Paused, AudCastService.stateMediaPlayer);
        // Pausing must freeze the play chronometer so that elapsed time minus its base equals the
        // player's position exactly.
        assertEquals(AudCastService.mediaPlayer.getCurrentPosition(), SystemClock.elapsedRealtime() - ((Chronometer) activity.findViewById(R.id.chronometerPlay)).getBase());
        assertEquals("00:02", text(activity.findViewById(R.id.chronometerRemainingTime)));
        // Resuming must leave the remaining-time text where pause left it.
        click(R.id.imageButtonPlay);
        assertEquals(AudCastService.State.Playing, AudCastService.stateMediaPlayer);
        assertEquals("00:02", text(activity.findViewById(R.id.chronometerRemainingTime)));
        int position = AudCastService.mediaPlayer.getCurrentPosition();
        click(R.id.imageButtonRewind);
        // Rewind moves the position back from the value read just before.
        assertTrue(AudCastService.mediaPlayer.getCurrentPosition() < position);

        click(R.id.imageButtonNext);
        assertEquals(recordings().get(0).getID(), AudCastApplication.selectedRecording);
        // Next selects the other row and hands its file to MediaPlayerHandler.file. Previous then
        // returns to the first row.
        assertEquals(new File(recordings().get(0).getFilePath()), com.bratelor.fyp.Handler.MediaPlayerHandler.file);
        click(R.id.imageButtonPrevious);
        assertEquals(recordings().get(1).getID(), AudCastApplication.selectedRecording);

        click(R.id.imageButtonStop);
        assertEquals(AudCastService.State.Stopped, AudCastService.stateMediaPlayer);
        // The shadow is captured before Play so the stopped instance can still be inspected
        // afterwards.
        ShadowMediaPlayer stopped = shadowOf(AudCastService.mediaPlayer);
        click(R.id.imageButtonPlay);
        // Pressing Play after Stop releases the stopped player, whose shadow reaches END.
        assertEquals("the stopped player is released", ShadowMediaPlayer.State.END, stopped.getState());
        // 3 s outlasts what is left of the clip, so playback ends on its own: the state returns to
        // Stopped and the seek bar resets to 0.
        idleFor(3000);
        assertEquals("playback runs to its end", AudCastService.State.Stopped, AudCastService.stateMediaPlayer);
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void rowToggleExpandsAndCollapsesItsButtons() {
        record(300);
        showTab(1);
        // The same buttons view is checked after both clicks, and 300 ms of idle lets each
        // animation settle at full height or 0.
        View buttons = row("Untitled#1.wav").findViewById(R.id.linearLayoutExpandableButtons);
        click(row("Untitled#1.wav").findViewById(R.id.imageViewToggle));
        idleFor(300);
        assertEquals(BrowserFragment.customListAdapter.linearLayoutHeightButtons, buttons.getLayoutParams().height);
        click(row("Untitled#1.wav").findViewById(R.id.imageViewToggle));
        idleFor(300);
        assertEquals(0, buttons.getLayoutParams().height);
    }

    @Test
    public void searchFiltersByName() {
        record(300);
        record(300);
        showTab(1);
        Menu menu = shadowOf(activity).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search_recordings).getActionView();
        // With submit false the query filters as typing would, and idle lets the filter publish
        // its results. "#2" matches only Untitled#2.wav.
        search.setQuery("#2", false);
        idle();
        assertEquals(1, list().getCount());
        assertEquals("Untitled#2.wav", name(0));
        // An empty query shows both rows again.
        search.setQuery("", false);
        idle();
        assertEquals(2, list().getCount());
    }

    @Test
    public void multiSelectRenamesRetagsAndDeletes() throws Exception {
        record(300);
        record(300);
        showTab(1);
        longPress("Untitled#1.wav");
        assertEquals("1 selected", BrowserFragment.actionMode.getTitle());
        // The share item is backed by a ShareActionProvider.
        assertTrue(BrowserFragment.actionMode.getMenu().findItem(R.id.menu_share).getActionProvider() instanceof android.widget.ShareActionProvider);
        actionItem(R.id.menu_change_tag);
        // Cancelling the tag dialog keeps the action mode open, so rename still applies to the
        // same selection.
        click(view(dialog(RenameDialogFragment.class), R.id.buttonCancel));
        actionItem(R.id.menu_rename);
        RenameDialogFragment rename = dialog(RenameDialogFragment.class);
        ((EditText) view(rename, R.id.editTextDialog)).setText("Untitled#2");
        click(view(rename, R.id.buttonOK));
        // A name already taken is refused with a toast, and the dialog stays open for another try.
        assertEquals("File already exists...", toast());
        ((EditText) view(rename, R.id.editTextDialog)).setText("Lecture");
        click(view(rename, R.id.buttonOK));
        assertEquals("Lecture.wav", recordings().get(0).getFileName());
        // Renaming moves the file on disk as well, and ends the action mode.
        assertTrue(recordings().get(0).getFilePath().endsWith("/Lecture.wav") && recordings().get(0).exists());
        assertNull(BrowserFragment.actionMode);
        convert("Lecture.wav");
        longPress("Lecture.mp3");
        actionItem(R.id.menu_rename);
        rename = dialog(RenameDialogFragment.class);
        // For an MP3 row the dialog shows the name without .mp3. Confirming it unchanged keeps
        // Lecture.mp3, and "Talk" becomes Talk.mp3 with the extension kept.
        assertEquals("the name without its own extension", "Lecture", text(view(rename, R.id.editTextDialog)));
        click(view(rename, R.id.buttonOK));
        assertEquals("Lecture.mp3", recordings().get(0).getFileName());
        ((EditText) view(rename, R.id.editTextDialog)).setText("Talk");
        click(view(rename, R.id.buttonOK));
        assertTrue(recordings().get(0).getFilePath().endsWith("/Talk.mp3") && recordings().get(0).exists());

        longPress("Untitled#2.wav");
        actionItem(R.id.menu_selectAll);
        // Select all covers both rows although only one was long-pressed.
        assertEquals("2 selected", BrowserFragment.actionMode.getTitle());
        actionItem(R.id.menu_change_tag);
        rename = dialog(RenameDialogFragment.class);
        // The first OK, with the text as the dialog opened, does not close the dialog; the same
        // dialog then takes "Work". Every row gets that tag, and it joins the TagSet preference.
        click(view(rename, R.id.buttonOK));
        ((EditText) view(rename, R.id.editTextDialog)).setText("Work");
        click(view(rename, R.id.buttonOK));
        assertTrue(recordings().stream().allMatch(r -> r.getTag().equals("Work")));
        assertTrue(AudCastService.sharedPreferences.getStringSet("TagSet", null).contains("Work"));

        longPress("Untitled#2.wav");
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search_recordings).getActionView();
        // Untitled#2 is selected, then hidden by a search for "Talk". The retag must still reach
        // the hidden selected row and not the visible Talk row.
        search.setQuery("Talk", false);
        idle();
        actionItem(R.id.menu_change_tag);
        rename = dialog(RenameDialogFragment.class);
        ((EditText) view(rename, R.id.editTextDialog)).setText("Home");
        click(view(rename, R.id.buttonOK));
        assertEquals("Home Work", recordings().get(1).getTag() + " " + recordings().get(0).getTag());
        // Reads the service's shared-preferences file on disk, so the new tag must have been
        // written out and not just held in memory.
        assertTrue("kept after a restart", new String(java.nio.file.Files.readAllBytes(activity.getSharedPreferencesPath("AudCastService").toPath())).contains("Home"));
        // Rename gets the same check: Talk.mp3 is selected, then hidden by the search, and still
        // becomes Speech.mp3.
        longPress("Talk.mp3");
        search.setQuery("Untitled", false);
        idle();
        actionItem(R.id.menu_rename);
        rename = dialog(RenameDialogFragment.class);
        ((EditText) view(rename, R.id.editTextDialog)).setText("Speech");
        click(view(rename, R.id.buttonOK));
        assertEquals("Speech.mp3", recordings().get(0).getFileName());
        search.setQuery("", false);
        idle();

        longPress("Untitled#2.wav");
        longPress("Speech.mp3");
        actionItem(R.id.menu_delete);
        activity = rotate(activity);
        DeleteDialogFragment delete = dialog(DeleteDialogFragment.class);
        assertEquals("Delete 2 recordings?", text(view(delete, R.id.textViewDeletionTitle)));
        // Speech.mp3's path is kept so its file can be checked after the delete.
        String path = recordings().get(0).getFilePath();
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search_recordings).getActionView()).setQuery("Untitled", false);
        // The search view is looked up again because the rotation recreated the activity and its
        // menu.
        idle();
        assertEquals("the search hides one", 1, list().getCount());
        click(view(delete, R.id.buttonDeleteOK));
        // Deleting with one selected row hidden still removes both rows, the file and every
        // visible item.
        assertEquals(0, recordings().size());
        assertFalse(new File(path).exists());
        assertEquals(0, list().getCount());
    }

    @Test
    public void deleteOneRowAfterConfirming() {
        record(300);
        record(300);
        showTab(1);
        click(row("Untitled#1.wav").findViewById(R.id.imageViewToggle));
        idleFor(300);
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutDelete));
        DeleteDialogFragment delete = dialog(DeleteDialogFragment.class);
        assertEquals("Delete recording?", text(view(delete, R.id.textViewDeletionTitle)));
        // Cancelling the confirmation leaves both rows in place.
        click(view(delete, R.id.buttonDeleteCancel));
        assertEquals(2, recordings().size());
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutDelete));
        activity = rotate(activity);
        String path = recordings().get(0).getFilePath();
        // Confirming after a rotation deletes Untitled#1 and its file, leaving only Untitled#2.
        click(view(dialog(DeleteDialogFragment.class), R.id.buttonDeleteOK));
        assertFalse(new File(path).exists());
        assertEquals(1, recordings().size());
        assertEquals("Untitled#2.wav", recordings().get(0).getFileName());
        assertEquals(1, list().getCount());
    }
}
