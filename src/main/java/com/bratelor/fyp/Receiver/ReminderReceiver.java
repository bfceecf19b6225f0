/*
 * Handles a fired reminder broadcast by reading the recording ID from the "ReminderKey" extra,
 * finding that recording among all stored ones, clearing its reminder flag and saving it. It then
 * posts a vibrating notification whose tap opens the reminder dialog activity with the same ID.
 * onReceive stores the context in a field before calling the builder helper, which depends on it.
 */
package com.bratelor.fyp.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bratelor.fyp.Activity.ReminderDialogActivity;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Handler.DataBaseHandler;
import com.bratelor.fyp.app.R;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Reset to null on each broadcast and left null when no recording has the requested ID.
     */
    public static RecordingRecord recordingRecord;
    private Context context;
    /**
     * Vibration timings in milliseconds: no delay, then three 500 ms buzzes separated by 500 ms
     * pauses.
     */
    long[] pattern={0,500,500,500,500,500};

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Log.e("Receiver", "Inside Receiver");

        intent.setAction("Notify");

        // A missing extra gives -1, which matches nothing unless some record has that ID.
        int recordingID = intent.getIntExtra("ReminderKey", -1);
        DataBaseHandler dataBaseHandler = DataBaseHandler.getInstance();
        recordingRecord = null;
        // Linear scan over every recording, and the first match wins.
        for (RecordingRecord r : dataBaseHandler.getAllRecordings()) {
            if (r.getID() == recordingID) {
                recordingRecord = r;
                break;
            }
        }
        // The recording may have been removed after the reminder was scheduled
        if (recordingRecord == null) {
            return;
        }
        // Clear the reminder flag now that it has fired
        recordingRecord.setReminder(0);
        dataBaseHandler.updateRecording(recordingRecord);

        Intent intentActivity = new Intent(context, ReminderDialogActivity.class);
        intentActivity.putExtra("ReminderKey", intent.getIntExtra("ReminderKey", -1));
        // Starting an activity from a receiver's context, which is not an activity, requires a new
        // task.
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder = initBasicBuilder("AudCast Reminder Alert!!",
                "Tap to Play "+recordingRecord.getFileName(), intentActivity, R.drawable.clock);
        Notification notification = builder.build();
        // A fixed ID means a newer reminder replaces any earlier one still shown.
        notificationManager.notify(Keys.KEY_REMINDER_NOTIFICATION, notification);
    }

    NotificationCompat.Builder initBasicBuilder(String title, String description, Intent toLaunch, int icon) {
        // Relies on the context saved by onReceive.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(icon)
                .setVibrate(pattern)
                .setOngoing(false);
        if (toLaunch != null) {
            // FLAG_CANCEL_CURRENT replaces an earlier matching pending intent, so a tap delivers
            // the newest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, toLaunch, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            Log.e("Receiver", "Set the pending intent ");
        }
        return notificationBuilder;
    }
}
