package com.bratelor.fyp.DialogFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Adapter.AudioProcessing;
import com.bratelor.fyp.Adapter.CustomListAdapter;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.Handler.WaveHandler;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.io.File;
import java.io.IOException;

/**
 * This class is used to process the selected files for different audio processing by other dialog fragments.
 */

public class AudioProcessDialogFragment extends DialogFragment implements View.OnClickListener, AudioProcessing {

    /**
     * Static, so clearing it on Cancel affects every instance; each new run sets it again.
     */
    public static boolean threadFlag = true;


    AudioProcessing.EffectType effectType;
    public BoostIntensity boostIntensity;
    Button buttonCancel, buttonDone, buttonUndo, buttonHide;
    TextView textViewPleaseWait, textViewProcessing;
    ProgressBar progressBarBoostProcess;
    /**
     * Set once processing has started, so a recreated view on the same instance shows the finished
     * layout instead of starting a second run.
     */
    boolean processingStarted = false;
    LinearLayout linearLayoutPreProcessingButtons;
    LinearLayout linearLayoutPostProcessingButtons;
    RelativeLayout relativeLayoutPlayer;
    ImageButton imageButtonPlay;
    Chronometer chronometer;
    SeekBar seekBarPlayback;
    RecordingRecord recordingRecord;
    AudCastService audCastService;
    RecordingRecord recordingRecordOfTemp;
    MediaPlayerHandler mediaPlayerHandler;
    Thread threadProcessing;
    int sampleRate;

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater:           The LayoutInflater object that can be used to inflate any views in
     *                            the fragment,
     * @param container:          This is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState: This fragment is being re-constructed from a previous saved state
     *                            as given here.
     * @return The view which is create from the given layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.dialog_fragment_audio_process, container, false); //Get the layout.

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Hide the Title bar.

        //Fetch the various views from layout currently displaying the processing buttons...
        buttonUndo = (Button) rootView.findViewById(R.id.buttonUndo);
        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        buttonDone = (Button) rootView.findViewById(R.id.buttonDone);
        buttonHide = (Button) rootView.findViewById(R.id.buttonHide);
        textViewPleaseWait = (TextView) rootView.findViewById(R.id.textViewPleaseWait);
        textViewProcessing = (TextView) rootView.findViewById(R.id.textViewProcessing);

        relativeLayoutPlayer = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPlayer);
        progressBarBoostProcess = (ProgressBar) rootView.findViewById(R.id.progressBarVolumeProcess);
        linearLayoutPreProcessingButtons = (LinearLayout) rootView.findViewById(R.id.linearLayoutPreProcessingButtons);
        linearLayoutPostProcessingButtons = (LinearLayout) rootView.findViewById(R.id.linearLayoutPostProcessingButtons);

        seekBarPlayback = (SeekBar) rootView.findViewById(R.id.seekBarPlayback);
        chronometer = (Chronometer) rootView.findViewById(R.id.chronometerPlay);
        imageButtonPlay = (ImageButton) rootView.findViewById(R.id.imageButtonPlay);

        //Add listener to buttons present in post/pre processing part of layout
        buttonUndo.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonHide.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        imageButtonPlay.setOnClickListener(this);

        //Get the RecordingRecord for temporary file to be display in text fields...
        recordingRecord = CustomListAdapter.recordingRecordTemp;

        // A new AudCastService instance is built each time the view is created; this dialog uses
        // it for processing, undo and deleting the boost files.
        audCastService = new AudCastService(); // Get the AudCastService here.

        // initialize the media player handler.
        mediaPlayerHandler = MediaPlayerHandler.getInstance();
        // The handler is a singleton, so this rebinds its seek bar, play button and chronometer to
        // this dialog's views.
        mediaPlayerHandler.setViewsAndValues(seekBarPlayback, imageButtonPlay, chronometer);

        // Captured so the worker can pass this dialog to the service as its AudioProcessing
        // callback.
        final AudioProcessDialogFragment fragment = this;

        // Perform the processing for the selected recording unless it has already been started.
        if (!processingStarted) {

            threadFlag = true; // A Cancel stops only the run it was pressed in.

            //Set Visibility of funcitonal views.
            relativeLayoutPlayer.setVisibility(View.GONE);
            progressBarBoostProcess.setVisibility(View.VISIBLE);
            linearLayoutPostProcessingButtons.setVisibility(View.GONE);

            //Filter Audio on a background thread...
            threadProcessing = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Set on the worker thread just before processing begins.
                        processingStarted = true;
                        // Runs off the UI thread; processingComplete changes views, so whatever
                        // calls it from this work must do so on the UI thread.
                        // An MP3 row reaches this dialog only through Volume boost.
                        if (recordingRecord.getMp3() == 1)
                            audCastService.startBoostingProcessForMp3(recordingRecord, fragment);
                        else
                            audCastService.startAudioProcessingForWav(fragment);
                    } catch (IOException e) {
                        // A failure is only logged; the progress views stay on screen.
                        logHelper("onCreateView", e.getMessage());
                    }
                }
            });

            threadProcessing.start();

        } else {

            // No new work is started; the finished layout is shown directly.
            processingComplete();
        }

        return rootView;
    }


    /**
     * This function is called on completion of processing.
     */
    @Override
    public void processingComplete() {

        // Swaps the progress layout for the player and the post-processing buttons. This touches
        // views, so it must run on the UI thread.
        progressBarBoostProcess.setVisibility(View.GONE);
        textViewPleaseWait.setVisibility(View.GONE);
        relativeLayoutPlayer.setVisibility(View.VISIBLE);
        linearLayoutPreProcessingButtons.setVisibility(View.GONE);
        linearLayoutPostProcessingButtons.setVisibility(View.VISIBLE);
        textViewProcessing.setText("Audio Processed!");

    }

    private void logHelper(String function, String message) {
        Log.e("ProcessDialogFragment", function + "   " + message);
    }

    /**
     * Set the Volume Boost Intensity required for processing.
     *
     * @param boostIntensity
     */
    void setBoostIntensity(BoostIntensity boostIntensity) {
        this.boostIntensity = boostIntensity;
    }

    /**
     * Stops the media player when the dialog is dismissed.
     *
     * @param dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal stops playback, including dismissals made by the buttons, which also
        // stop it themselves.
        mediaPlayerHandler.stopMediaPlayer();
    }

    /**
     * Called upon click on any of the buttons.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imageButtonPlay:

                // play the media player upon click of play button
                mediaPlayerHandler.playFile(getRecordingFile(), false);
                break;
            case R.id.buttonCancel: // Cancel button clicked.
                // Cleared before the boost files are deleted and changes undone.
                threadFlag = false; // Stops the thread is any is running for processing the audio
                audCastService.deleteBoostFilesForWav(recordingRecord); //Deletes the boost data

                try {
                    audCastService.undoProcessingChanges(this); //Undo the processing changes.
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }

                mediaPlayerHandler.stopMediaPlayer(); // Media player is reset and stopped.

                dismiss(); // The currently open dialog fragment is dissmissed.

                break;
            case R.id.buttonHide: // Discards the currently closing dialog fragment (post audio processing)
                mediaPlayerHandler.stopMediaPlayer();
                dismiss();
                break;
            case R.id.buttonUndo: // Should undo the changes done to the audio file.
                // Same steps as Cancel, except threadFlag is left as it is.
                audCastService.deleteBoostFilesForWav(recordingRecord);

                try {
                    audCastService.undoProcessingChanges(this);
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }

                mediaPlayerHandler.stopMediaPlayer();

                dismiss();

                break;
            case R.id.buttonDone: // Keeps the changes that has been performed on file.
                //Delete the boost files
                audCastService.deleteBoostFilesForWav(recordingRecord);
                if (recordingRecord.getMp3() == 1)
                    getRecordingTempFile().delete(); // The original MP3 kept for Undo.

                mediaPlayerHandler.stopMediaPlayer();

                // effectType must be non-null here. Only Mixing writes the processed file's
                // attributes back to the database; for other effects the record is left unchanged.
                if (getEffectType().equals(EffectType.Mixing)) {

                    // Update the recording to the file that has a mix of audio.
                    WaveHandler.getInstance().addRecordingFileAttributes(getRecordingFile(), recordingRecord);
                    AudCastService.dataBaseHandler.updateRecording(recordingRecord);
                    BrowserFragment.customListAdapter.notifyDataSetChanged();
                }

                dismiss(); // The dialog is dismissed after any audio processing effect is applied.

                break;
        }
    }


    /**
     * Returns a File object that points to the recorded audio mp3 file in temp folder.
     *
     * @return
     */
    public File getMp3File() {

        // Temp directory plus the record's file name; for example "a.mp3" gives <temp>/a.mp3.
        return new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecord.getFileName());
    }

    /**
     * Returns a File object that points to the raw file in temp folder.
     *
     * @return Raw file related to the recording.
     */
    @Override
    public File getRawFile() {

        // "a.mp3" gives <temp>/a.raw. String.replace changes every ".mp3", and a name without
        // ".mp3" is kept as it is, giving the same path as getMp3File.
        return new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecord.getFileName().replace(".mp3", ".raw"));
    }

    /**
     * Returns a File object that points to the recorded audio mp3 temp mp3 file.
     *
     * @return
     */
    public File getRecordingTempFile() {

        // "/rec/a.mp3" gives "/rec/a.mp3temp"; this file sits beside the recording, not in the
        // temp directory.
        return new File(recordingRecord.getFilePath().replace(".mp3", ".mp3temp"));
    }


    @Override
    public RecordingRecord getRecordingRecordOfTempFile() {
        return recordingRecordOfTemp;
    }

    @Override
    public void setRecordingRecordOfTemp(RecordingRecord recordingRecordOfTemp) {
        this.recordingRecordOfTemp = recordingRecordOfTemp;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public EffectType getEffectType() {
        return effectType;
    }

    @Override
    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    @Override
    public File getRecordingFile() {
        // Play uses this path, so it plays whatever file the record currently points to.
        return new File(recordingRecord.getFilePath());
    }

    @Override
    public RecordingRecord getRecordingRecord() {
        return recordingRecord;
    }

    @Override
    public void setRecordingRecord(RecordingRecord recordingRecord) {
        this.recordingRecord = recordingRecord;
    }

    public enum BoostIntensity {

        High, Medium, Low
    }
}
