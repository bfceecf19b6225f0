/*
 * Drives playback of one audio file through the MediaPlayer and playback state held statically in
 * AudCastService, and keeps a seek bar, a play/pause button and one or two chronometers in step
 * with it. One shared instance holds the views, which must be bound with setViewsAndValues,
 * setViews or resumeViews before playFile, togglePlayPause or the stop helpers run, or those calls
 * reach null views. playFile either loads the file into a fresh player through loadFile or, when a
 * file is loaded and the state is not Stopped, hands off to togglePlayPause. startSeeking runs a
 * Timer that advances the seek bar in fixed steps on the UI thread, the seek listener maps user
 * drags back to player positions, and the completion listener returns everything to Stopped.
 */
package com.bratelor.fyp.Handler;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.Service.AudCastService.State;
import com.bratelor.fyp.app.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import static com.bratelor.fyp.Service.AudCastService.mediaPlayer;
import static com.bratelor.fyp.Service.AudCastService.stateMediaPlayer;

public class MediaPlayerHandler
{
    /**
     * Lazily created by getInstance and kept for the life of the process, so views bound by one
     * screen stay bound until another bind call replaces them.
     */
    static MediaPlayerHandler mediaPlayerHandler;
    private MediaPlayerHandler()
    {
    }


    /**
     * Last seek-bar step written by the timer, on the 0 to smoothnessFactor scale rather than in
     * milliseconds.
     */
    int currentProgress;
    public int getCurrentProgress()
    {
        return currentProgress;
    }

    public static MediaPlayerHandler getInstance()
    {
        if(mediaPlayerHandler==null)
        {
            mediaPlayerHandler = new MediaPlayerHandler();
        }

        return mediaPlayerHandler;
    }

    /**
     * Static, so the last played file outlives any one caller; playFile() with no arguments
     * replays or resumes it.
     */
    public static File file;

    public File getFile()
    {
        return file;
    }

    /**
     * smoothnessFactor is the seek bar's maximum, set to 500 by setViewsAndValues and setViews,
     * and amountToUpdate is how many milliseconds one seek-bar step covers, so amountToUpdate
     * times the progress approximates the playback position.
     */
    int smoothnessFactor;
    SeekBar seekBar=null;
    ImageButton imageButtonPlay=null;
    Chronometer chronometer=null,chronometerRemainingTime =null;
    int duration;
    int amountToUpdate;

    public void setViewsAndValues(SeekBar seekBar,ImageButton imageButtonPlay,Chronometer currentTime)
    {
        this.seekBar = seekBar;
        this.imageButtonPlay = imageButtonPlay;
        this.chronometer = currentTime;
        this.chronometerRemainingTime = null;
        this.smoothnessFactor = 500;
    }


    public void setViewsAndValues(SeekBar seekBar,ImageButton imageButtonPlay,Chronometer currentTime,Chronometer remainingTime)
    {
        setViewsAndValues(seekBar,imageButtonPlay,currentTime);
        this.chronometerRemainingTime = remainingTime;
        // Both chronometers read zero elapsed time until a file is loaded and their bases are set
        // from its duration.
        this.chronometer.setBase(SystemClock.elapsedRealtime());
        this.chronometerRemainingTime.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Starts the shared player, marks it Playing and starts the seek timer from position 0 once
     * the player reports it is prepared.
     */
    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            mediaPlayer.start();
            stateMediaPlayer = State.Playing;
            startSeeking(mp.getDuration(),0);
        }
    };


    public void playFile(File file,boolean flag)
    {
        MediaPlayerHandler.file = file;

        // Stopped means the player has no prepared source it can start, so the file is loaded
        // afresh; flag forces a reload even during playback, and any other state only toggles
        // pause.
        if(stateMediaPlayer==State.Stopped || flag)
        {
            try
            {
                loadFile(file);
            }
            catch(IOException ioException)
            {
                // A failed load returns before the button, listeners and chronometers are touched.
                toastHelper("\"" + file.getName() + "\" not found");
                return;
            }

            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnCompletionListener(onCompleteListener);
            imageButtonPlay.setImageResource(R.drawable.pause_button);

            if(chronometerRemainingTime!=null)
            {
                // A base of now minus the duration makes the remaining-time chronometer show the
                // full length, e.g. 00:45 for a 45,000 ms file, while the elapsed one shows 00:00.
                chronometerRemainingTime.setBase(SystemClock.elapsedRealtime() - getPlayer().getDuration());
                chronometer.setBase(SystemClock.elapsedRealtime());
                logHelper("Chronometers are all set... This means that chronometerRemainingTime is not null");
            }

            if(chronometer!=null)
            {
                chronometer.start();
            }

        }
        else
        {
            togglePlayPause();
        }
    }


    public void playFile()
    {
        playFile(file,false);
    }


    private void toastHelper(String msg)
    {
        // Uses MainActivity.activity as the context, so that field must already be set.
        Toast.makeText(MainActivity.activity, msg, Toast.LENGTH_SHORT).show();
    }

    public Timer timer;

    public void loadFile(File file) throws IOException
    {
        MediaPlayerHandler.file = file;
        // With no shared player the service is started again; the player created below is used
        // either way.
        if(mediaPlayer==null)
        {
            Intent startServiceAgain = new Intent(MainActivity.activity, AudCastService.class);
            MainActivity.activity.startService(startServiceAgain);
        }

        // The service makes its player asynchronously, so there may be none yet. An old player is
        // stopped when it is playing and released in any case before the shared reference is
        // overwritten.
        if(mediaPlayer!=null)
        {
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();

        }

        // The state is Stopped while the new player is created and prepared; prepare() runs
        // synchronously and its IOException reaches the caller, which in playFile becomes the
        // toast.
        stateMediaPlayer = State.Stopped;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(file.getAbsolutePath());
        mediaPlayer.prepare();
        if(seekBar!=null)
        {
            // Resets the bar before any timer moves it for the new file.
            seekBar.setProgress(0);
        }
        if(chronometerRemainingTime!=null)
        {
            chronometerRemainingTime.setBase(SystemClock.elapsedRealtime() - getPlayer().getDuration());
            chronometer.setBase(SystemClock.elapsedRealtime());
        }
    }

    private void logHelper(String string)
    {
        Log.e("MediaPlayerHandler",string);
    }

    /**
     * Restarts the seek-bar timer for a track of duration ms, beginning at progress ms. Example:
     * duration 60,000 and progress 30,000 give a step of 60,000 / 500 = 120 ms, the bar starts at
     * 250 of 500, and the timer adds one step every 120 ms.
     */
    public void startSeeking(final int duration,final int progress)
    {

        try
        {
            // The elapsed chronometer base is shifted back by progress so it reads the current
            // position instead of zero.
            chronometer.setBase(SystemClock.elapsedRealtime() - progress);
            this.duration = duration;
            // Integer division: a track shorter than 500 ms gives a step of 0, the division below
            // then throws ArithmeticException, and the catch only logs it, so no timer runs.
            amountToUpdate = duration / smoothnessFactor;
            seekBar.setOnSeekBarChangeListener(changeListenerSeekBar);
            seekBar.setMax(smoothnessFactor);
            seekBar.setProgress(progress / amountToUpdate);

            // Cancelling the previous timer keeps a single timer ticking; two would advance the
            // bar twice per step.
            if (timer != null)
            {
                timer.cancel();
                timer = null;
                Log.e("MediaPlayerHandler", "TImer is NULLLLLLLL!! now");
            }

            timer = new Timer();
            timer.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // Views may only be changed on the UI thread, so each tick is posted there
                        // from the timer thread.
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (mediaPlayer.isPlaying())
                                {
                                    // Stops advancing once the step count times the step size
                                    // reaches the duration plus the start offset; setProgress also
                                    // clamps at the bar's maximum.
                                    if((amountToUpdate * seekBar.getProgress()) < (duration + progress))
                                    {
                                        currentProgress = seekBar.getProgress();
                                        currentProgress += 1;
                                        seekBar.setProgress(currentProgress);
                                        Log.e("Timer", currentProgress + " " + mediaPlayer.getCurrentPosition() + " " + amountToUpdate);
                                    }
                                } else
                                {
                                    // Once the player is paused or finished the timer cancels
                                    // itself; togglePlayPause creates a new one on resume.
                                    timer.cancel();
                                }
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }, 10, amountToUpdate);
        }
        catch(ArithmeticException ae)
        {

            Log.e("MediaPlayerHandler",ae.getMessage());
        }
        catch (NullPointerException npe)
        {
            Log.e("MediaPlayerHandler",npe.getMessage());
        }
    }



    private SeekBar.OnSeekBarChangeListener changeListenerSeekBar = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only drags by the user seek; skipping programmatic changes keeps the timer's own
            // setProgress calls from seeking the player on every tick.
            if(fromUser)
            {
                try
                {
                    // Maps the bar step back to milliseconds: with a 60,000 ms track, step 250
                    // seeks to 120 × 250 = 30,000 ms, and the chronometer is then rebased on the
                    // player's reported position.
                    mediaPlayer.seekTo((duration / smoothnessFactor) * progress);
                    seekBar.setProgress(progress);
                    chronometer.setBase(SystemClock.elapsedRealtime() - mediaPlayer.getCurrentPosition());
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };


    /**
     * Runs when playback reaches the end and returns the bar, elapsed chronometer and button to
     * their idle state.
     */
    MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {

            logHelper("Here in complete Listener");

            try {
                seekBar.setProgress(0);
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                // Marking the player Stopped makes the next playFile load the file afresh. The
                // notification KEY_NOTIFICATION_ID is removed.
                stateMediaPlayer = State.Stopped;
                imageButtonPlay.setImageResource(R.drawable.play_button);
                NotificationManager notificationManager = (NotificationManager) MainActivity.activity.getSystemService(MainActivity.activity.NOTIFICATION_SERVICE);
                notificationManager.cancel(Keys.KEY_NOTIFICATION_ID);
            }
            catch(NullPointerException npe)
            {
                Log.e("MediaPlayerHandler",npe.getMessage());
            }
        }
    };


    /**
     * Works on whatever player is currently shared, so loadFile must already have produced one.
     */
    public void togglePlayPause()
    {
        MediaPlayer mediaPlayer = getPlayer();
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            stateMediaPlayer = State.Paused;
            imageButtonPlay.setImageResource(R.drawable.play_button);

            chronometer.stop();
        } else
        {

            mediaPlayer.start();
            // Rebasing on the player's real position keeps paused time out of the elapsed display,
            // and startSeeking restarts the timer from that position because the old timer
            // cancelled itself on pause.
            chronometer.setBase(SystemClock.elapsedRealtime() - mediaPlayer.getCurrentPosition());
            chronometer.start();
            stateMediaPlayer = State.Playing;
            startSeeking(mediaPlayer.getDuration(),mediaPlayer.getCurrentPosition());
            imageButtonPlay.setImageResource(R.drawable.pause_button);
        }
    }

    public void stopMediaPlayer()
    {
        // A stopped MediaPlayer has to be prepared again before it can start; marking the state
        // Stopped makes the next playFile go through loadFile instead of toggling.
        mediaPlayer.stop();
        stateMediaPlayer = State.Stopped;
    }

    /**
     * Formats ms as minutes and seconds, e.g. 125,000 ms gives 125 s, two passes of the loop and
     * 02:05; minutes are not capped at 59, and -1 leaves the text as it was.
     */
    private void setTextViewTime(TextView textViewTime,int ms)
    {
        int seconds = ms;
        int minutes = 0;
        String timeFormat;
        if(ms!=-1)
        {
            seconds = seconds / 1000;
            while (seconds > 59)
            {
                seconds = seconds - 60;
                minutes++;
            }

            timeFormat = "%02d:%02d";
            textViewTime.setText(String.format(timeFormat, minutes, seconds));
        }
    }

    /**
     * Rebinds the chronometers and button after a screen is rebuilt and syncs them to the current
     * player; the seek bar already bound is kept and only repositioned. Any exception, such as no
     * player or no bound seek bar, is printed and the remaining steps are skipped.
     */
    public void resumeViews(Chronometer remainingTime,Chronometer currentTime,ImageButton imageButtonPlay)
    {
        try
        {
            chronometerRemainingTime = remainingTime;
            chronometer = currentTime;
            this.imageButtonPlay = imageButtonPlay;

            chronometer.setBase(SystemClock.elapsedRealtime() - mediaPlayer.getCurrentPosition());
            chronometerRemainingTime.setBase(SystemClock.elapsedRealtime() - getPlayer().getDuration());

            // Recomputed from the current player, since the loaded file may differ in length from
            // the one startSeeking last saw.
            amountToUpdate = mediaPlayer.getDuration() / smoothnessFactor;
            seekBar.setProgress (mediaPlayer.getCurrentPosition () / amountToUpdate);
            // Attached again so the completion callback acts on the newly bound views.
            mediaPlayer.setOnCompletionListener(onCompleteListener);
            seekBar.setMax(smoothnessFactor);
            // Only Playing restarts the elapsed chronometer; any other state shows the play icon
            // with the chronometer held at the current position.
            if (stateMediaPlayer == State.Playing)
            {
                imageButtonPlay.setImageResource(R.drawable.pause_button);
                chronometer.start();
            }
            else
            {
                imageButtonPlay.setImageResource(R.drawable.play_button);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public MediaPlayer getPlayer()
    {
        return mediaPlayer;
    }

    /**
     * Unlike setViewsAndValues, leaves the chronometer bases unchanged.
     */
    public void setViews(SeekBar seekBar, ImageButton imageButton,Chronometer currentTime,Chronometer remainingTime)
    {
        this.seekBar = seekBar;
        this.imageButtonPlay = imageButton;
        chronometer = currentTime;
        chronometerRemainingTime = remainingTime;
        smoothnessFactor=500;
    }

    /**
     * This and the next two helpers throw NullPointerException when their views have not been
     * bound.
     */
    public void stopSeekBar() throws NullPointerException
    {
        seekBar.setProgress(0);
    }

    public void stopChronometers() throws NullPointerException
    {
        chronometer.stop();
        chronometerRemainingTime.stop();

        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometerRemainingTime.setBase(SystemClock.elapsedRealtime());
    }

    public void resetPlayButton() throws NullPointerException
    {
        imageButtonPlay.setImageResource(R.drawable.play_button);
    }

    public void stopTimer() throws NullPointerException
    {

        // A second call does nothing, as the field is cleared after cancelling.
        if(timer!=null)
        {
            timer.cancel();
            timer = null;
        }
    }

}
