/*
 * Builds a one-button AlertDialog that names the app and lists its features.
 */
package com.bratelor.fyp.DialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Says what the app is, with one button to close.
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Close button has no listener; an AlertDialog button dismisses its dialog by default.
        return new AlertDialog.Builder(getActivity())
                .setTitle("AudCast")
                .setMessage("Voice recorder: record WAV, browse, play, tag, remind, edit, convert to MP3 and upload to SoundCloud.")
                .setPositiveButton("Close", null)
                .create();
    }
}
