/*
 * Drives the recorder tab through Robolectric using the AppTest helpers and their shared activity
 * field. Each test presses views, then checks the static AudCastService fields, the recordings
 * table, the WAV file on external storage, toasts, dialogs or notifications. The recording test
 * must run record, pause, resume and stop before reading the file, because the header sizes it
 * checks are the ones present after stop. BusyMicrophone replaces AudioRecord for one test so that
 * starting fails.
 */
package com.bratelor.fyp;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.AboutDialogFragment;
import com.bratelor.fyp.DialogFragment.RenameDialogFragment;
import com.bratelor.fyp.Fragment.UtilitiesFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecorderTest extends AppTest {

    @Test
    public void startShowsTabsRunsServiceAndStoresRate() {
        // The action bar holds three tabs in the order Recorder, Player, Utilities; later tests
        // select them by these indexes through showTab.
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        assertEquals("Recorder", activity.getSupportActionBar().getTabAt(0).getText());
        assertEquals("Player", activity.getSupportActionBar().getTabAt(1).getText());
        assertEquals("Utilities", activity.getSupportActionBar().getTabAt(2).getText());
        assertNotNull(AudCastService.dataBaseHandler);
        // A SampleRate of 48000 is already in the preferences right after start, matching the
        // 48000 Hz in the settings label below.
        assertEquals(48000, AudCastService.sharedPreferences.getInt("SampleRate", -1));
        assertEquals("Untitled#1", text(activity.findViewById(R.id.textViewFileName)));
        assertEquals("48000 Hz 16 bit PCM Mono", text(activity.findViewById(R.id.textViewCurrentSettings)));
    }

    @Test
    public void recordPauseResumeDoneWritesWaveAndRow() throws Exception {
        // The AudioRecord held before the first press is kept so the last assertions can show it
        // was released.
        AudioRecord idle = AudCastService.audioRecord;
        click(R.id.linearLayoutRecord);
        AudioRecord first = AudCastService.audioRecord;
        ProgressBar level = (ProgressBar) activity.findViewById(R.id.progressBar);
        // A moving level bar shows samples are being read, so the pause that follows happens
        // during real capture.
        waitFor("the level bar to move", () -> level.getProgress() > 0);
        // The same view pauses on the second press and resumes on the third; its label reads
        // Resume while paused.
        click(R.id.linearLayoutRecord);
        assertEquals(AudCastService.State.Paused, AudCastService.stateRecorder);
        assertEquals("Resume", text(activity.findViewById(R.id.textViewRecord)));
        click(R.id.linearLayoutRecord);
        assertEquals(AudCastService.State.Recording, AudCastService.stateRecorder);
        sleep(800);
        click(R.id.linearLayoutStop);
        // The row appears only after Stop completes, so the test waits for it rather than reading
        // the table at once.
        waitFor("the row", () -> recordings().size() == 1);

        RecordingRecord row = recordings().get(0);
        File file = new File(Environment.getExternalStorageDirectory(), "AudCast/Untitled#1.wav");
        assertEquals(file.getAbsolutePath(), row.getFilePath());
        assertEquals("Untitled#1.wav", row.getFileName());
        assertEquals("Recording", row.getTag());
        assertEquals(48000, row.getSampleRate());
        assertTrue(row.getSize().endsWith("KB"));
        assertTrue(row.getRunTime().startsWith("00:0"));
        assertTrue(row.getCreationDate().length() > 0);
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            wav.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4));
            assertEquals("WAVE", new String(header, 8, 4));
            // Bytes 24 to 26 hold the little-endian sample rate; 48000 is 0x00BB80, so they read
            // 0x80, 0xBB, 0x00.
            assertEquals(48000, (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16);
            ByteBuffer sizes = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size counts everything after its own 8-byte tag and size, so a 100044-byte
            // file stores 100036.
            assertEquals("RIFF size", wav.length() - 8, sizes.getInt(4));
            // The data size excludes the 44-byte header, so both checks tie the header to the
            // file's final length.
            assertEquals("data size", wav.length() - 44, sizes.getInt(40));
        }
        // One second of 48000 Hz 16-bit mono audio is 48000 × 2 = 96000 bytes.
        waitFor("a second of 16-bit samples", () -> file.length() >= 96000);

        // After 1100 ms of idle time the layout has settled, with the large record button at
        // weight 6 and the reminder row at weight 2.
        idleFor(1100);
        assertEquals(6f, ((LinearLayout.LayoutParams) activity.findViewById(R.id.imageButtonRecord_Large).getLayoutParams()).weight, 0.01);
        assertEquals(2f, ((LinearLayout.LayoutParams) activity.findViewById(R.id.linearLayoutReminder).getLayoutParams()).weight, 0.01);

        // With Untitled#1.wav taken, the next recording is numbered 2.
        assertEquals("Untitled#2.wav", record(300).getFileName());
        assertEquals("the recorders done with are released", AudioRecord.STATE_UNINITIALIZED, idle.getState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
    }

    /** A microphone that another app holds: starting it fails. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * A positive minimum buffer size lets AudioRecord be built, so the failure comes only when
         * recording starts.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4000;
        }

        @Implementation
        protected void startRecording() {
            // Starting throws IllegalStateException, and the toast checked below shows the app
            // reports it rather than crashing.
            throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recordOnABusyMicrophoneSaysSoAndTriesAgain() {
        click(R.id.linearLayoutRecord);
        assertEquals("Sample Rate not supported... Select other sample rate from Quality Settings...", toast());
        // Clearing the recorded toasts makes the next assertion see only the toast from the second
        // press.
        ShadowToast.reset();
        // The second press must try to record again, so the failed start cannot have left the
        // recorder marked as running.
        click(R.id.linearLayoutRecord);
        assertEquals("a second press starts again", "Sample Rate not supported... Select other sample rate from Quality Settings...", toast());
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() {
        // One recording first, so that the name Untitled#1 is taken and can be offered as a clash
        // below.
        record(300);
        menu(R.id.action_rename);
        RenameDialogFragment rename = dialog(RenameDialogFragment.class);
        EditText name = (EditText) view(rename, R.id.editTextDialog);
        name.setText("  ");
        click(view(rename, R.id.buttonOK));
        assertNotNull("an empty name is refused", dialog(RenameDialogFragment.class));
        // Untitled#1 matches the existing Untitled#1.wav, so it is refused with a toast and the
        // dialog stays open.
        name.setText("Untitled#1");
        click(view(rename, R.id.buttonOK));
        assertEquals("File already exists...", toast());
        assertNotNull(dialog(RenameDialogFragment.class));
        // An unused name closes the dialog and becomes the name of the next recording, with .wav
        // added.
        name.setText("Meeting");
        click(view(rename, R.id.buttonOK));
        assertNull(dialog(RenameDialogFragment.class));
        assertEquals("Meeting.wav", record(300).getFileName());
        // The rename dialog survives the activity being recreated by rotation, and Cancel on the
        // recreated one dismisses it.
        menu(R.id.action_rename);
        activity = rotate(activity);
        click(view(dialog(RenameDialogFragment.class), R.id.buttonCancel));
        assertNull(dialog(RenameDialogFragment.class));
    }

    @Test
    public void notificationWhileRecordingIsClearedOnReturn() {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Leaving the screen mid-recording posts notification 1 with the text Recording!, and
        // coming back removes it.
        click(R.id.linearLayoutRecord);
        StartApp.controller.pause();
        assertEquals("Recording!", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
        StartApp.controller.resume();
        assertNull(shadowOf(notifications).getNotification(1));
        // Once a press has paused the recording, leaving posts the same notification id with the
        // paused text.
        click(R.id.linearLayoutRecord);
        StartApp.controller.pause();
        assertEquals("Recording Paused!", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
    }

    @Test
    public void utilitiesTabAndAboutOpen() {
        showTab(2);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof UtilitiesFragment && f.getView().isShown()));
        showTab(0);
        menu(R.id.action_about);
        AboutDialogFragment about = dialog(AboutDialogFragment.class);
        assertNotNull(about);
        // The About dialog is an AlertDialog whose positive button dismisses it.
        click(((android.app.AlertDialog) about.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertNull(dialog(AboutDialogFragment.class));
    }
}
