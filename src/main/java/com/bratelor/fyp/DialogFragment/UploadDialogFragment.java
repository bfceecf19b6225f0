/*
 * Shows the file name and size of a recording and the stored SoundCloud user name, with buttons to
 * upload, log out or cancel. Upload sends an MP3 straight through the browser adapter and hands
 * anything else to ConvertDialogFragment.convertRecordingForEdit. Logout removes the stored tokens
 * and opens SoundCloudSignInActivity with its logout flag set. The record shown is kept across
 * recreation by saving its ID.
 */
package com.bratelor.fyp.DialogFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bratelor.fyp.Activity.SoundCloudSignInActivity;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

public class UploadDialogFragment extends DialogFragment {

    TextView textViewFileInfo, textViewLoggedInAs;
    Button buttonCancel, buttonUpload, buttonLogout;
    RecordingRecord recordingRecord;

    /**
     * Used when the system recreates the dialog; onCreateView then reads the record again by its
     * saved ID.
     */
    public UploadDialogFragment(){
    }

    /**
     * recordingRecord must not be null, because onCreateView and onSaveInstanceState read it.
     */
    public UploadDialogFragment(RecordingRecord recordingRecord){
        this.recordingRecord = recordingRecord;
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.buttonUploadFragmentCancel:
                    dismiss();
                    break;

                case R.id.buttonLogout:
                    // Each edit is committed synchronously, and putting null for a key removes it
                    // from SharedPreferences, so both tokens are gone before the sign-in screen
                    // opens.
                    AudCastService.sharedPreferences.edit().putString("TokenAccess", null).commit();
                    AudCastService.sharedPreferences.edit().putString("TokenRefresh", null).commit();
                    // The static flag is set before startActivity so the sign-in screen can see it
                    // when it starts.
                    SoundCloudSignInActivity.logout=true;
                    startActivity(new Intent(getActivity(), SoundCloudSignInActivity.class));
                    dismiss();
                    break;

                case R.id.buttonSoundCloudUpload:
                    // Converts the browser's current record (recordingRecordTemp) unless it is
                    // already MP3; the file info shown comes from the record passed to the
                    // constructor.
                    if (BrowserFragment.customListAdapter.recordingRecordTemp.getMp3() == 1) {
                        BrowserFragment.customListAdapter.uploadFile(BrowserFragment.customListAdapter.recordingRecordTemp);
                    } else {
                        ConvertDialogFragment convertDialogFragment = new ConvertDialogFragment(null);
                        convertDialogFragment.convertRecordingForEdit(BrowserFragment.customListAdapter.recordingRecordTemp);
                    }
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.dialog_fragment_upload, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        buttonCancel = (Button)rootView.findViewById(R.id.buttonUploadFragmentCancel);
        buttonLogout = (Button)rootView.findViewById(R.id.buttonLogout);
        buttonUpload = (Button)rootView.findViewById(R.id.buttonSoundCloudUpload);
        buttonUpload.setOnClickListener(onClickListener);
        buttonCancel.setOnClickListener(onClickListener);
        buttonLogout.setOnClickListener(onClickListener);
        textViewFileInfo=(TextView) rootView.findViewById(R.id.textViewSoundCloudFileInfo);
        textViewLoggedInAs=(TextView) rootView.findViewById(R.id.textViewSoundCloudLoggedInAs);
        // The record is restored before the text views are filled, so after recreation they show
        // the database copy.
        if(savedInstanceState!=null)
            recordingRecord = AudCastService.dataBaseHandler.getRecording(savedInstanceState.getInt(Keys.KEY_ID));
        textViewFileInfo.setText("File: "+recordingRecord.getFileName() + "\nSize: "+recordingRecord.getSize());
        // Shows "Not Available" when no UserName is stored.
        textViewLoggedInAs.setText("Username: "+AudCastService.sharedPreferences.getString("UserName", "Not Available"));
        return rootView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ID is saved; the record itself is read back from the database in onCreateView.
        outState.putInt(Keys.KEY_ID, recordingRecord.getID());
    }
}
