package com.bratelor.fyp;

import android.widget.ListView;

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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditTest extends AppTest {

    private EditDialogFragment edit(String fileName) {
        showTab(1);
        click(row(fileName).findViewById(R.id.imageViewToggle));
        idleFor(300);
        click(row(fileName).findViewById(R.id.linearLayoutEdit));
        return dialog(EditDialogFragment.class);
    }

    private AudioProcessDialogFragment processed() {
        waitFor("the processing", () -> dialog(AudioProcessDialogFragment.class) != null
                && text(view(dialog(AudioProcessDialogFragment.class), R.id.textViewProcessing)).equals("Audio Processed!"));
        return dialog(AudioProcessDialogFragment.class);
    }

    private static short[] samples(byte[] wave) {
        short[] samples = new short[wave.length / 2];
        ByteBuffer.wrap(wave).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void volumeBoostPreviewsKeepsOnDoneAndRestoresOnUndo() throws Exception {
        RecordingRecord recording = record(600);
        File file = new File(recording.getFilePath());
        byte[] original = Files.readAllBytes(file.toPath());

        click(view(edit("Untitled#1.wav"), R.id.buttonVolumeBoost));
        assertEquals("Warning: Volume Boost might damage recording's quality...", toast());
        click(view(dialog(VolumeBoostDialogFragment.class), R.id.buttonHigh));
        AudioProcessDialogFragment process = processed();
        assertFalse(Arrays.equals(original, Files.readAllBytes(file.toPath())));
        click(view(process, R.id.buttonUndo));
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        click(view(edit("Untitled#1.wav"), R.id.buttonVolumeBoost));
        click(view(dialog(VolumeBoostDialogFragment.class), R.id.buttonLow));
        process = processed();
        click(view(process, R.id.imageButtonPlay));
        assertEquals(AudCastService.State.Playing, AudCastService.stateMediaPlayer);
        click(view(process, R.id.buttonDone));
        assertNull(dialog(AudioProcessDialogFragment.class));
        short[] before = samples(original);
        short[] boosted = samples(Files.readAllBytes(file.toPath()));
        assertEquals(before.length, boosted.length);
        for (int i = 22; i < before.length; i++) {
            assertEquals("Low doubles each sample", (short) (2 * before[i]), boosted[i]);
        }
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
        assertEquals(original.length, echoed.length);
        assertFalse(Arrays.equals(original, echoed));
    }

    @Test
    public void introJoinsAnotherRecordingAtTheHigherRate() throws Exception {
        RecordingRecord main = record(1200);
        AudCastService.sharedPreferences.edit().putInt("SampleRate", 16000).commit();
        RecordingRecord intro = record(1200);
        assertEquals(16000, intro.getSampleRate());
        long mainLength = new File(main.getFilePath()).length();
        long introLength = new File(intro.getFilePath()).length();

        click(view(edit("Untitled#1.wav"), R.id.buttonAddIntro));
        ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewOptions);
        pick(choices, "Untitled#2.wav");
        click(view(processed(), R.id.buttonDone));

        RecordingRecord joined = AudCastService.dataBaseHandler.getRecording(main.getID());
        File file = new File(joined.getFilePath());
        assertEquals(48000, joined.getSampleRate());
        assertEquals("the intro resampled to 48 kHz, then the recording", mainLength + introLength * 3, file.length(), 8);
        assertEquals(Device.durationMillis(file.getPath()), Device.durationMillis(main.getFilePath()), 0);
        assertTrue(Device.durationMillis(file.getPath()) > 2000);
    }
}
