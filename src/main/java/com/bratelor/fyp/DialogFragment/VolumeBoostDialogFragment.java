/*
 * Offers three volume-boost strengths and a cancel button in a title-less dialog, and hands the
 * chosen strength on to a second, audio-processing dialog. onCreateView inflates the layout, wires
 * every button to this fragment's onClick, creates the AudioProcessDialogFragment, stops the
 * shared media player and shows a quality warning. onClick then sets a matching effect type and
 * boost intensity on that dialog, shows it and closes this one. onCreateView must run before any
 * click, because the follow-up dialog is only created there.
 */
package com.bratelor.fyp.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Adapter.AudioProcessing;
import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.app.R;

public class VolumeBoostDialogFragment extends DialogFragment implements View.OnClickListener {
    Button buttonHigh;
    Button buttonMedium;
    Button buttonLow;
    Button buttonCancel;

    FragmentManager fragmentManager;
    AudioProcessDialogFragment audioProcessDialogFragment;

    @Override
    public void onClick(View v) {
        // The manager is looked up again on every click from the activity hosting
        // MainActivity.browserFragment, not from this dialog, so the next dialog is attached to
        // that activity.
        fragmentManager = MainActivity.browserFragment.getActivity().getSupportFragmentManager();
        switch (v.getId()) {
            // Each strength sets an effect type and a boost intensity of the same level, both
            // before show(), so the follow-up dialog has them when it appears.
            case R.id.buttonHigh:
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.VolumeBoostHigh);
                audioProcessDialogFragment.setBoostIntensity(AudioProcessDialogFragment.BoostIntensity.High);
                audioProcessDialogFragment.show(fragmentManager, "volumeBoost");
                // This dialog is closed only after the follow-up dialog has been shown.
                dismiss();
                break;
            case R.id.buttonMedium:
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.VolumeBoostMedium);
                audioProcessDialogFragment.setBoostIntensity(AudioProcessDialogFragment.BoostIntensity.Medium);
                audioProcessDialogFragment.show(fragmentManager, "volumeBoost");
                dismiss();
                break;
            case R.id.buttonLow:
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.VolumeBoostLow);
                audioProcessDialogFragment.setBoostIntensity(AudioProcessDialogFragment.BoostIntensity.Low);
                audioProcessDialogFragment.show(fragmentManager, "volumeBoost");
                dismiss();
                break;
            // Cancel closes the dialog without opening the processing dialog.
            case R.id.buttonVolumeBoostCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_volumeboost, container, false);

        Dialog dialog = getDialog();
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here rather than after the view is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        buttonHigh = (Button) rootView.findViewById(R.id.buttonHigh);
        buttonMedium = (Button) rootView.findViewById(R.id.buttonMedium);
        buttonLow = (Button) rootView.findViewById(R.id.buttonLow);
        buttonCancel = (Button) rootView.findViewById(R.id.buttonVolumeBoostCancel);

        buttonHigh.setOnClickListener(this);
        buttonMedium.setOnClickListener(this);
        buttonLow.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // A fresh processing dialog is made each time the view is built; onClick dereferences this
        // field without a null check.
        audioProcessDialogFragment=new AudioProcessDialogFragment();
        fragmentManager = MainActivity.browserFragment.getActivity().getSupportFragmentManager();

        MediaPlayerHandler mediaPlayerHandler = MediaPlayerHandler.getInstance();
        // Playback is stopped before any boost can be chosen.
        mediaPlayerHandler.stopMediaPlayer();

        Toast.makeText(getActivity(), "Warning: Volume Boost might damage recording's quality...", Toast.LENGTH_SHORT).show();

        return rootView;
    }
}
