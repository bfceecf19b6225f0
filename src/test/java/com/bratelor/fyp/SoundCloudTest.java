/*
 * Exercises SoundCloud sign-in, upload and logout against a SoundCloudStandIn server started on
 * port 443 before each test and stopped after it; its tracks list holds the bytes of every upload.
 * Sign-in is reached both from Settings and from a Player row. Once signed in, a WAV row is
 * converted to MP3, sent and its MP3 deleted, while an MP3 row is sent unchanged and kept. A
 * PausedExecutorService holds the AsyncTask uploads, so the test can read the converted MP3 and
 * press other rows before a transfer runs.
 */
package com.bratelor.fyp;

import android.view.View;
import android.widget.EditText;

import com.bratelor.fyp.Activity.SettingActivity;
import com.bratelor.fyp.Activity.SoundCloudSignInActivity;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.EditDialogFragment;
import com.bratelor.fyp.DialogFragment.UploadDialogFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import soundcloud.SoundCloudStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs against stubs/soundcloud/SoundCloudStandIn, which the argLine's hosts file makes api.soundcloud.com. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SoundCloudTest extends AppTest {

    /**
     * A new server is started for every test, so its tracks list begins empty.
     */
    SoundCloudStandIn soundCloud;

    @Before
    public void startSoundCloud() throws Exception {
        soundCloud = SoundCloudStandIn.start(443);
    }

    @After
    public void stopSoundCloud() {
        // Stopping after every test frees port 443 for the next start.
        soundCloud.stop();
    }

    /**
     * Fills both fields and presses Sign In; callers then check a toast or wait for the screen to
     * finish.
     */
    private void signIn(SoundCloudSignInActivity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.editTextUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.editTextPassword)).setText(password);
        click(screen.findViewById(R.id.buttonSignIn));
    }

    @Test
    public void settingsSignsIn() {
        menu(R.id.action_settings);
        // Built from the intent MainActivity started, so it can be paused and resumed to re-read
        // the stored account into its labels.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("(Sign in)", text(settings.get().findViewById(R.id.textViewSignInOut)));
        click(settings.get().findViewById(R.id.linearLayoutSoundCloud));
        SoundCloudSignInActivity screen = started(SoundCloudSignInActivity.class);
        // An empty password is refused with a toast, and the sign-in screen stays open.
        signIn(screen, "ada", "");
        assertEquals("Please enter your user name and password", toast());
        assertFalse(screen.isFinishing());
        // A valid pair finishes the screen asynchronously and stores the user name with both
        // tokens.
        signIn(screen, "ada", "secret");
        waitFor("the sign-in", screen::isFinishing);
        assertEquals("ada", AudCastService.sharedPreferences.getString("UserName", null));
        assertNotNull(AudCastService.sharedPreferences.getString("TokenAccess", null));
        assertNotNull(AudCastService.sharedPreferences.getString("TokenRefresh", null));
        settings.pause().resume();
        assertEquals("SoundCloud - ada", text(settings.get().findViewById(R.id.textViewSoundCloud)));
        assertEquals("(Log out)", text(settings.get().findViewById(R.id.textViewSignInOut)));
        // Pressing the SoundCloud row while signed in logs out; after a resume the labels return
        // to their signed-out text.
        click(settings.get().findViewById(R.id.linearLayoutSoundCloud));
        started(SoundCloudSignInActivity.class);
        settings.pause().resume();
        assertEquals("SoundCloud", text(settings.get().findViewById(R.id.textViewSoundCloud)));
        assertEquals("(Sign in)", text(settings.get().findViewById(R.id.textViewSignInOut)));
    }

    @Test
    public void rowSignsInUploadsMp3AndLogsOut() throws Exception {
        RecordingRecord recording = record(1000);
        showTab(1);
        // The row is expanded so Upload can be pressed; while signed out, Upload opens the sign-in
        // screen instead of the upload dialog.
        click(row("Untitled#1.wav").findViewById(R.id.imageViewToggle));
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutUpload));
        SoundCloudSignInActivity screen = started(SoundCloudSignInActivity.class);
        signIn(screen, "ada", "secret");
        waitFor("the sign-in", screen::isFinishing);

        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutUpload));
        UploadDialogFragment upload = dialog(UploadDialogFragment.class);
        assertEquals("File: Untitled#1.wav\nSize: " + recording.getSize(), text(view(upload, R.id.textViewSoundCloudFileInfo)));
        assertEquals("Username: ada", text(view(upload, R.id.textViewSoundCloudLoggedInAs)));
        // The upload task is held back until the MP3 it sends has been read, as the app deletes it afterwards.
        PausedExecutorService uploads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(uploads);
        click(view(upload, R.id.buttonSoundCloudUpload));
        // A queued task means conversion is done and the upload is waiting, so the MP3 can be read
        // before runAll sends it and the app deletes it.
        waitFor("the conversion to MP3", uploads::hasQueuedTasks);
        File mp3 = new File(recording.getFilePath().replace(".wav", ".mp3"));
        byte[] converted = Files.readAllBytes(mp3.toPath());
        uploads.runAll();
        waitFor("the uploaded mark", () -> recordings().get(0).getUploaded() == 1);
        waitFor("the sent MP3 to be deleted", () -> !mp3.exists());
        assertEquals(1, soundCloud.tracks.size());
        // The server received exactly the converted bytes; their first byte is 0xFF, the start of
        // an MP3 frame sync.
        assertArrayEquals(converted, soundCloud.tracks.get(0));
        assertEquals("an MP3 frame", 0xff, converted[0] & 0xff);
        File received = new File(mp3.getParent(), "received.mp3");
        Files.write(received.toPath(), soundCloud.tracks.get(0));
        // The received MP3 lasts within 100 ms of the source WAV, so conversion kept the duration.
        assertEquals(Device.durationMillis(recording.getFilePath()), Device.durationMillis(received.getPath()), 100);

        RecordingRecord second = record(600);
        // The second recording is first made into an MP3 row, and its bytes are kept to show it is
        // uploaded unchanged.
        convert("Untitled#2.wav");
        File own = new File(AudCastService.dataBaseHandler.getRecording(second.getID()).getFilePath());
        byte[] kept = Files.readAllBytes(own.toPath());
        click(row("Untitled#2.mp3").findViewById(R.id.imageViewToggle));
        idleFor(300);
        click(row("Untitled#2.mp3").findViewById(R.id.linearLayoutUpload));
        click(view(dialog(UploadDialogFragment.class), R.id.buttonSoundCloudUpload));
        idleFor(500);
        // While the upload is held, the row's progress area is open to the adapter's button-row
        // height.
        assertEquals("the progress row opened", BrowserFragment.customListAdapter.linearLayoutHeightButtons,
                row("Untitled#2.mp3").findViewById(R.id.linearLayoutProgress).getLayoutParams().height);
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutEdit)); // another row's Edit while it uploads
        click(view(dialog(EditDialogFragment.class), R.id.buttonEditCancel));
        // Releasing the queue lets the held upload finish after the other row's dialog has come
        // and gone.
        uploads.runAll();
        waitFor("the MP3 row's uploaded mark", () -> AudCastService.dataBaseHandler.getRecording(second.getID()).getUploaded() == 1);
        assertArrayEquals("an MP3 row is sent as it is", kept, soundCloud.tracks.get(1));
        assertArrayEquals("and kept", kept, Files.readAllBytes(own.toPath()));
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutUpload));
        View otherEdit = row("Untitled#2.mp3").findViewById(R.id.linearLayoutEdit);
        view(dialog(UploadDialogFragment.class), R.id.buttonSoundCloudUpload).performClick();
        // The Edit press comes before idling, so it lands while the WAV row's conversion is still
        // running and no task is queued yet.
        otherEdit.performClick(); // another row's Edit while it converts
        idle();
        click(view(dialog(EditDialogFragment.class), R.id.buttonEditCancel));
        waitFor("the conversion to MP3", uploads::hasQueuedTasks);
        uploads.runAll();
        waitFor("the third upload", () -> soundCloud.tracks.size() == 3);
        // A fresh conversion of the same WAV yields the same bytes as the first one.
        assertArrayEquals("the converted row is sent", converted, soundCloud.tracks.get(2));

        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutUpload));
        // The upload dialog keeps its file info across rotation, and its Logout clears both
        // tokens.
        activity = rotate(activity);
        assertEquals("File: Untitled#1.wav\nSize: " + recording.getSize(), text(view(dialog(UploadDialogFragment.class), R.id.textViewSoundCloudFileInfo)));
        click(view(dialog(UploadDialogFragment.class), R.id.buttonLogout));
        assertNull(AudCastService.sharedPreferences.getString("TokenAccess", null));
        assertNull(AudCastService.sharedPreferences.getString("TokenRefresh", null));
        // Logout opens the sign-in screen with the logged-out status, and the static logout flag
        // is back to false by then.
        screen = started(SoundCloudSignInActivity.class);
        assertFalse(SoundCloudSignInActivity.logout);
        assertEquals("You are logged out of SoundCloud", text(screen.findViewById(R.id.textViewSignInStatus)));
        assertTrue(screen.findViewById(R.id.buttonSignIn).isShown());
    }
}
