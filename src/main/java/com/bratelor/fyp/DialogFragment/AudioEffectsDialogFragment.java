package com.bratelor.fyp.DialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Adapter.AudioProcessing;
import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.app.R;

/**
 * This class displays the dialog panel for displaying different audio effects to be applied.
 */

public class AudioEffectsDialogFragment extends DialogFragment implements View.OnClickListener {

    Button buttonRobot, buttonEcho, buttonNoiseReduceHigh, buttonNoiseReduceMedium, buttonNoiseReduceLow, buttonCancel;
    FragmentManager fragmentManager;
    AudioProcessDialogFragment audioProcessDialogFragment;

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

        // Playback is stopped and the browser player reset before an effect is chosen, so nothing
        // keeps playing while the recording is processed.
        MediaPlayerHandler.getInstance().stopMediaPlayer(); // Stop the media handler!

        // MainActivity.browserFragment must already exist; it is also used below to reach the
        // fragment manager.
        MainActivity.browserFragment.refreshMediaPlayer();

        View rootView = inflater.inflate(
                R.layout.dialog_fragment_audio_effects, container, false); //Get the layout for the dialog fragment.

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Fetched views from the layout.
        buttonRobot = (Button) rootView.findViewById(R.id.buttonRobot);
        buttonEcho = (Button) rootView.findViewById(R.id.buttonEcho);
        buttonNoiseReduceHigh = (Button) rootView.findViewById(R.id.buttonNoiseReductionHigh);
        buttonNoiseReduceMedium = (Button) rootView.findViewById(R.id.buttonNoiseReductionMedium);
        buttonNoiseReduceLow = (Button) rootView.findViewById(R.id.buttonNoiseReductionLow);
        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);

        // Add listener to the buttons.
        buttonRobot.setOnClickListener(this);
        buttonEcho.setOnClickListener(this);
        buttonNoiseReduceHigh.setOnClickListener(this);
        buttonNoiseReduceMedium.setOnClickListener(this);
        buttonNoiseReduceLow.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // One processing dialog is created each time this view is built, and the chosen effect
        // button configures it.
        audioProcessDialogFragment = new AudioProcessDialogFragment();
        // The processing dialog is shown through the browser's activity fragment manager, so it
        // does not depend on this dialog, which dismisses itself right after show.
        fragmentManager = MainActivity.browserFragment.getActivity().getSupportFragmentManager();

        return rootView;
    }

    /**
     * Implements for the OnCLickListeners for the buttons that are present in layout.
     *
     * @param view: The reference to the clicked view.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonRobot:
                // The effect type must be set before show: processing starts when the processing
                // dialog builds its view, and Done compares the type later.
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.Robot);
                audioProcessDialogFragment.show(fragmentManager, "audioProcess");
                // Dismissed after show, so the effect list closes once the processing dialog is on
                // screen.
                dismiss();
                break;
            case R.id.buttonEcho:
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.Echo);
                audioProcessDialogFragment.show(fragmentManager, "audioProcess");
                dismiss();
                break;
            case R.id.buttonNoiseReductionHigh:
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.NoiseReductionHigh);
                audioProcessDialogFragment.show(fragmentManager, "audioProcess");
                dismiss();
                break;
            case R.id.buttonNoiseReductionMedium:
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.NoiseReductionMedium);
                audioProcessDialogFragment.show(fragmentManager, "audioProcess");
                dismiss();
                break;
            case R.id.buttonNoiseReductionLow:
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.NoiseReductionLow);
                audioProcessDialogFragment.show(fragmentManager, "audioProcess");
                dismiss();
                break;
            case R.id.buttonCancel:
                // Cancel only closes; the playback stopped on open stays stopped.
                dismiss();
                break;
        }
    }


}
