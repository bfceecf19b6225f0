/*
 * Drives the recorder screen from the shared static state of AudCastService. Clicks call
 * startRecording, pauseRecording or stopRecording and switch the buttons, labels and weight
 * animations to match the new state. The on-screen Chronometer is seeded from the elapsed time it
 * already shows. When the fragment pauses, it copies its file name and clock into AudCastService's
 * static TextView and Chronometer. When it resumes, it reads them back to rebuild the UI, so the
 * visible timer carries on across pauses and recreations. It also estimates the recording hours
 * left from free storage and the saved sample rate, and handles renaming through the Renaming
 * callback.
 */
package com.bratelor.fyp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Activity.AudioQualityActivity;
import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.SettingActivity;
import com.bratelor.fyp.Activity.TagsManagerActivity;
import com.bratelor.fyp.Adapter.Renaming;
import com.bratelor.fyp.Animation.WeightScaleAnimation;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.AboutDialogFragment;
import com.bratelor.fyp.DialogFragment.ReminderDialogFragment;
import com.bratelor.fyp.DialogFragment.RenameDialogFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Renaming so that RenameDialogFragment can hand the new name back through
 * renameTriggered.
 */
public class RecorderFragment extends Fragment implements Renaming{

    /**
     * Opened in initializeViews on the "AudCastService" preferences file; read for the
     * "TagSelected" and "SampleRate" keys.
     */
    SharedPreferences sharedPreferences;
    /**
     * Set when the user renames before or during a recording, so initiateRecordingUI keeps the
     * custom name instead of the service's. Cleared by initiateStoppedUI.
     */
    boolean renameTriggered=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recorder, container, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        initializeViews(rootView);
        return rootView;
    }

    private void initializeViews(View rootView){
        logHelper("Fragment_InitializeViews");
        imageButtonRecord_Large = (ImageButton) rootView.findViewById(R.id.imageButtonRecord_Large);
        imageButtonRecord_Large.setOnClickListener(clickListenerFragment);

        linearLayoutTagsManager = (LinearLayout)rootView.findViewById(R.id.linearLayoutTagsManager);
        linearLayoutTagsManager.setOnClickListener(clickListenerFragment);

        linearLayoutRecord = (LinearLayout) rootView.findViewById(R.id.linearLayoutRecord);
        linearLayoutStop = (LinearLayout) rootView.findViewById(R.id.linearLayoutStop);
        // Stop starts disabled; initiateRecordingUI and initiatePausedUI enable it once there is
        // something to stop.
        linearLayoutStop.setEnabled(false);
        textViewStop = (TextView)rootView.findViewById(R.id.textViewDone);
        textViewRecord = (TextView)rootView.findViewById(R.id.textViewRecord);
        linearLayoutRecord.setOnClickListener(clickListenerFragment);
        linearLayoutStop.setOnClickListener(clickListenerFragment);
        imageButtonRecord_Small = (ImageButton) rootView.findViewById(R.id.imageButtonRecord_Small);
        imageButtonStop = (ImageButton) rootView.findViewById(R.id.imageButtonDone);
        imageButtonStop.setEnabled(false);
        linearLayoutReminders = (LinearLayout) rootView.findViewById(R.id.linearLayoutReminder);
        linearLayoutReminders.setOnClickListener(clickListenerFragment);

        sharedPreferences = getActivity().getSharedPreferences("AudCastService", Context.MODE_PRIVATE);
        timeChronometer = (Chronometer)rootView.findViewById(R.id.chronometerRecorder);
        // Starts in the padded HH:MM:SS form, which getCurrentElapsedTime_Fragment later parses
        // back into milliseconds.
        timeChronometer.setText("00:00:00");
        timeChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Pads the Chronometer's own text to HH:MM:SS on each tick: 4 chars "1:05" becomes
                // "00:01:05", 5 chars "01:05" becomes "00:01:05", 7 chars "1:01:05" becomes
                // "01:01:05". Every check reads the text captured before padding, so at most one
                // branch rewrites it per tick.
                CharSequence textSelected = chronometer.getText();
                Log.e("Chronometer Length", chronometer.getText().toString());
                if ((textSelected != null ? textSelected.length() : 0)==4){
                    chronometer.setText("00:0"+textSelected);
                }
                if ((textSelected != null ? textSelected.length() : 0)==5){
                    chronometer.setText("00:"+textSelected);
                }
                else if ((textSelected != null ? textSelected.length() : 0)==7) {
                    chronometer.setText("0"+textSelected);
                }
            }
        });
        textViewWavFileName = (TextView)rootView.findViewById(R.id.textViewFileName);
        textViewStorage = (TextView) rootView.findViewById(R.id.textViewSizeRemaining);
        textViewCurrentSettings = (TextView)rootView.findViewById(R.id.textViewCurrentSettings);
        textViewCurrentSettings.setOnClickListener(clickListenerFragment);
        textViewTag = (TextView)rootView.findViewById(R.id.textViewTag);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        // The initial name comes from the service; recoverUI may replace it with the copy saved in
        // onPause.
        textViewWavFileName.setText(AudCastService.getFileName());

    }

    private ImageButton imageButtonRecord_Large;
    private ImageButton imageButtonStop;
    private LinearLayout linearLayoutTagsManager;
    private LinearLayout linearLayoutRecord;
    private LinearLayout linearLayoutStop;
    private LinearLayout linearLayoutReminders;

    private TextView textViewRecord;
    private TextView textViewStop;

    /**
     * Static, so the last created view replaces these for every instance; the static
     * updateProgressBarAmplitude relies on the same pattern for mProgressBar.
     */
    public static TextView textViewWavFileName, textViewCurrentSettings, textViewStorage, textViewTag;
    private Chronometer timeChronometer;
    private ImageButton imageButtonRecord_Small;
    /**
     * Pulse animation for the large record button. It is created in recoverUI and in
     * initiateRecordingUI, so it exists before any click handler calls cancel() on it.
     */
    public static ScaleAnimation scaleAnimation;
    WeightScaleAnimation weightScaleAnimation;
    /**
     * Static so that updateProgressBarAmplitude can update it without a fragment instance.
     */
    private static ProgressBar mProgressBar;

    @Override
    public void onPause() {
        super.onPause();
        // Hands the visible file name to the service's static TextView, so recoverUI can restore
        // it after the view is rebuilt.
        AudCastService.textViewFileName = new TextView(getActivity());
        AudCastService.textViewFileName.setText(textViewWavFileName.getText().toString());
        logHelper("onPause");
        if (AudCastService.chronometer == null) {
            AudCastService.chronometer = new Chronometer(getActivity());
        }
        // Paused: only the frozen text is copied. Recording: the service Chronometer keeps
        // counting from the same point, with its own padding listener. Any other state: it is
        // reset to zero.
        if (AudCastService.stateRecorder == AudCastService.State.Paused){
            AudCastService.chronometer.setText(timeChronometer.getText().toString());
        }
        else if (AudCastService.stateRecorder == AudCastService.State.Recording) {
            // For example, "00:02:10" parses to 130000 ms, so the base becomes now minus 130 s and
            // the service clock reads 02:10 at once.
            int currentElapsedTime = getCurrentElapsedTime_Fragment();
            AudCastService.chronometer.setBase(SystemClock.elapsedRealtime() - currentElapsedTime);
            AudCastService.chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    CharSequence textSelected = chronometer.getText();
                    if (textSelected.length() == 5) {
                        chronometer.setText("00:" + textSelected);
                    } else if (textSelected.length() == 7) {
                        chronometer.setText("0" + textSelected);
                    }
                }
            });
            AudCastService.chronometer.start();
        }
        else{
            AudCastService.chronometer.setText("00:00:00");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logHelper("onResume");
        setStatsInsideFragment();
        recoverUI();
    }

    /**
     * Runs on every resume, after setStatsInsideFragment. It restores the tag label, the file name
     * and the timer from the service, then applies the button layout for the current state.
     */
    private void recoverUI(){
        textViewTag.setText("Tag: "+sharedPreferences.getString("TagSelected", "Recording"));
        // Recreated here so initiatePausedUI and initiateStoppedUI always have an animation to
        // cancel, even before recording has started in this instance.
        scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        if (AudCastService.textViewFileName!=null) {
            textViewWavFileName.setText(AudCastService.textViewFileName.getText().toString());
        }
        if (AudCastService.chronometer != null) {
            // For a paused or stopped recording only the displayed text is needed. While
            // recording, the fragment takes the service's base, moved 500 ms earlier, so its clock
            // reads half a second ahead of the service's.
            if (AudCastService.stateRecorder == AudCastService.State.Paused || AudCastService.stateRecorder == AudCastService.State.Stopped) {
                timeChronometer.setText(AudCastService.chronometer.getText().toString());
            } else {
                int millisOffSet = 500;
                timeChronometer.setBase(AudCastService.chronometer.getBase() - millisOffSet);
            }
            // The fragment's own Chronometer takes over from here; setUIState starts it again if
            // recording.
            AudCastService.chronometer.stop();
        }
        setUIState();
    }

    private void setUIState() {
        // Only Recording restarts the clock. For Stopped or any other state the timer display is
        // simply reset to zero.
        if (AudCastService.stateRecorder == AudCastService.State.Recording) {
            initiateRecordingUI();
            timeChronometer.start();
        }
        else if (AudCastService.stateRecorder == AudCastService.State.Paused) {
            initiatePausedUI();
            timeChronometer.stop();
        }
        else{
            timeChronometer.setText("00:00:00");
        }
    }

    /**
     * Converts free space on the data partition into hours of recording at the saved sample rate.
     * For example, 1060 MB free at 44100 Hz gives 1060 / 5.3 = 200 minutes, / 60 = 3.3 hours
     * shown.
     */
    private void setStatsInsideFragment() {
        try{
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // getBlockSizeLong and getAvailableBlocksLong exist only from API 18. On older
            // platforms they raise NoSuchMethodError, which the catch below handles by blanking
            // the storage text.
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            // 1048576 = 1024 * 1024, so this is whole mebibytes, rounded down by integer division.
            long megAvailable = bytesAvailable / 1048576;
            // If no rate has been saved yet, MainActivity is asked to pick and store one before
            // the value is read again below.
            if (sharedPreferences.getInt("SampleRate", -1) == -1){
                MainActivity.mainActivity.setValidSampleRate();
            }
            int sampleRate = sharedPreferences.getInt("SampleRate", -1);
            logHelper("Sample Rate inside Stats "+sampleRate);
            float hours = 0;
            // Each divisor is the megabytes used per minute at that rate; dividing by 60 turns
            // minutes into hours. Any rate not listed, including -1, leaves hours at 0 and shows
            // "0.0 Hours Left".
            switch (sampleRate){
                case 8000:{
                    hours = (float)((megAvailable)/(0.96)/60);
                    break;
                }
                case 11025:{
                    hours = (float)((megAvailable)/(1.3)/60);
                    break;
                }
                case 16000:{
                    hours = (float)((megAvailable)/(1.9)/60);
                    break;
                }
                case 22050:{
                    hours = (float)((megAvailable)/(2.6)/60);
                    break;
                }
                case 32000:{
                    hours = (float)((megAvailable)/(3.8)/60);
                    break;
                }
                case 44100:{
                    hours = (float)((megAvailable)/(5.3)/60);
                    break;
                }
                case 48000:{
                    hours = (float)((megAvailable)/(5.8)/60);
                    break;
                }
            }
            if (textViewCurrentSettings != null) {
                textViewStorage.setText(String.format("%.1f", hours) + " Hours Left");
                // Falls back to 44100 for display only if the key is still missing.
                textViewCurrentSettings.setText(getActivity().getSharedPreferences("AudCastService", Context.MODE_PRIVATE)
                        .getInt("SampleRate", 44100) + " Hz 16 bit PCM Mono");
            }
        }
        catch (NoSuchMethodError e){
            textViewStorage.setText("");
            textViewCurrentSettings.setText(getActivity().getSharedPreferences("AudCastService", Context.MODE_PRIVATE)
                    .getInt("SampleRate", 44100) + " Hz 16 bit PCM Mono");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.recorder_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rename returns true to consume the item; the other handled items break and still fall
        // through to the super call.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startSettingsActivity();
                break;
            case R.id.action_tag_manager:
                showTagsManagerActivity();
                break;
            case R.id.action_about:
                showAboutDialog();
                break;
            case R.id.action_rename:
                showRenameDialog(textViewWavFileName.getText().toString());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTagsManagerActivity() {
        Intent tagsManagerIntent = new Intent(getActivity(), TagsManagerActivity.class);
        startActivity(tagsManagerIntent);
    }

    private void showAboutDialog() {
        AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
        aboutDialogFragment.show(getActivity().getSupportFragmentManager(), aboutDialogFragment.getTag());
    }

    private void startSettingsActivity() {
        Intent settingsActivityIntent = new Intent(MainActivity.activity, SettingActivity.class);
        startActivity(settingsActivityIntent);
    }

    /**
     * Opens a reminder dialog for the given recording through MainActivity's fragment manager, not
     * this fragment's activity.
     */
    public void showReminderDialog(RecordingRecord recordingRecord) {
        // The screen shown now: after a rotation this instance may be one that was never added.
        FragmentManager fm = ((FragmentActivity) MainActivity.activity).getSupportFragmentManager();
        ReminderDialogFragment reminderDialogFragment = new ReminderDialogFragment();
        reminderDialogFragment.setRecordingRecord(recordingRecord);
        reminderDialogFragment.show(fm, "fragment_reminder_dialog");
    }

    View.OnClickListener clickListenerFragment = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read once per click; record, pause and stop all branch on this snapshot.
            AudCastService.State currentState = AudCastService.stateRecorder;
            switch (view.getId()) {
                case R.id.linearLayoutTagsManager:
                    showTagsManagerActivity();
                    break;
                case R.id.imageButtonRecord_Large:
                    // The large button and the Record row share the same logic: while recording it
                    // pauses; when stopped or paused it records, which also resumes from the
                    // displayed time.
                    if (currentState == AudCastService.State.Stopped) {
                        recordButtonClicked();
                    } else if (currentState == AudCastService.State.Recording) {
                        pauseButtonClicked();
                    } else {
                        recordButtonClicked();
                    }
                    break;

                case R.id.linearLayoutReminder:
                    try {
                        // Uses the last entry of getAllRecordings. An empty list makes get(-1)
                        // throw, and that, like any other failure here, ends in the "Recording Not
                        // Found!" toast.
                        List<RecordingRecord> listOfRecordings = AudCastService.dataBaseHandler.getAllRecordings();
                        RecordingRecord record = listOfRecordings.get(listOfRecordings.size() - 1);
                        showReminderDialog(record);
                    }
                    catch (Exception e){
                        Toast.makeText(getActivity(),"Recording Not Found!",Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.textViewCurrentSettings:
                    startActivity(new Intent(getActivity(), AudioQualityActivity.class));
                    break;

                case R.id.linearLayoutRecord:
                    if (currentState == AudCastService.State.Stopped) {
                        recordButtonClicked();
                    } else if (currentState == AudCastService.State.Recording) {
                        pauseButtonClicked();
                    } else {
                        recordButtonClicked();
                    }
                    break;

                case R.id.linearLayoutStop:
                    // Stop does nothing unless something is recording or paused.
                    if (currentState == AudCastService.State.Recording || currentState == AudCastService.State.Paused) {
                        stopButtonClicked_Button();
                    }
                    break;
            }
        }
    };

    /**
     * The UI is switched first, which reads the service's file name unless a rename happened. The
     * clock then resumes from the time it shows, and only after that is the service told to
     * record.
     */
    private void recordButtonClicked(){
        initiateRecordingUI();
        startChronometer_Fragment();
        AudCastService.startRecording();
    }
    
    private void startChronometer_Fragment(){
        logHelper("Fragment_StartChronometer");
        int currentElapsedTime = getCurrentElapsedTime_Fragment();
        // Setting the base to now minus the shown time makes a resumed recording keep counting
        // from where it paused, not from zero.
        timeChronometer.setBase(SystemClock.elapsedRealtime() - currentElapsedTime);
        timeChronometer.start();

    }

    /**
     * Parses the displayed time into milliseconds: "MM:SS" when there are two tokens and
     * "HH:MM:SS" when there are three, e.g. "01:02:03" gives 3723000. Other token counts return 0;
     * a non-numeric token makes Integer.parseInt throw NumberFormatException.
     */
    private int getCurrentElapsedTime_Fragment() {
        String textSelection = timeChronometer.getText().toString();
        String[] timeTokens = textSelection.split(":");
        int currentTimeInMilliSeconds=0;
        if (timeTokens.length==2){
            currentTimeInMilliSeconds = Integer.parseInt(timeTokens[0])*60*1000+ Integer.parseInt(timeTokens[1])*1000;
        }
        else if (timeTokens.length ==3){
            currentTimeInMilliSeconds = Integer.parseInt(timeTokens[0])*60*60*1000+ Integer.parseInt(timeTokens[1])*60*1000
                    +Integer.parseInt(timeTokens[2])*1000;
        }
        return currentTimeInMilliSeconds;
    }
    
    private void stopButtonClicked_Button(){
        // The service is stopped before the UI resets, and initiateStoppedUI then zeroes the
        // clock.
        AudCastService.stopRecording();
        timeChronometer.stop();
        initiateStoppedUI();
    }

    private void pauseButtonClicked(){
                    AudCastService.pauseRecording();
                    initiatePausedUI();
    }

    /**
     * Stops the pulse and the clock, shows Resume, and enables Stop so a paused recording can be
     * finished.
     */
    private void initiatePausedUI(){
        logHelper("initiatePausedUI");
        scaleAnimation.cancel();
        imageButtonRecord_Large.setImageResource(R.drawable.resume_text_white);
        imageButtonRecord_Large.setBackgroundResource(R.drawable.circular_button_paused);
        imageButtonRecord_Small.setImageResource(R.drawable.circle);
        imageButtonStop.setEnabled(true);
        linearLayoutStop.setEnabled(true);
        textViewStop.setTextColor(Color.BLACK);
        textViewRecord.setText("Resume");
        imageButtonStop.setImageResource(R.drawable.checkmarked_circle);
        timeChronometer.stop();
    }

    private void initiateStoppedUI() {
        Log.e("Initiate Stopped UI", "Called");
        // Cleared so the next recording takes its name from the service again.
        renameTriggered=false;
        linearLayoutStop.setEnabled(false);
        textViewStop.setTextColor(Color.GRAY);
        textViewRecord.setText("Record");
        scaleAnimation.cancel();
        imageButtonRecord_Large.setImageResource(R.drawable.mic_white_filled);
        imageButtonRecord_Large.setBackgroundResource(R.drawable.circular_button_white);
        imageButtonRecord_Small.setImageResource(R.drawable.circle);
        imageButtonStop.setImageResource(R.drawable.checkmarked_circle_black);
        // Resets the level bar to empty, with a maximum much larger than the 4000 that
        // initiateRecordingUI sets.
        mProgressBar.setMax(1000000);
        mProgressBar.setProgress(1);
        mProgressBar.setProgress(0);
        // Shrinks the record button's weight to 6 and grows the reminder row to 2, so the "Set as
        // a Reminder" option appears for the just-finished file.
        weightScaleAnimation = new WeightScaleAnimation(imageButtonRecord_Large, 6f);
        weightScaleAnimation.setDuration(1000);
        imageButtonRecord_Large.startAnimation(weightScaleAnimation);
        weightScaleAnimation = new WeightScaleAnimation(linearLayoutReminders, 2f);
        weightScaleAnimation.setDuration(1000);
        linearLayoutReminders.startAnimation(weightScaleAnimation);
        TextView textViewReminders = (TextView)linearLayoutReminders.findViewById(R.id.textViewReminders);
        textViewReminders.setText("Set "+"\""+textViewWavFileName.getText()+"\" as a Reminder");
        // Both base and text are reset, so a later getCurrentElapsedTime_Fragment reads "00:00:00"
        // and the next recording starts from zero.
        timeChronometer.setBase(SystemClock.elapsedRealtime());
        timeChronometer.setText("00:00:00");
        timeChronometer.stop();
    }

    private void initiateRecordingUI(){
        logHelper("initiateRecordingUI");
        if (!renameTriggered) {
            textViewWavFileName.setText(AudCastService.getFileName());
        }
        // Pulses the button between full and 90% size around its centre, for 1 s each way, back
        // and forth without end.
        scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        // If the button is not yet at weight 8 (for example after a stop left it at 6), it first
        // grows to 8 and starts the pulse only when that ends. Otherwise it pulses at once.
        if (((LinearLayout.LayoutParams) imageButtonRecord_Large.getLayoutParams()).weight!=8f) {
            weightScaleAnimation = new WeightScaleAnimation(imageButtonRecord_Large, 8f);
            weightScaleAnimation.setDuration(1000);
            weightScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageButtonRecord_Large.setAnimation(scaleAnimation);
                    imageButtonRecord_Large.animate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageButtonRecord_Large.startAnimation(weightScaleAnimation);
        }
        else {
            imageButtonRecord_Large.setAnimation(scaleAnimation);
            imageButtonRecord_Large.animate();
        }
        linearLayoutStop.setEnabled(true);
        textViewStop.setTextColor(Color.BLACK);
        textViewRecord.setText("Pause");
        // Matches updateProgressBarAmplitude: a ratio of 16,000,000 has square root 4000 and fills
        // the bar.
        mProgressBar.setMax(4000);
        imageButtonRecord_Large.setImageResource(R.drawable.pause_text_white);
        imageButtonRecord_Large.setBackgroundResource(R.drawable.circular_button_white);
        imageButtonRecord_Small.setImageResource(R.drawable.pause_button);
        imageButtonStop.setImageResource(R.drawable.checkmarked_circle);
        // Collapses the reminder row to weight 0 while recording.
        WeightScaleAnimation weightScaleAnimationTemp = new WeightScaleAnimation(linearLayoutReminders, 0f);
        weightScaleAnimationTemp.setDuration(1000);
        linearLayoutReminders.startAnimation(weightScaleAnimationTemp);
    }

    /**
     * Takes the square root of the ratio to compress its range before showing it: for example
     * 1,000,000 gives 1000, a quarter of the 4000 maximum. The cast truncates toward zero.
     */
    public static void updateProgressBarAmplitude(double ratio) {
        int progressVal = (int) Math.sqrt(ratio);
            mProgressBar.setProgress(progressVal);
    }
    
    private void logHelper(String funcName){
        Log.e("Recorder Fragment Function: ", funcName);
    }

    /**
     * Puts back the recording layout weights (button 8, reminders 0) without changing the recorder
     * state or the clock.
     */
    public void resetWeights() {
        weightScaleAnimation = new WeightScaleAnimation(imageButtonRecord_Large, 8f);
        weightScaleAnimation.setDuration(1000);
        imageButtonRecord_Large.startAnimation(weightScaleAnimation);
        weightScaleAnimation = new WeightScaleAnimation(linearLayoutReminders, 0f);
        weightScaleAnimation.setDuration(1000);
        linearLayoutReminders.startAnimation(weightScaleAnimation);
    }

    @Override
    public boolean renameTriggered(String oldName, String newName, RenameDialogFragment renameDialogFragment) {
        boolean flagRenamed = false;
        String trimmedName = newName.trim();
        if (!trimmedName.isEmpty()) {
            List<RecordingRecord> listOfRecordings = AudCastService.dataBaseHandler.getAllRecordings();
            List<String> listOfNames = new ArrayList<>();
            for (RecordingRecord recordingRecord : listOfRecordings) {
                listOfNames.add(recordingRecord.getFileName());
            }
            if (listOfNames.contains(trimmedName + ".wav")) {
                Toast.makeText(getActivity(), "File already exists...", Toast.LENGTH_SHORT).show();
            } else {
                // Only the displayed name changes here; the flag stops initiateRecordingUI from
                // overwriting it with the service's name.
                textViewWavFileName.setText(trimmedName);
                renameTriggered = true;
                flagRenamed = true;
            }
        }
        return flagRenamed;
    }

    @Override
    public void showRenameDialog(String textForEditText) {
        // Passes this fragment as the Renaming callback, so the dialog's result comes back through
        // renameTriggered.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Create a new instance of RenameDialogFragment
        RenameDialogFragment renameDialogFragment = new RenameDialogFragment(this, textForEditText);
        // Show DialogFragment
        renameDialogFragment.show(fragmentManager, renameDialogFragment.getTag());
    }


}
