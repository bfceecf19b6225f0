/*
 * Trims recordings through the editor that the row's Edit dialog opens, then checks the audio
 * file, the database row and the row shown in the list. For a WAV it reads the 44-byte header and
 * compares its sizes with the file's length. Ranges that are empty or that run past the end must
 * be refused with the file left unchanged. An MP3 is produced first by the convert action, and its
 * trimmed length is measured from the file.
 */
package com.bratelor.fyp;

import android.widget.EditText;

import com.bratelor.fyp.Activity.RingdroidEditActivity;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.ConvertDialogFragment;
import com.bratelor.fyp.DialogFragment.EditDialogFragment;
import com.bratelor.fyp.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrimTest extends AppTest {

    /** Player tab, the row's Edit, Trim/Crop: the editor the dialog started. */
    private RingdroidEditActivity openEditor(RecordingRecord recording) {
        // The row has to be expanded with its toggle and given time to lay out before its Edit
        // area can be clicked.
        showTab(1);
        click(row(recording.getFileName()).findViewById(R.id.imageViewToggle));
        idleFor(300);
        click(row(recording.getFileName()).findViewById(R.id.linearLayoutEdit));
        click(view(dialog(EditDialogFragment.class), R.id.buttonTrimCrop));
        return started(RingdroidEditActivity.class);
    }

    private static void trim(RingdroidEditActivity editor, String start, String end) {
        ((EditText) editor.findViewById(R.id.editTextStart)).setText(start);
        ((EditText) editor.findViewById(R.id.editTextEnd)).setText(end);
        click(editor.findViewById(R.id.buttonSave));
    }

    @Test
    public void trimKeepsTheRangeAndUpdatesTheRow() throws Exception {
        RecordingRecord recording = record(6000);
        RingdroidEditActivity editor = openEditor(recording);
        assertEquals(recording.getFileName(), text(editor.findViewById(R.id.textViewEditRecording)));

        // The recording is 6 s long, so keeping 1.0 to 4.0 s leaves 3 s, and a successful save
        // finishes the editor.
        trim(editor, "1.0", "4.0");
        assertTrue(editor.isFinishing());

        File file = new File(recording.getFilePath());
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            wav.readFully(header.array());
        }
        // The remainder after the 44-byte header is taken as the data chunk, so the RIFF size at
        // offset 4 must be that plus 36 and the data size at offset 40 must equal it.
        int data = (int) file.length() - 44;
        assertEquals(48000, header.getInt(24));
        assertEquals(data + 36, header.getInt(4));
        assertEquals(data, header.getInt(40));
        // At 48000 samples a second and 2 bytes a sample frame, 3 s is 288000 bytes, with 2 bytes
        // of tolerance.
        assertEquals(3 * 48000 * 2, data, 2);

        RecordingRecord row = recordings().get(0);
        assertEquals("00:03", row.getRunTime());
        // 288000 data bytes plus the 44-byte header is 288044 bytes, and 288044 / 1024 = 281.29
        // KB.
        assertEquals("281.29 KB", row.getSize());
        assertEquals("00:03", text(row(row.getFileName()).findViewById(R.id.textViewRunningTime)));
        assertEquals("281.29 KB", text(row(row.getFileName()).findViewById(R.id.textViewSize)));
    }

    @Test
    public void rangeNotInsideTheRecordingIsRefused() throws Exception {
        RecordingRecord recording = record(1000);
        File file = new File(recording.getFilePath());
        byte[] before = Files.readAllBytes(file.toPath());
        RingdroidEditActivity editor = openEditor(recording);

        // 0.5 to 0.5 keeps nothing, and 0.5 to 9 runs past the 1 s recording; both get the toast,
        // and the toast record is reset between them so the second check sees a new one.
        trim(editor, "0.5", "0.5");
        assertEquals("Not a Valid Range... Please try another one...", toast());
        ShadowToast.reset();
        trim(editor, "0.5", "9");
        assertEquals("Not a Valid Range... Please try another one...", toast());
        assertFalse(editor.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void trimsAnMp3ToTheKeptLength() throws Exception {
        RecordingRecord recording = record(2000);
        showTab(1);
        longPress(recording.getFileName());
        actionItem(R.id.menu_convert);
        click(view(dialog(ConvertDialogFragment.class), R.id.buttonConvertOk));
        // The conversion runs in the background; it is done once the row is marked as an MP3 and
        // no recording is being converted (-1).
        waitFor("the conversion to end", () -> recordings().get(0).getMp3() == 1 && AudCastApplication.convertingRecording == -1);
        RecordingRecord mp3 = recordings().get(0);
        RingdroidEditActivity editor = openEditor(mp3);

        trim(editor, "0.5", "1.5");
        // The row's size changing is the sign that the trimmed file has been written back.
        waitFor("the trimmed row", () -> !recordings().get(0).getSize().equals(mp3.getSize()));
        assertEquals("00:01", recordings().get(0).getRunTime());
        // Keeping 0.5 to 1.5 s leaves about 1000 ms, measured from the file with 100 ms of
        // tolerance.
        assertEquals(1000, Device.durationMillis(mp3.getFilePath()), 100);
        assertFalse(new File(AudCastApplication.audCastTempDirectory, recording.getFileName()).exists());
    }
}
