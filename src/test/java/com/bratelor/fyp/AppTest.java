package com.bratelor.fyp;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Adapter.ListItem;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.ConvertDialogFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would: launched by StartApp, driven through its own views and menus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity activity;

    @Before
    public void launch() {
        activity = StartApp.launch();
    }

    @After
    public void tearDown() {
        if (AudCastService.isRecorderRunning()) {
            AudCastService.stopRecording();
        }
        Device.uninstall();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, for animations and playback. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
            idle();
        }
    }

    /** Real time, which the recorder's threads and the microphone run on (SystemClock.sleep only moves Robolectric's clock). */
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected void showTab(int position) {
        activity.getSupportActionBar().setSelectedNavigationItem(position);
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected List<RecordingRecord> recordings() {
        return AudCastService.dataBaseHandler.getAllRecordings();
    }

    /** The screen the app asked for last, started as Android would. */
    protected <T extends android.app.Activity> T started(Class<T> type) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a row of a list, as a tap does. */
    protected static void pick(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(text)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Records on the Recorder tab for about the given time, then waits for its row. */
    protected RecordingRecord record(long millis) {
        showTab(0);
        int before = recordings().size();
        click(R.id.linearLayoutRecord);
        sleep(millis);
        click(R.id.linearLayoutStop);
        waitFor("the recording's row", () -> recordings().size() > before);
        waitFor("the recorder to write its last samples", () -> !writer().isAlive());
        idleFor(1100);
        List<RecordingRecord> all = recordings();
        return all.get(all.size() - 1);
    }

    private static Thread writer() {
        return (Thread) field(AudCastService.class, null, "threadBufferedWrite");
    }

    /** A field the app keeps to itself, such as a worker thread. */
    protected static Object field(Class<?> type, Object owner, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Converts the rows of those names through the multi-select Convert item and waits for the end. */
    protected void convert(String... fileNames) {
        showTab(1);
        for (String fileName : fileNames) {
            longPress(fileName);
        }
        actionItem(R.id.menu_convert);
        click(view(dialog(ConvertDialogFragment.class), R.id.buttonConvertOk));
        waitFor("the rows on MP3", () -> recordings().stream().noneMatch(r -> r.getMp3() == 0 && java.util.Arrays.asList(fileNames).contains(r.getFileName())));
        waitFor("the conversion to end", () -> AudCastApplication.convertingRecording == -1);
        idleFor(500);
    }

    /** Recreates the screen as a rotation does and returns the new one, with the dialogs the old one showed. */
    @SuppressWarnings("unchecked")
    protected static <T extends android.app.Activity> T rotate(T screen) {
        screen.recreate();
        idle();
        for (android.app.Activity again : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            if (again.getClass() == screen.getClass()) {
                return (T) again;
            }
        }
        throw new AssertionError("no new " + screen.getClass().getSimpleName());
    }

    /** The dialog fragment of the given type that is showing, with its dialog's views. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        return dialog(activity, type);
    }

    protected static <T extends DialogFragment> T dialog(FragmentActivity host, Class<T> type) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static View view(DialogFragment fragment, int id) {
        Dialog dialog = fragment.getDialog();
        return dialog.findViewById(id);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A long press on the recording's row of the Player list. */
    protected void longPress(String fileName) {
        View row = row(fileName);
        BrowserFragment.listView.getOnItemLongClickListener().onItemLongClick(BrowserFragment.listView, row, BrowserFragment.listView.getPositionForView(row), 0);
        idle();
    }

    /** Picks an item of the multi-select action mode's menu. */
    protected static void actionItem(int id) {
        BrowserFragment.actionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The row of the Player list that shows the recording of that name, scrolled into view. */
    protected View row(String fileName) {
        ListView list = BrowserFragment.listView;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i).findViewById(R.id.textViewRecordingItem)).equals(fileName)) {
                    return list.getChildAt(i);
                }
            }
            for (int i = 0; i < list.getCount(); i++) {
                if (((ListItem) list.getItemAtPosition(i)).getRecording().getFileName().equals(fileName)) {
                    list.setSelection(i);
                }
            }
            idle();
        }
        throw new AssertionError("no row for " + fileName);
    }
}
