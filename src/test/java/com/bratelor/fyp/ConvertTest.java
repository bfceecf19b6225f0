/*
 * Drives the convert-to-MP3 flow through the screens and checks the result on disk and in the
 * database. The first test selects two WAV rows and rotates the screen. It opens the confirm
 * dialog and starts the conversion while a database transaction is held open, so the progress row
 * can be seen mid-run. Each row must then point at an MP3 whose frames are 48 kHz and about as
 * long as the old WAV. Converting a selection that already holds an MP3 row must leave that MP3's
 * bytes alone. The second test deletes the source before confirming and expects the row to stay on
 * its WAV.
 */
package com.bratelor.fyp;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.ConvertDialogFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConvertTest extends AppTest {

    @Test
    public void convertsCheckedRecordingsToMp3() throws Exception {
        RecordingRecord[] wavs = {record(1200), record(1200)};
        // Durations are measured now because the WAV files are gone after conversion. Device
        // computes (file length − 44) × 1000 / header byte rate, so at a byte rate of 96000,
        // 115200 data bytes give 1200 ms.
        int[] wavMillis = {Device.durationMillis(wavs[0].getFilePath()), Device.durationMillis(wavs[1].getFilePath())};
        showTab(1);
        longPress("Untitled#1.wav");
        longPress("Untitled#2.wav");
        actionItem(R.id.menu_convert);
        // Rotating between the selection and the dialog lookup checks that both survive the
        // activity being recreated. The field is reassigned because later lookups need the new
        // activity.
        activity = rotate(activity);
        ConvertDialogFragment convert = dialog(ConvertDialogFragment.class);
        assertEquals("Convert 2 files to Mp3?", text(view(convert, R.id.textViewConversionTitle)));
        assertEquals(2, ((ListView) view(convert, R.id.listViewSelectedRecordings)).getCount());
        // SQLite allows one writer at a time, so a transaction open on this connection makes the
        // conversion's first write wait until endTransaction.
        SQLiteDatabase database = AudCastService.dataBaseHandler.getWritableDatabase();
        database.beginTransaction(); // holds the conversion before it saves its first row
        click(view(convert, R.id.buttonConvertOk));
        // progressBarConvert is only set once the converting row is drawn. The extra 500 ms lets
        // the row's opening animation reach its full height before it is read.
        waitFor("the progress row while converting", () -> BrowserFragment.customListAdapter.progressBarConvert != null);
        idleFor(500);
        // Two getParent() steps climb from the bar to the row container whose height moves between
        // 0 and linearLayoutHeightButtons.
        View progress = (View) BrowserFragment.customListAdapter.progressBarConvert.getParent().getParent();
        assertEquals("the progress row opened", BrowserFragment.customListAdapter.linearLayoutHeightButtons, progress.getLayoutParams().height);
        // No setTransactionSuccessful call is made, so this rolls back an empty transaction and
        // only releases the waiting conversion.
        database.endTransaction();

        waitFor("both rows on MP3", () -> recordings().stream().allMatch(r -> r.getMp3() == 1));
        waitFor("the conversion to end", () -> AudCastApplication.convertingRecording == -1);
        idleFor(500);
        // The same container captured mid-run must have collapsed to 0 once the run is over.
        assertEquals("and closed", 0, progress.getLayoutParams().height);
        // The action-mode bar has no app id, so it is found by the framework's own
        // "action_mode_bar" id name.
        View bar = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_mode_bar", "id", "android"));
        assertFalse("the action mode ended", bar.isShown());
        for (int i = 0; i < 2; i++) {
            // Each row keeps its ID. Only path and name switch from .wav to .mp3, and both the WAV
            // and the .raw file in the temp directory must be gone.
            RecordingRecord mp3 = AudCastService.dataBaseHandler.getRecording(wavs[i].getID());
            assertEquals(wavs[i].getFilePath().replace(".wav", ".mp3"), mp3.getFilePath());
            assertEquals(wavs[i].getFileName().replace(".wav", ".mp3"), mp3.getFileName());
            assertFalse(new File(wavs[i].getFilePath()).exists());
            assertFalse(new File(AudCastApplication.audCastTempDirectory, wavs[i].getFileName().replace(".wav", ".raw")).exists());
            assertTrue(mp3.getSize().endsWith("KB"));
            float millis = 0;
            try (FileInputStream in = new FileInputStream(mp3.getFilePath())) {
                Bitstream bitstream = new Bitstream(in);
                // closeFrame releases each frame before readFrame moves on to the next; readFrame
                // returns null at the end of the stream.
                for (Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame()) {
                    assertEquals(48000, header.frequency());
                    millis += header.ms_per_frame();
                    bitstream.closeFrame();
                }
            }
            // At 48 kHz an MPEG-1 Layer III frame lasts 24 ms, so the 100 ms tolerance covers a
            // few frames of difference.
            assertEquals("MPEG frames as long as the recording", wavMillis[i], millis, 100);
        }

        // The first MP3's bytes are kept, then a new WAV is made and converted together with that
        // MP3 row.
        File mp3 = new File(AudCastService.dataBaseHandler.getRecording(wavs[0].getID()).getFilePath());
        byte[] mp3Bytes = Files.readAllBytes(mp3.toPath());
        RecordingRecord wav = record(600);
        convert("Untitled#1.mp3", "Untitled#3.wav");
        assertEquals(1, AudCastService.dataBaseHandler.getRecording(wav.getID()).getMp3());
        // Only the WAV row changes; the row that is already an MP3 keeps byte-identical content.
        assertArrayEquals("the MP3 row left as it is", mp3Bytes, Files.readAllBytes(mp3.toPath()));
    }

    @Test
    public void missingSourceLeavesTheRowOnItsWave() {
        RecordingRecord wav = record(600);
        showTab(1);
        longPress("Untitled#1.wav");
        actionItem(R.id.menu_convert);
        // The source is deleted after the dialog opens but before OK, so the conversion starts on
        // a file that no longer exists.
        assertTrue(new File(wav.getFilePath()).delete());
        click(view(dialog(ConvertDialogFragment.class), R.id.buttonConvertOk));
        // A failed run gives no progress signal to wait on, so a fixed second plus idle gives the
        // background work time to finish.
        sleep(1000);
        idle();
        RecordingRecord row = AudCastService.dataBaseHandler.getRecording(wav.getID());
        // The row stays unconverted: its mp3 flag is 0, its WAV path is kept, and no MP3 is
        // written next to it.
        assertEquals(0, row.getMp3());
        assertEquals(wav.getFilePath(), row.getFilePath());
        assertFalse(new File(wav.getFilePath().replace(".wav", ".mp3")).exists());
    }
}
