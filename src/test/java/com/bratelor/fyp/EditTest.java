/*
 * Exercises the edit dialog's volume boost, echo effect and intro/outro joins on real recordings,
 * comparing the files before and after. edit expands a row and opens its edit dialog. processed
 * waits until the process dialog reports "Audio Processed!"; by then the file on disk is already
 * changed, and Done keeps the change while Undo restores the original bytes. WAV results are
 * checked sample by sample from 16-bit little-endian data. MP3 results are decoded back to WAV
 * with JLayer's Converter, then compared by peak level and by Device's frame-based duration. Joins
 * are checked by file length against a single 44-byte header and by summed durations.
 */
package com.bratelor.fyp;

import android.widget.ListView;

import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.AudioEffectsDialogFragment;
import com.bratelor.fyp.DialogFragment.AudioProcessDialogFragment;
import com.bratelor.fyp.DialogFragment.EditDialogFragment;
import com.bratelor.fyp.DialogFragment.VolumeBoostDialogFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javazoom.jl.converter.Converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditTest extends AppTest {

    /**
     * The edit button sits in the row's collapsed button area, so the toggle is clicked first. 300
     * ms of idle lets the expansion finish before the second click lands.
     */
    private EditDialogFragment edit(String fileName) {
        showTab(1);
        click(row(fileName).findViewById(R.id.imageViewToggle));
        idleFor(300);
        click(row(fileName).findViewById(R.id.linearLayoutEdit));
        return dialog(EditDialogFragment.class);
    }

    /**
     * Both conditions are re-checked on each poll, since the dialog can exist before its text
     * switches to the finished message.
     */
    private AudioProcessDialogFragment processed() {
        waitFor("the processing", () -> dialog(AudioProcessDialogFragment.class) != null
                && text(view(dialog(AudioProcessDialogFragment.class), R.id.textViewProcessing)).equals("Audio Processed!"));
        return dialog(AudioProcessDialogFragment.class);
    }

    /**
     * Reads the whole file, header included, so a 44-byte header fills the first 22 samples; that
     * is why the sample loops start at index 22. An odd trailing byte is dropped by the integer
     * halving.
     */
    private static short[] samples(byte[] wave) {
        short[] samples = new short[wave.length / 2];
        ByteBuffer.wrap(wave).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void volumeBoostPreviewsKeepsOnDoneAndRestoresOnUndo() throws Exception {
        RecordingRecord recording = record(600);
        File file = new File(recording.getFilePath());
        // A byte-for-byte snapshot, used to prove that Undo restores the file exactly.
        byte[] original = Files.readAllBytes(file.toPath());

        click(view(edit("Untitled#1.wav"), R.id.buttonVolumeBoost));
        assertEquals("Warning: Volume Boost might damage recording's quality...", toast());
        // High is run and undone first, so the later Low check still starts from the original
        // samples.
        click(view(dialog(VolumeBoostDialogFragment.class), R.id.buttonHigh));
        AudioProcessDialogFragment process = processed();
        // The processed audio is already written while the process dialog is open, before Done or
        // Undo is pressed.
        assertFalse(Arrays.equals(original, Files.readAllBytes(file.toPath())));
        click(view(process, R.id.buttonUndo));
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        click(view(edit("Untitled#1.wav"), R.id.buttonVolumeBoost));
        click(view(dialog(VolumeBoostDialogFragment.class), R.id.buttonLow));
        process = processed();
        // Play in the process dialog previews the processed file through the service's player.
        click(view(process, R.id.imageButtonPlay));
        assertEquals(AudCastService.State.Playing, AudCastService.stateMediaPlayer);
        click(view(process, R.id.buttonDone));
        assertNull(dialog(AudioProcessDialogFragment.class));
        short[] before = samples(original);
        short[] boosted = samples(Files.readAllBytes(file.toPath()));
        assertEquals(before.length, boosted.length);
        // The tone's amplitude is 8000, so doubling peaks at 16000 and never leaves the short
        // range. The cast does not change any value here.
        for (int i = 22; i < before.length; i++) {
            assertEquals("Low doubles each sample", (short) (2 * before[i]), boosted[i]);
        }

        click(view(edit("Untitled#1.wav"), R.id.buttonVolumeBoost));
        click(view(dialog(VolumeBoostDialogFragment.class), R.id.buttonHigh));
        click(view(processed(), R.id.buttonDone));
        short[] twice = samples(Files.readAllBytes(file.toPath()));
        for (int i = 22; i < boosted.length; i++) {
            // High on the already doubled tone multiplies by 4. A sample of 16000 gives 64000,
            // which must come out as 32767, and −64000 must come out as −32768.
            assertEquals("High holds products at the range's ends", Math.max(-32768, Math.min(32767, 4 * boosted[i])), twice[i]);
        }
    }

    @Test
    public void mp3RowIsBoostedAsMp3AndRefusesJoinsAndEffects() throws Exception {
        // The second recording stays a WAV and later becomes the only join candidate offered.
        int recordingId = record(3000).getID();
        record(600);
        convert("Untitled#1.wav");
        File mp3 = new File(AudCastService.dataBaseHandler.getRecording(recordingId).getFilePath());
        byte[] original = Files.readAllBytes(mp3.toPath());
        // A copy of the original MP3 outside the row's path stays available for peak and duration
        // comparisons after the row's file is rewritten.
        File copy = File.createTempFile("original", ".mp3");
        Files.write(copy.toPath(), original);

        click(view(edit("Untitled#1.mp3"), R.id.buttonVolumeBoost));
        click(view(dialog(VolumeBoostDialogFragment.class), R.id.buttonHigh));
        AudioProcessDialogFragment cancelled = dialog(AudioProcessDialogFragment.class);
        // Cancel is pressed right after High, without waiting for processing. The worker thread
        // must stop and the MP3 bytes must be unchanged.
        click(view(cancelled, R.id.buttonCancel));
        // threadProcessing is read by reflection, and the file is compared only once that thread
        // has finished.
        waitFor("the cancelled run to stop", () -> !((Thread) field(AudioProcessDialogFragment.class, cancelled, "threadProcessing")).isAlive());
        assertArrayEquals(original, Files.readAllBytes(mp3.toPath()));

        // The same High boost is run twice, once ended with Undo and once with Done, so both
        // endings share the checks below.
        for (int id : new int[]{R.id.buttonUndo, R.id.buttonDone}) {
            click(view(edit("Untitled#1.mp3"), R.id.buttonVolumeBoost));
            click(view(dialog(VolumeBoostDialogFragment.class), R.id.buttonHigh));
            AudioProcessDialogFragment process = processed();
            // Decoding an MP3 does not return exact samples, so the doubling is checked as a ratio
            // of decoded peaks within 0.1. Duration may drift by up to 60 ms.
            assertEquals("High doubles", 2.0, peak(mp3) / (double) peak(copy), 0.1);
            assertEquals(Device.durationMillis(copy.getPath()), Device.durationMillis(mp3.getPath()), 60);
            click(view(process, id));
            // For Undo the bytes must equal the original; for Done they must differ.
            assertEquals(id == R.id.buttonUndo, Arrays.equals(original, Files.readAllBytes(mp3.toPath())));
            // Neither the path-plus-"temp" side file nor anything in the app's temp directory may
            // remain after either ending.
            assertFalse(new File(mp3.getPath() + "temp").exists());
            assertEquals(0, new File(AudCastApplication.audCastTempDirectory).list().length);
        }

        EditDialogFragment edit = edit("Untitled#1.mp3");
        click(view(edit, R.id.buttonAddIntro));
        // Adding an intro to an MP3 row is refused with a toast.
        assertEquals("Only available for WAV recordings...", toast());
        click(view(edit, R.id.buttonEditCancel));
        click(view(edit("Untitled#2.wav"), R.id.buttonAddOutro));
        ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewOptions);
        // The only join choice offered for the WAV row is that row itself; the MP3 row is left
        // out.
        assertEquals(1, choices.getCount());
        assertEquals("Untitled#2.wav", choices.getItemAtPosition(0));
    }

    /**
     * Decodes to a temporary WAV, skips its 44-byte header and returns the largest absolute 16-bit
     * sample.
     */
    private static int peak(File mp3) throws Exception {
        File wav = File.createTempFile("decoded", ".wav");
        new Converter().convert(mp3.getPath(), wav.getPath());
        int peak = 0;
        for (short sample : samples(Arrays.copyOfRange(Files.readAllBytes(wav.toPath()), 44, (int) wav.length()))) {
            peak = Math.max(peak, Math.abs(sample));
        }
        return peak;
    }

    @Test
    public void echoEffectProcessesTheRecording() throws Exception {
        RecordingRecord recording = record(600);
        File file = new File(recording.getFilePath());
        byte[] original = Files.readAllBytes(file.toPath());
        click(view(edit("Untitled#1.wav"), R.id.buttonAudioEffects));
        click(view(dialog(AudioEffectsDialogFragment.class), R.id.buttonEcho));
        click(view(processed(), R.id.buttonDone));
        byte[] echoed = Files.readAllBytes(file.toPath());
        // Echo keeps the file length unchanged but alters its bytes, and these are the only two
        // properties checked.
        assertEquals(original.length, echoed.length);
        assertFalse(Arrays.equals(original, echoed));
    }

    @Test
    public void introAndOutroJoinAtTheClipsRate() throws Exception {
        // commit writes the preference synchronously, so main and intro are recorded at 16 kHz and
        // only the outro at 48 kHz.
        AudCastService.sharedPreferences.edit().putInt("SampleRate", 16000).commit();
        RecordingRecord main = record(1200);
        RecordingRecord intro = record(1200);
        AudCastService.sharedPreferences.edit().putInt("SampleRate", 48000).commit();
        RecordingRecord outro = record(1200);
        assertEquals(16000, intro.getSampleRate());
        long mainLength = new File(main.getFilePath()).length();
        int mainMillis = Device.durationMillis(main.getFilePath());

        click(view(edit("Untitled#1.wav"), R.id.buttonAddIntro));
        ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewOptions);
        pick(choices, "Untitled#2.wav");
        click(view(processed(), R.id.buttonDone));
        RecordingRecord joined = AudCastService.dataBaseHandler.getRecording(main.getID());
        File file = new File(joined.getFilePath());
        assertEquals("two clips of one rate keep it", 16000, joined.getSampleRate());
        // Same-rate clips are simply appended, so the result is both files' lengths minus one
        // 44-byte header.
        assertEquals("one header, then both clips' samples", mainLength + new File(intro.getFilePath()).length() - 44, file.length());
        // Each Device duration truncates to whole milliseconds, so the sum may differ from the
        // joined file's duration by a few ms.
        assertEquals(mainMillis + Device.durationMillis(intro.getFilePath()), Device.durationMillis(file.getPath()), 5);

        long joinedLength = file.length();
        int joinedMillis = Device.durationMillis(file.getPath());
        click(view(edit("Untitled#1.wav"), R.id.buttonAddOutro));
        choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewOptions);
        pick(choices, "Untitled#3.wav");
        click(view(processed(), R.id.buttonDone));
        joined = AudCastService.dataBaseHandler.getRecording(main.getID());
        // The outro is at 48 kHz, so the joined recording takes the higher rate.
        assertEquals(48000, joined.getSampleRate());
        // Going from 16 kHz to 48 kHz triples the joined data: (joinedLength − 44) × 3. The
        // outro's whole file is then added, and its 44 bytes account for the result's single
        // header. 8 bytes of slack are allowed.
        assertEquals("the recording resampled to 48 kHz, then the outro", (joinedLength - 44) * 3 + new File(outro.getFilePath()).length(), file.length(), 8);
        assertEquals(joinedMillis + Device.durationMillis(outro.getFilePath()), Device.durationMillis(file.getPath()), 10);
    }
}
