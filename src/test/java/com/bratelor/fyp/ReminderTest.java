/*
 * Walks one reminder through its life: saved from the recorder tab, refused for a past date,
 * scheduled with AlarmManager, fired, and shown as a notification that opens
 * ReminderDialogActivity to play the recording. It is then removed and saved again across a
 * rotation. Dates are set through the static DatePickerFragment.datePicker, and each step is
 * checked against the database row, the alarm shadow or the Player tab row.
 */
package com.bratelor.fyp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.ReminderDialogActivity;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.ReminderDialogFragment;
import com.bratelor.fyp.Fragment.DatePickerFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    /**
     * Sets the picker that DatePickerFragment exposes statically, then idles so the open dialog
     * takes up the new date before Save is pressed.
     */
    private static void pickDate(Calendar day) {
        DatePickerFragment.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        idle();
    }

    @Test
    public void savesRefusesFiresAndRemovesAReminder() throws Exception {
        RecordingRecord recording = record(1200);
        click(MainActivity.recorderFragment.getView().findViewById(R.id.linearLayoutReminder));
        ReminderDialogFragment reminder = dialog(ReminderDialogFragment.class);
        // Each of the three buttons must be at least its minimum height, so their words are not
        // clipped.
        for (int id : new int[]{R.id.buttonRemoveReminder, R.id.buttonCancelReminder, R.id.buttonSaveReminder}) {
            assertTrue("the button shows its word", view(reminder, id).getHeight() >= view(reminder, id).getMinimumHeight());
        }
        // Yesterday is picked first; saving it is refused as already passed, and the same dialog
        // is used for the next try.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(day);
        click(view(reminder, R.id.buttonSaveReminder));
        assertEquals("Date & Time already passed!", toast());
        // Adding two days to yesterday gives tomorrow, which is accepted.
        day.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(day);
        // The expected text joins the day, the month text from WaveHandler.theMonth and the year
        // as "day month,year", the form both the title and the stored reminder date use.
        String date = day.get(Calendar.DAY_OF_MONTH) + " " + com.bratelor.fyp.Handler.WaveHandler.getInstance().theMonth(day.get(Calendar.MONTH)) + "," + day.get(Calendar.YEAR);
        assertTrue(text(view(reminder, R.id.textViewReminderTitle)).endsWith(" on " + date));
        click(view(reminder, R.id.buttonSaveReminder));
        assertNull(dialog(ReminderDialogFragment.class));

        RecordingRecord row = AudCastService.dataBaseHandler.getRecording(recording.getID());
        // Saving sets the row's reminder flag to 1 and stores the same date text.
        assertEquals(1, row.getReminder());
        assertEquals(date, row.getReminderDate());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 12 * 3600 * 1000L);
        showTab(1);
        // The Player tab row shows the stored time and date together.
        assertEquals("Reminder: " + row.getReminderTime() + " on " + date,
                text(row("Untitled#1.wav").findViewById(R.id.textViewReminderDateAndTime)));

        // Sending the alarm's PendingIntent fires the reminder by hand: the flag returns to 0 and
        // notification 2 offers to play the recording.
        alarm.operation.send();
        idle();
        assertEquals(0, AudCastService.dataBaseHandler.getRecording(recording.getID()).getReminder());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals("Tap to Play Untitled#1.wav", shadowOf(notification).getContentText());
        // The notification's saved intent launches ReminderDialogActivity, whose alert dialog
        // names the recording and can start playback.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ReminderDialogActivity.class, opened).setup();
        View played = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageButtonPlay);
        assertEquals("Untitled#1.wav", text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewReminderRecording)));
        played.performClick();
        idle();
        assertEquals(AudCastService.State.Playing, AudCastService.stateMediaPlayer);

        // The row is expanded and given 300 ms to open, so its Reminder view can be pressed.
        click(row("Untitled#1.wav").findViewById(R.id.imageViewToggle));
        idleFor(300);
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutReminder));
        // Remove cancels the alarm and clears the stored date to an empty string.
        click(view(dialog(ReminderDialogFragment.class), R.id.buttonRemoveReminder));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("", AudCastService.dataBaseHandler.getRecording(recording.getID()).getReminderDate());
        // The dialog is reopened and the activity rotated before the date is picked, so saving
        // must work from the recreated dialog.
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutReminder));
        activity = rotate(activity);
        pickDate(day);
        click(view(dialog(ReminderDialogFragment.class), R.id.buttonSaveReminder));
        assertEquals(date, AudCastService.dataBaseHandler.getRecording(recording.getID()).getReminderDate());
        // Saving a reminder leaves the recording's tag unchanged.
        assertEquals("the recording keeps its tag", recording.getTag(), recordings().get(0).getTag());
        click(row("Untitled#1.wav").findViewById(R.id.linearLayoutReminder)); // on the recreated screen
        assertTrue(dialog(ReminderDialogFragment.class).isVisible());
    }
}
