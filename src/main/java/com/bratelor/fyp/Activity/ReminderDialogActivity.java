/*
 * Shows a non-cancelable dialog, hosted in this activity, for the recording held in
 * ReminderReceiver.recordingRecord. The dialog's seek bar, play button and chronometer are handed
 * to the shared MediaPlayerHandler singleton, which then drives them. The play button asks that
 * handler to play the recording's file. playRecording and togglePlayPause are a separate path:
 * they work on a MediaPlayer passed in by the caller and update only the play button icon.
 */
package com.bratelor.fyp.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Receiver.ReminderReceiver;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.io.File;
import java.io.IOException;

/**
 * Dialog that plays the recording from ReminderReceiver.recordingRecord. Done stops playback and
 * cancels notification KEY_REMINDER_NOTIFICATION. Hide only closes the screen, leaving playback
 * and the notification as they are.
 */
public class ReminderDialogActivity extends Activity {

	Activity activity;
	
	//Views
	TextView textViewRecordingName;
	ImageButton imageButtonPlay;
	Chronometer chronometer;
	SeekBar seekBarPlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptsView = layoutInflater.inflate(R.layout.dialog_play_reminder, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
        textViewRecordingName = (TextView) promptsView.findViewById(R.id.textViewReminderRecording);
        imageButtonPlay = (ImageButton) promptsView.findViewById(R.id.imageButtonPlay);
        seekBarPlay = (SeekBar) promptsView.findViewById(R.id.seekBarPlayback);
        chronometer = (Chronometer) promptsView.findViewById(R.id.chronometerPlay);
        
        // ReminderReceiver.recordingRecord must already be set before this activity starts; the
        // name and the file path are both read from it.
        textViewRecordingName.setText(ReminderReceiver.recordingRecord.getFileName());
        
        final MediaPlayerHandler mediaPlayerHandler = MediaPlayerHandler.getInstance();
        // The handler is a single shared instance, so from here on it updates this dialog's views
        // instead of any it was given before.
        mediaPlayerHandler.setViewsAndValues(seekBarPlay, imageButtonPlay, chronometer);
        
        imageButtonPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mediaPlayerHandler.playFile(new File(ReminderReceiver.recordingRecord.getFilePath()), false);
			}
		});
        
        alertDialogBuilder.setView(promptsView);
        AlertDialog alertDialog;
 
        if(promptsView!=null) {
	        // Not cancelable, so Back and taps outside the dialog do not close it; only Done or
	        // Hide do.
	        alertDialogBuilder
	                .setCancelable(false)
	                .setPositiveButton("Done",
	                  new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int id) {
	                    	dialog.cancel();
	                    	((NotificationManager) getApplicationContext()
	                    			.getSystemService(NOTIFICATION_SERVICE)).cancel(Keys.KEY_REMINDER_NOTIFICATION);
	                    	// Playback is stopped through the same handler that started it, after
	                    	// the dialog and notification are dismissed and before the activity
	                    	// finishes.
	                    	mediaPlayerHandler.stopMediaPlayer();
	                    	activity.finish();	
	                    	
	                    }
	                  })
	                .setNegativeButton("Hide",
	                  new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int id) {
	                    			                    	
	                    	activity.finish();
	                      	
	                    }
	                  });
 
	                // create alert dialog
	                alertDialog = alertDialogBuilder.create();
	                alertDialog.show();
        }
		
	}
	
	/**
	 * Pauses the service's player if it is playing, and stops and releases the given player only
	 * when it is playing; a paused given player is left untouched. It then creates a new player
	 * for filePath and prepares it synchronously. An IOException from setDataSource or prepare is
	 * printed, and the method returns.
	 */
	public void playRecording(String filePath, MediaPlayer mediaPlayer) {
		try {
			if(AudCastService.mediaPlayer.isPlaying()) {
				AudCastService.mediaPlayer.pause();
			}
			
			if(mediaPlayer.isPlaying()) {
    			mediaPlayer.stop();
    			mediaPlayer.release();
    			
    		}
			
    		MediaPlayer mPlayer = new MediaPlayer();
	        mPlayer.setDataSource(filePath);
	        mPlayer.prepare();
	
	        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	            	// Restores the play icon when the recording reaches its end.
	            	imageButtonPlay.setImageResource(R.drawable.play_button);
	            }
	        });
	        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            public void onPrepared(MediaPlayer mp) {
	                mp.start();
	                
	                imageButtonPlay.setImageResource(R.drawable.pause_button);
	            }
	        });
    		    		
    	} catch (IOException e) {
	        e.printStackTrace();
	    }
    }
	
	/**
	 * Flips between pause and start, and sets the icon to the action that is now available: the
	 * play icon after pausing, the pause icon after starting.
	 */
	public void togglePlayPause(MediaPlayer mediaPlayer) {
		if(mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			imageButtonPlay.setImageResource(R.drawable.play_button);
		}
		else {
			mediaPlayer.start();
			imageButtonPlay.setImageResource(R.drawable.pause_button);
		}
			
	}

}
