package com.bratelor.fyp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Service.AudCastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would on this host: MainActivity is launched, the AudCastService it
 * started is created, and the screen is written to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static ActivityController<MainActivity> controller;

    public static MainActivity launch() {
        // The app's database cursors are left to the garbage collector; keep its reports quiet.
        dalvik.system.CloseGuard.setEnabled(false);
        resetStatics();
        Device.install();
        return open();
    }

    /** Opens MainActivity again in the same process, as after leaving it with Back. */
    public static MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        Robolectric.buildService(AudCastService.class).create();
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The app keeps its state in static fields, which outlive one test in Robolectric's class
     * loader; each launch starts from a fresh process state instead.
     */
    static void resetStatics() {
        try {
            for (String[] field : new String[][]{{"Handler.DataBaseHandler", "dataBaseHandler"},
                    {"Handler.MediaPlayerHandler", "mediaPlayerHandler"}, {"Fragment.BrowserFragment", "customListAdapter"},
                    {"Fragment.BrowserFragment", "listView"}, {"Adapter.CustomListAdapter", "recordingRecordTemp"}}) {
                java.lang.reflect.Field f = Class.forName("com.bratelor.fyp." + field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AudCastService.stateRecorder = AudCastService.State.Stopped;
        AudCastService.stateMediaPlayer = AudCastService.State.Stopped;
        AudCastService.expandingID = -1;
        AudCastService.collapsingID = -1;
        com.bratelor.fyp.Class.AudCastApplication.selectedRecording = -1;
        com.bratelor.fyp.Class.AudCastApplication.uploadingRecording = -1;
        com.bratelor.fyp.Class.AudCastApplication.convertingRecording = -1;
        com.bratelor.fyp.DialogFragment.AudioProcessDialogFragment.threadFlag = true;
        com.bratelor.fyp.Activity.SoundCloudSignInActivity.logout = false;
    }

    public static File screenshot(android.app.Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        System.out.println("AudCast started; screen written to " + screenshot(activity, "screenshot").getAbsolutePath());
    }
}
