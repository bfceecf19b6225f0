/*
 * Turns a list of ListItem rows, each holding a RecordingRecord, into recording cards. Each card
 * has an expandable bar of delete, reminder, edit and upload buttons, a reminder line, an uploaded
 * mark and one progress strip that upload and conversion share. Which row is expanding,
 * collapsing, uploading or converting is kept in static ids on AudCastService and
 * AudCastApplication. Click handlers and background work change those ids and call
 * notifyDataSetChanged, and getView reads them again to size and animate every row. uploadFile
 * posts the recording's MP3 to the SoundCloud /tracks endpoint on an AsyncTask and reports
 * progress to a progress bar and a notification. Checkbox state lives in a shared
 * SparseBooleanArray keyed by recording id, so it survives view reuse.
 */
package com.bratelor.fyp.Adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.SoundCloudSignInActivity;
import com.bratelor.fyp.Animation.ResizeAnimation;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.DeleteDialogFragment;
import com.bratelor.fyp.DialogFragment.EditDialogFragment;
import com.bratelor.fyp.DialogFragment.UploadDialogFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Handler.WaveHandler;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;
import com.soundcloud.api.ApiWrapper;
import com.soundcloud.api.Request;
import com.soundcloud.api.Token;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * items is the same list handed to ArrayAdapter, so changing it and then calling
 * notifyDataSetChanged changes the rows the base adapter counts and shows.
 */
public class CustomListAdapter extends ArrayAdapter<ListItem> {
    public List<ListItem> items;
    /**
     * Last upload progress in thousands of bytes. It is reapplied to the uploading row on every
     * redraw, so a recycled view shows the current value, and it is reset to 0 when the upload
     * ends.
     */
    private int progressSoundCloud;
    /**
     * Set by uploadFile so that the next getView of the uploading row animates the strip open. It
     * is cleared once that animation starts, and later redraws set the height directly.
     */
    boolean uploadAnimation = false;
    /**
     * Set by convertFile and cleared in handleLayoutForConversion after the opening animation
     * starts, in the same way as uploadAnimation.
     */
    boolean convertAnimation = false;
    /**
     * Applied to the converting row's bar on each redraw, against a max of run time in seconds
     * times 16*1024 that handleLayoutForConversion sets. The adapter held by BrowserFragment gets
     * it reset to 0 when an upload finishes.
     */
    public int progressConvert;
    /**
     * This bar and textViewSoundCloud belong to the row whose upload button was clicked last.
     * uploadFile writes into them, and the progress listener updates the bar as bytes are sent.
     */
    private ProgressBar progressBarSoundCloud;
    public ProgressBar progressBarConvert;
    private TextView textViewSoundCloud;
    public TextView textViewConvert;
    /**
     * Holds the record of the row last clicked for edit or upload. editClicked and uploadClicked
     * store it before their dialog is shown.
     */
    public static RecordingRecord recordingRecordTemp = null;
    /**
     * The record convertFile works on. It must be set before convertFile runs, because convertFile
     * reads its name and id and handleLayoutForConversion reads its file name.
     */
    public static RecordingRecord recordingRecordConvert = null;
    /**
     * 60dp in pixels for the screen's density, e.g. 120 px at density 2.0. It is the open height
     * of the button bar and the progress strip and the width of the uploaded mark. getContext()
     * works here because field initializers run after the super constructor has stored the
     * context.
     */
    public int linearLayoutHeightButtons = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics());
    /**
     * 10dp in pixels, e.g. 20 px at density 2.0. getView applies it on all four sides after
     * setting the background, because setting a background resource can replace the view's
     * padding.
     */
    int paddingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());


    /**
     * ArrayAdapter never uses the resource id 0, because getView is overridden and inflates its
     * own layout.
     */
    public CustomListAdapter(Context context, List<ListItem> objects) {
        super(context, 0, objects);
        this.items = objects;
        progressSoundCloud = 0;
    }


    /**
     * Returns true only when an active network exists and reports itself connected. A null
     * NetworkInfo, as when no network is active, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Builds or reuses one row and redraws it from its record and the shared static state. A view
     * is inflated only when convertView is null, and its children are looked up once into a
     * ViewHolder. Listeners are set again on every call because the record they capture changes
     * with the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //ViewHolder for easy access of Views
        View view = convertView;
        ViewHolder viewHolder;


        if (view == null) {
            //inflate the layout
            LayoutInflater layoutInflater = (LayoutInflater) MainActivity.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.view_recording_item, null);
            //Assigning VIews to fields of view holder
            viewHolder = new ViewHolder();
            viewHolder.checkBoxRecording = (CheckBox) view.findViewById(R.id.checkboxRecordingItem);
            viewHolder.textViewRecordingName = (TextView) view.findViewById(R.id.textViewRecordingItem);
            viewHolder.textViewRecordingTag = (TextView) view.findViewById(R.id.textViewRecordingTag);
            viewHolder.textViewDateAndTime = (TextView) view.findViewById(R.id.textViewTimeAndDate);
            viewHolder.textViewRunningTime = (TextView) view.findViewById(R.id.textViewRunningTime);
            viewHolder.textViewSize = (TextView) view.findViewById(R.id.textViewSize);
            viewHolder.imageViewClock = (ImageView) view.findViewById(R.id.imageViewClock);
            viewHolder.textViewReminderTime = (TextView) view.findViewById(R.id.textViewReminder);
            viewHolder.imageViewToggle = (ImageView) view.findViewById(R.id.imageViewToggle);
            viewHolder.linearLayoutExpandableButtons = (LinearLayout) view.findViewById(R.id.linearLayoutExpandableButtons);
            viewHolder.linearLayoutDelete = (LinearLayout) view.findViewById(R.id.linearLayoutDelete);
            viewHolder.linearLayoutReminder = (LinearLayout) view.findViewById(R.id.linearLayoutReminder);
            viewHolder.linearLayoutUpload = (LinearLayout) view.findViewById(R.id.linearLayoutUpload);
            viewHolder.linearLayoutEdit = (LinearLayout) view.findViewById(R.id.linearLayoutEdit);
            viewHolder.imageViewClockSmall = (ImageView) view.findViewById(R.id.imageViewClockSmall);
            viewHolder.linearLayoutReminderInfo = (LinearLayout) view.findViewById(R.id.linearLayoutExpandableReminderInfo);
            viewHolder.textViewReminderDateAndTime = (TextView) view.findViewById(R.id.textViewReminderDateAndTime);
            viewHolder.linearLayoutUploadProgress = (LinearLayout) view.findViewById(R.id.linearLayoutProgress);
            viewHolder.imageViewUploaded = (ImageView) view.findViewById(R.id.imageViewUploaded);
            viewHolder.buttonCancelUploading=(Button)view.findViewById(R.id.buttonCancelUploading);
            viewHolder.textViewSoundCloudUploading = (TextView) view.findViewById(R.id.textViewProgress);
            viewHolder.progressBarUploading = (ProgressBar) view.findViewById(R.id.progressBar);
            viewHolder.linearLayoutUpload = (LinearLayout) view.findViewById(R.id.linearLayoutUpload);
            // textViewConverting, progressBarConverting and linearLayoutConvertProgress look up
            // the same ids as the upload text, bar and layout above. Upload and conversion
            // therefore drive one strip and one bar in each row.
            viewHolder.textViewConverting = (TextView) view.findViewById(R.id.textViewProgress);
            viewHolder.progressBarConverting=(ProgressBar)view.findViewById(R.id.progressBar);
            viewHolder.buttonCancelConverting=(Button)view.findViewById(R.id.buttonConvertCancel);
            viewHolder.linearLayoutConvertProgress=(LinearLayout)view.findViewById(R.id.linearLayoutProgress);


            // Storing the holder as the tag lets later calls that reuse this view skip every
            // findViewById.
            view.setTag(viewHolder);
        }


        //Object containing views and the item at this index from the items list
        viewHolder = (ViewHolder) view.getTag();
        // position indexes items directly, which is valid because items is the list the base
        // adapter counts.
        final ListItem listItem = getItemFromPosition(position);
        final RecordingRecord recordingRecord = listItem.getRecording();
        final ViewHolder finalViewHolder = viewHolder;
        int recordingID = recordingRecord.getID();


        //Set Background as selected or normal for each view when redrawn
        if (recordingID == AudCastApplication.selectedRecording)
            view.setBackgroundResource(R.drawable.list_style_card_selected);
        else
            view.setBackgroundResource(R.drawable.list_item_style_white);


        //Setting padding
        view.setPadding(paddingHeight, paddingHeight, paddingHeight, paddingHeight);


        //Checking for reminder to indicate on the view or not
        LinearLayout.LayoutParams layoutParamsReminderInfo = (LinearLayout.LayoutParams) viewHolder.linearLayoutReminderInfo.getLayoutParams();
        // Only a reminder flag of exactly 1 gives the info line weight 1. Any other value sets
        // weight 0. The text is set only in the shown case, so a reused view can keep an older,
        // hidden text.
        if (recordingRecord.getReminder() == 1) {
            layoutParamsReminderInfo.weight = 1.0f;
            viewHolder.linearLayoutReminderInfo.setLayoutParams(layoutParamsReminderInfo);
            viewHolder.textViewReminderDateAndTime.setText("Reminder: " + recordingRecord.getReminderTime() + " on " + recordingRecord.getReminderDate());
        } else {
            layoutParamsReminderInfo.weight = 0.0f;
            viewHolder.linearLayoutReminderInfo.setLayoutParams(layoutParamsReminderInfo);
        }


        //Indicating that upload is successful
        if (recordingRecord.getUploaded() == 1) {
            // The uploaded mark is shown by giving it the 60dp width and hidden with width 0. It
            // is set on every call because reused views may carry another row's state.
            viewHolder.imageViewUploaded.getLayoutParams().width = linearLayoutHeightButtons;
        } else
            viewHolder.imageViewUploaded.getLayoutParams().width = 0;

               //Logic for showing LinearLayout when upload is in progress;
        if (AudCastApplication.uploadingRecording == recordingID) {
            // When uploadAnimation is set and the strip is still 0 high, it is animated from 0 to
            // linearLayoutHeightButtons over 400 ms and the flag is cleared, so it animates only
            // once. If the strip is already taller than 0, neither the animation nor the flag
            // changes.
            if (uploadAnimation) {
                if (viewHolder.linearLayoutUploadProgress.getHeight() == 0) {
                    ResizeAnimation resizeAnimation = new ResizeAnimation(viewHolder.linearLayoutUploadProgress, 0, linearLayoutHeightButtons, true);
                    resizeAnimation.setDuration(400);
                    viewHolder.linearLayoutUploadProgress.startAnimation(resizeAnimation);
                    uploadAnimation = false;
                }
            } else {
                viewHolder.linearLayoutUploadProgress.getLayoutParams().height = linearLayoutHeightButtons;
            }
            // Reapplying the shared value keeps the bar right after scrolling reuses views,
            // because progress is stored in the adapter and not in the view.
            viewHolder.progressBarUploading.setProgress(progressSoundCloud);
        } else {
            // Recycled or finished rows that still show the progress row animate it closed, unless
            // the row is converting: the conversion shows its progress in the same layout. The
            // progress is reset so that a reused view does not show another row's value.
            if (viewHolder.linearLayoutUploadProgress.getLayoutParams().height != 0 && AudCastApplication.convertingRecording != recordingID) {
                ResizeAnimation resizeAnimation = new ResizeAnimation(viewHolder.linearLayoutUploadProgress, 0, linearLayoutHeightButtons, false);
                resizeAnimation.setDuration(400);
                viewHolder.linearLayoutUploadProgress.startAnimation(resizeAnimation);
            }
                viewHolder.progressBarUploading.setProgress(0);
        }


        //logic for showing LinearLayout when conversion is in progress
        handleLayoutForConversion(recordingID, viewHolder,recordingRecord);


        viewHolder.textViewRecordingTag.setText(recordingRecord.getTag());
        viewHolder.textViewRecordingName.setText(recordingRecord.getFileName());
        viewHolder.textViewSize.setText(recordingRecord.getSize());
        viewHolder.textViewDateAndTime.setText(recordingRecord.getCreationDate());
        viewHolder.textViewRunningTime.setText(recordingRecord.getRunTime());


        //Adding OnClickListeners for all Views
        viewHolder.linearLayoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the delete dialog for this row's record and list item.
                deleteRecording(recordingRecord, listItem);
            }
        });


        viewHolder.linearLayoutReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reminder dialog belongs to the recorder fragment reached through
                // MainActivity, and it gets this row's record.
                MainActivity.recorderFragment.showReminderDialog(recordingRecord);
            }
        });


        viewHolder.linearLayoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the edit dialog after storing this record in recordingRecordTemp.
                editClicked(recordingRecord, listItem);
            }
        });


        viewHolder.linearLayoutUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row's bar and text view are stored before uploadClicked, so that a later
                // uploadFile writes into this row. Clicking another row's upload replaces them.
                progressBarSoundCloud = finalViewHolder.progressBarUploading;
                textViewSoundCloud = finalViewHolder.textViewSoundCloudUploading;
                uploadClicked(recordingRecord);
            }
        });

        viewHolder.imageViewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the static expand and collapse ids and then redraws. The actual
                // animation happens in getView below.
                imageViewToggleClicked(finalViewHolder, recordingRecord);
            }
        });


        //expanding item animation
        if (AudCastService.expandingID == recordingRecord.getID()) {
            // The expanding row's bar grows from 0 to linearLayoutHeightButtons over 200 ms unless
            // it is already that high. At interpolatedTime 0.5 with 120 px the height is 60 px.
            // requestLayout on each frame makes the new height take effect.
            if (finalViewHolder.linearLayoutExpandableButtons.getLayoutParams().height != linearLayoutHeightButtons) {
                Animation animation = new Animation() {
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        finalViewHolder.linearLayoutExpandableButtons.getLayoutParams().height =
                                (int) (linearLayoutHeightButtons * interpolatedTime);
                        finalViewHolder.linearLayoutExpandableButtons.requestLayout();
                    }
                };
                animation.setDuration(200);
                finalViewHolder.linearLayoutExpandableButtons.startAnimation(animation);
            }
        }


        //Collapsing item animation
        else if (AudCastService.collapsingID == recordingRecord.getID()) {
            // The collapsing bar shrinks from full height to 0, e.g. 120 - 120*0.25 = 90 px a
            // quarter of the way in. A redraw that finds it already at 0 resets collapsingID to
            // -1, so later redraws fall into the default branch.
            if (finalViewHolder.linearLayoutExpandableButtons.getLayoutParams().height != 0) {
                Animation animation = new Animation() {
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        finalViewHolder.linearLayoutExpandableButtons.getLayoutParams().height =
                                linearLayoutHeightButtons - (int) (linearLayoutHeightButtons * interpolatedTime);
                        finalViewHolder.linearLayoutExpandableButtons.requestLayout();
                    }
                };
                animation.setDuration(200);
                finalViewHolder.linearLayoutExpandableButtons.startAnimation(animation);
            } else {
                finalViewHolder.linearLayoutExpandableButtons.getLayoutParams().height = 0;
                AudCastService.collapsingID = -1;
            }
        }


        //Default Height of Linear layout containing the buttons
        else
            finalViewHolder.linearLayoutExpandableButtons.getLayoutParams().height = 0;

        // The listener is set before setChecked below, so restoring the state also runs it
        // whenever the checkbox actually changes, which happens for a reused view that was checked
        // for another row.
        viewHolder.checkBoxRecording.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                logHelper("onCheckedChanged");
                if (isChecked) {
                    // Checked ids are stored as true, and unchecking deletes the key, so size()
                    // equals the number of checked rows, which getCheckedCount relies on.
                    AudCastService.checkedItemsIDs.put(recordingRecord.getID(), isChecked);
                } else {
                    AudCastService.checkedItemsIDs.delete(recordingRecord.getID());
                }

                // The browser fragment is told after every change, so its action mode can follow
                // the new checked set.
                MainActivity.browserFragment.triggerActionMode();
            }
        });
        try {
            // SparseBooleanArray.get returns false for an id it does not hold, so the catch only
            // comes into play when the shared array itself is null. In that case the checkbox
            // keeps whatever state the reused view had.
            viewHolder.checkBoxRecording.setChecked(AudCastService.checkedItemsIDs.get(recordingRecord.getID()));
        } catch (Exception e) {
            Log.e("Null Exception from Custom list adapter", "No checked items ids found");
        }


        logHelper("Tag : " + recordingRecord.getTag());
        return view;
    }

    /**
     * Stores the record in recordingRecordTemp and then shows EditDialogFragment through the
     * browser fragment's activity under the tag "dialog_fragment_edit".
     */
    private void editClicked(RecordingRecord recordingRecord, ListItem listItem) {
        recordingRecordTemp = recordingRecord;
        FragmentManager fm = MainActivity.browserFragment.getActivity().getSupportFragmentManager();
        EditDialogFragment editDialogFragment = new EditDialogFragment();
        editDialogFragment.show(fm, "dialog_fragment_edit");
    }

    /**
     * Mirrors the upload branch of getView for the converting row. The first redraw after
     * convertFile also records this row's bar and text as progressBarConvert and textViewConvert
     * and sets the bar's max. The upload and convert layout fields hold the same view, so
     * animating either one opens the shared strip.
     */
    private void handleLayoutForConversion(int recordingID, ViewHolder viewHolder,RecordingRecord recordingRecord ) {
        //logic for showing LinearLayout when conversion is in progress
        if (AudCastApplication.convertingRecording == recordingID) {
            if (convertAnimation) {
                ResizeAnimation resizeAnimation =
                        new ResizeAnimation(viewHolder.linearLayoutConvertProgress,0,linearLayoutHeightButtons,true);
                resizeAnimation.setDuration(400);
                viewHolder.linearLayoutUploadProgress.startAnimation(resizeAnimation);
                convertAnimation = false;
                progressBarConvert = viewHolder.progressBarConverting;
                textViewConvert = viewHolder.textViewConverting;

                //Setting text and size for progress bar
                WaveHandler waveHandler=WaveHandler.getInstance();
                int runTimeInSeconds= waveHandler.getRunTimeInSeconds(recordingRecord.getFilePath());
                // The max is the run time in seconds times 16*1024, e.g. a 30 s recording gives
                // 491520, and progressConvert is measured against it.
                progressBarConvert.setMax(runTimeInSeconds*16*1024);
                progressBarConvert.setIndeterminate(false);
                // recordingRecordConvert is the record of this row, because convertFile set
                // convertingRecording from its id.
                textViewConvert.setText("Converting \"" + recordingRecordConvert.
                        getFileName() + "\" to Mp3");
            } else {
                viewHolder.linearLayoutConvertProgress.getLayoutParams().height = linearLayoutHeightButtons;
            }
            viewHolder.progressBarConverting.setProgress(progressConvert);
        } else {
            // Rows that are not converting animate an open strip closed and reset the bar to 0, so
            // a reused view does not show old progress.
            if (viewHolder.linearLayoutConvertProgress.getLayoutParams().height != 0) {
                ResizeAnimation resizeAnimation = new ResizeAnimation(viewHolder.linearLayoutConvertProgress, 0, linearLayoutHeightButtons, false);
                resizeAnimation.setDuration(400);
                viewHolder.linearLayoutConvertProgress.startAnimation(resizeAnimation);
            }
            viewHolder.progressBarConverting.setProgress(0);
        }
    }

    /**
     * Any currently expanded row is first marked to collapse. A closed bar (height 0) makes this
     * row the expanding one, and an open bar makes it collapse with expandingID set to -1. For
     * example, with row 5 open, clicking row 8 gives collapsing 5 and expanding 8, and clicking
     * row 8 again gives collapsing 8 and expanding -1.
     */
    private void imageViewToggleClicked(ViewHolder finalViewHolder, RecordingRecord recordingRecord) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) finalViewHolder.linearLayoutExpandableButtons.getLayoutParams();
        if (AudCastService.expandingID != -1) {
            AudCastService.collapsingID = AudCastService.expandingID;
        }
        if (layoutParams.height == 0) {
            AudCastService.expandingID = recordingRecord.getID();
        } else {
            AudCastService.collapsingID = AudCastService.expandingID;
            AudCastService.expandingID = -1;
        }

        notifyDataSetChanged();
    }

    /**
     * The record is stored for the dialog's Upload button. The dialog is shown only when a
     * network is up and an access token is saved. Without a token the user is sent to sign in
     * first.
     */
    private void uploadClicked(RecordingRecord recordingRecord) {
        recordingRecordTemp = recordingRecord;


        if (isNetworkAvailable()) {

            // The service is started when its preferences are not loaded yet. It is created later,
            // so the same preferences are loaded here for the lines below.
            if (AudCastService.sharedPreferences == null) {
                Intent serviceIntentDefaultSettings = new Intent(MainActivity.activity, AudCastService.class);
                MainActivity.activity.startService(serviceIntentDefaultSettings);
                AudCastService.sharedPreferences = getContext().getSharedPreferences("AudCastService", Context.MODE_PRIVATE);
            }

            // The check reads the "TokenAccess" key that uploadFile later uses to build its Token,
            // so the upload dialog opens only after that value has been saved.
            if (AudCastService.sharedPreferences.getString("TokenAccess", null) == null) {
                getContext().startActivity(new Intent(getContext(), SoundCloudSignInActivity.class));
            } else {
                FragmentManager fm = MainActivity.browserFragment.getActivity().getSupportFragmentManager();
                // The dialog receives the record directly as well as through recordingRecordTemp.
                UploadDialogFragment uploadDialogFragment = new UploadDialogFragment(recordingRecord);
                uploadDialogFragment.show(fm, "dialog_fragment_upload");
            }
        } else {
            // Without a network only recordingRecordTemp changes, and the user sees a short toast.
            Toast.makeText(getContext(), "No Internet available... Please connect!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads recordingRecord, and reads progressBarSoundCloud and textViewSoundCloud. The upload
     * click on a row sets both, so that click must come first.
     */
    public void uploadFile(final RecordingRecord recordingRecord) {
        Log.e("Upload", "Uploading Function");
        // The notification manager and builder are final so the progress listener and the failure
        // runnables can keep using them from inside the AsyncTask.
        final NotificationManager mNotifyManager = (NotificationManager) MainActivity.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.activity);
        mBuilder.setContentTitle(recordingRecord.getFileName().replace(".wav", ".mp3") + " - SoundCloud")
                .setContentText("Uploading in progressSoundCloud")
                .setSmallIcon(R.drawable.upload);

        // The upload sends the .mp3 file next to the recorded .wav path, not the .wav itself; an
        // MP3 row sends its own file.
        final File file = new File(recordingRecord.getFilePath().replace(".wav", ".mp3"));
        final boolean temporaryMp3 = recordingRecord.getMp3() == 0;
        // The size is read once before sending. File.length gives 0 for a missing file, so the
        // bar's max would be (600 + 0) / 1000 = 0.
        final long size = file.length();
        final String fileName = recordingRecord.getFileName().replace(".wav", ".mp3");

        //Setting flag for application that this recording is being uploaded
        AudCastApplication.uploadingRecording = recordingRecord.getID();
        // Together with uploadingRecording set just above, this makes the next redraw of that row
        // animate the strip open once.
        uploadAnimation = true;

        //Redrawing the rows to show animation and progress bar on screen
        notifyDataSetChanged();

        //Setting text and size for progress bar
        progressBarSoundCloud.setMax((int) (600 + size) / 1000);
        progressBarSoundCloud.setIndeterminate(false);
        textViewSoundCloud.setText("Uploading \"" + recordingRecord.getFileName().replace(".wav", ".mp3") + "\" to SoundCloud");

        // doInBackground runs off the main thread, so its failure toasts go through runOnUiThread.
        // onPostExecute runs on the main thread and can redraw the list.
        new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... booleans) {
                // The access and refresh strings come from the same preferences that uploadClicked
                // checked, with "" used for any missing key.
                Token token = new Token(AudCastService.sharedPreferences.getString("TokenAccess", ""), AudCastService.sharedPreferences.getString("TokenRefresh", ""));

                ApiWrapper apiWrapper = new ApiWrapper("YOUR_SOUNDCLOUD_CLIENT_ID", "YOUR_SOUNDCLOUD_CLIENT_SECRET", null, token);
                try {
                    // The track title is the .mp3 name, its tag list is the record's tag, and the
                    // file is sent as track[asset_data].
                    final Request request =
                            Request.to("/tracks")
                                    .add("track[title]", fileName)
                                    .add("track[tag_list]", recordingRecord.getTag())
                                    .withFile("track[asset_data]", file);

                    request.setProgressListener(new Request.TransferProgressListener() {
                        @Override
                        public void transferred(long amount) {
                            Log.e("Amount", amount + "");
                            // amount is the number of bytes sent so far. The notification's max
                            // uses the same (size + 600) / 1000 formula as the bar, so both show
                            // the same fraction.
                            mBuilder.setProgress((int) (size + 600) / 1000, (int) (amount / 1000), false);
                            progressBarSoundCloud.setProgress((int) amount / 1000);
                            progressSoundCloud = (int) amount / 1000;
                            mNotifyManager.notify(Keys.KEY_NOTIFICATION_ID, mBuilder.build());
                        }
                    });
                    HttpResponse resp = apiWrapper.post(request);
                    // Only status 201 counts as success. The notification is then removed, and the
                    // uploaded flag is saved through dataBaseHandler so that the next redraw shows
                    // the uploaded mark.
                    if (resp.getStatusLine().getStatusCode() == 201) {
                        Log.e("SoundCloud", "File Uploaded");
                        mNotifyManager.cancel(Keys.KEY_NOTIFICATION_ID);
                        recordingRecord.setUploaded(1);
                        AudCastService.dataBaseHandler.updateRecording(recordingRecord);
                        return true;
                    } else {
                        // Any other status logs the status line, shows a toast, removes the
                        // notification and returns false.
                        Log.e("SoundCloud Connection", resp.getStatusLine().toString());
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.activity, "Uploading Failed... Please try again!", Toast.LENGTH_SHORT).show();
                                mNotifyManager.cancel(Keys.KEY_NOTIFICATION_ID);
                            }
                        });
                        return false;
                    }
                } catch (IOException e) {
                    Log.e("SoundCloud", "Uploading Failed!");
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.activity, "Uploading Failed... Please try again!", Toast.LENGTH_SHORT).show();
                            mNotifyManager.cancel(Keys.KEY_NOTIFICATION_ID);
                        }
                    });
                    return false;
                } catch (NullPointerException e) {
                    Log.e("SoundCloud", "Uploading Failed!");
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.activity, "Uploading Failed... Please try again!", Toast.LENGTH_SHORT).show();
                            mNotifyManager.cancel(Keys.KEY_NOTIFICATION_ID);
                        }
                    });
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                super.onPostExecute(uploaded);
                // Clearing the id after either outcome makes the redraw below treat the row as no
                // longer uploading, so its strip animates closed.
                AudCastApplication.uploadingRecording = -1;
                // A WAV row's mp3 copy is deleted only after a successful upload. A failed upload
                // keeps it for another try.
                if (uploaded && temporaryMp3) {
                    file.delete();
                }
                // Progress and conversion state are also reset on the adapter held by
                // BrowserFragment before both adapters redraw.
                progressSoundCloud = 0;
                AudCastApplication.convertingRecording = -1;
                BrowserFragment.customListAdapter.progressConvert = 0;
                BrowserFragment.customListAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        }.execute(true);
    }

    /**
     * recordingRecordConvert must be set before this is called. The method only sets the
     * converting id and convertAnimation and redraws, and handleLayoutForConversion then opens the
     * strip and sets up the bar on that row's next getView.
     */
    public void convertFile() {
        Log.e("Convert", "Converting Function");
        final NotificationManager notifyManager = (NotificationManager) MainActivity.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.activity);
        mBuilder.setContentTitle(recordingRecordConvert.getFileName() + " - Convert")
                .setContentText("Conversion in progress")
                .setSmallIcon(R.drawable.headphones_red);

        //Setting flag for application that this recording is being converted
        AudCastApplication.convertingRecording = recordingRecordConvert.getID();
        convertAnimation = true;

        //Redrawing the rows to show animation and progress bar on screen
        notifyDataSetChanged();


    }

    private void deleteRecording(RecordingRecord recordingRecord, ListItem listItem) {

        FragmentManager fm = MainActivity.browserFragment.getActivity().getSupportFragmentManager();
        // The dialog gets both the list item and the record, and it is shown under the tag
        // "delete_dialog".
        DeleteDialogFragment deleteDialogFragment = new DeleteDialogFragment(listItem, recordingRecord);
        deleteDialogFragment.show(fm, "delete_dialog");
    }

    /**
     * One holder is made for each inflated row and stored as its tag. Its fields are filled once
     * at inflation and read on every later getView for that view.
     */
    public static class ViewHolder {
        TextView textViewRecordingName;
        TextView textViewRecordingTag;
        TextView textViewDateAndTime;
        TextView textViewRunningTime;
        TextView textViewSize;
        ImageView imageViewClock;
        TextView textViewReminderTime;
        CheckBox checkBoxRecording;
        ImageView imageViewToggle;
        LinearLayout linearLayoutExpandableButtons;
        LinearLayout linearLayoutDelete;
        LinearLayout linearLayoutReminder;
        LinearLayout linearLayoutEdit;
        LinearLayout linearLayoutUpload;
        ImageView imageViewClockSmall;
        LinearLayout linearLayoutReminderInfo;
        TextView textViewReminderDateAndTime;
        LinearLayout linearLayoutUploadProgress;
        ImageView imageViewUploaded;
        Button buttonCancelUploading;
        TextView textViewSoundCloudUploading;
        ProgressBar progressBarUploading;
        TextView textViewConverting;
        ProgressBar progressBarConverting;
        Button buttonCancelConverting;
        LinearLayout linearLayoutConvertProgress;
    }

    private void logHelper(String msg) {
        // Logs at error level under the tag "CustomListAdapter".
        Log.e("CustomListAdapter", msg);
    }

    @Override
    public void add(ListItem object) {
        // Adding straight to items works because it is the base adapter's own list, and
        // notifyDataSetChanged makes the list redraw with the new count.
        items.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(ListItem object) {
        // Removes the first element equal to object, if any, and then redraws.
        items.remove(object);
        notifyDataSetChanged();
    }

    public void removeAllChecks() {
        // Clears the shared checked set without redrawing, so checkboxes only change on the next
        // getView.
        AudCastService.checkedItemsIDs.clear();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * This refills the list the base adapter counts, so items stays that same list, and redraws.
     */
    public void setItems(List<ListItem> items) {
        // clear() empties this.items before addAll copies the argument. Passing getListItems()
        // itself would therefore leave no rows.
        clear();
        addAll(items);
    }

    public SparseBooleanArray getCheckedItemsIDs() {
        // Returns the live static array rather than a copy, so changes made by the caller affect
        // every row's checkbox.
        return AudCastService.checkedItemsIDs;
    }

    public int getCheckedCount() {
        return AudCastService.checkedItemsIDs.size();
    }

    public List<ListItem> getListItems() {
        return items;
    }

    private ListItem getItemFromPosition(int position) {
        // A position outside items throws IndexOutOfBoundsException from List.get.
        return items.get(position);
    }

    public ListItem getItemFromID(int id) {
        // A linear scan that returns the first item whose recording has this id, or null when none
        // matches.
        for (ListItem listItem : items) {
            if (listItem.getRecording().getID() == id)
                return listItem;
        }
        return null;
    }
}
