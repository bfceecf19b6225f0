/*
 * Shows a menu of edit actions for the recording held in CustomListAdapter.recordingRecordTemp and
 * sends each button to the screen or dialog that does the work. onCreateView wires all six buttons
 * to onClick and fetches the shared MediaPlayerHandler, which onClick uses to stop playback before
 * a merge. For an intro or outro, onClick gathers the WAV recordings from the database and
 * showChoicesDialog lists their names. Tapping one opens an AudioProcessDialogFragment that mixes
 * the current recording with the chosen one, and the choice of end is left in the public static
 * field intro.
 */
package com.bratelor.fyp.DialogFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.RingdroidEditActivity;
import com.bratelor.fyp.Adapter.AudioProcessing;
import com.bratelor.fyp.Adapter.CustomListAdapter;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.List;

public class EditDialogFragment extends DialogFragment implements View.OnClickListener {

    Button buttonTrimCrop, buttonAddIntro, buttonAddOutro, buttonVolumeBoost, buttonAudioEffects, buttonCancel;
    /**
     * Set by showChoicesDialog: true when the list came from Add Intro, false from Add Outro. It
     * is static, so it keeps its value after this dialog is dismissed.
     */
    public static boolean intro=false;
    MediaPlayerHandler mediaPlayerHandler;

    /**
     * Appends the file path and title of every external MediaStore audio entry flagged as music,
     * in cursor order. The two lists grow in step, so index i names the same track in both.
     * Entries already in the lists are kept.
     */
    public void populateListsWithMusicFiles(List<String> listNames, List<String> listPaths){
        // IS_MUSIC is non-zero for music tracks, so this leaves out entries not marked as music.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        String[] projection = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION };

        Cursor cursor = getActivity().getContentResolver().query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,
                selection, null, null);
        while (cursor.moveToNext()) {
            // Column indices follow the projection: 3 is DATA, the file path, and 2 is TITLE.
            listPaths.add(cursor.getString(3));
            listNames.add(cursor.getString(2));
        }
        cursor.close();
    }

    /**
     * Builds a list dialog over items. items and listOfRecordings must be parallel, because a tap
     * at position p takes listOfRecordings.get(p). The title names the browser's
     * recordingRecordTemp as the recording being merged into.
     */
    public void showChoicesDialog(final List<String> items, final List<RecordingRecord> listOfRecordings, boolean intro){
        // Written before the dialog appears, so the value is already set when a row is tapped.
        EditDialogFragment.intro=intro;

        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_stt_options, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        TextView textViewTitle = (TextView)promptsView.findViewById(R.id.textViewTitle);
        textViewTitle.setText("Merge with: " + BrowserFragment.customListAdapter.recordingRecordTemp.getFileName());
        alertDialogBuilder.setView(promptsView);

        final ListView listView = (ListView)promptsView.findViewById(R.id.listViewOptions);
        ListAdapter listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(listAdapter);

        // With setCancelable(false), back presses and outside taps do nothing; only Close or
        // picking a row ends the dialog.
        alertDialogBuilder.setCancelable(false).setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AudioProcessDialogFragment audioProcessDialogFragment=new AudioProcessDialogFragment();
                audioProcessDialogFragment.setEffectType(AudioProcessing.EffectType.Mixing);
                // The browser's current record is the base of the mix, and the tapped row is the
                // second input.
                audioProcessDialogFragment.setRecordingRecord(BrowserFragment.customListAdapter.recordingRecordTemp);
                audioProcessDialogFragment.setRecordingRecordOfTemp(listOfRecordings.get(position));
                // By the time a row is tapped, onClick has already dismissed this fragment, so the
                // fragment manager is taken from the browser fragment's activity instead.
                android.support.v4.app.FragmentManager fragmentManager = MainActivity.browserFragment.getActivity().getSupportFragmentManager();
                audioProcessDialogFragment.show(fragmentManager, "mixing");
                dismiss();
                alertDialog.cancel();
            }
        });
    }

    /**
     * Dispatches by view ID. The MP3 guard runs before the switch, so tapping Add Intro on an MP3
     * row (getMp3() == 1) only shows a toast and leaves this menu open.
     */
    @Override
    public void onClick(View v) {
        // Joining and effects work on WAV samples; an MP3 row can be boosted or trimmed.
        if (CustomListAdapter.recordingRecordTemp.getMp3() == 1 && (v.getId() == R.id.buttonAddIntro
                || v.getId() == R.id.buttonAddOutro || v.getId() == R.id.buttonAudioEffects)) {
            Toast.makeText(getActivity(), "Only available for WAV recordings...", Toast.LENGTH_SHORT).show();
            return;
        }
        switch(v.getId()) {
            case R.id.buttonTrimCrop:
                dismiss();
                // The Intent carries no extras and is started from MainActivity.activity after
                // this dialog is dismissed.
                MainActivity.activity.startActivity(new Intent(MainActivity.activity, RingdroidEditActivity.class));
                break;

            case R.id.buttonAddIntro:
                try{
                    List<RecordingRecord> listOfRecordings=new ArrayList<RecordingRecord>();
                    List<String> listRecordings=new ArrayList<String>();
                    // Only WAV rows (getMp3() != 1) go into the two parallel lists, in database
                    // order. The current recording is not filtered out, so it can also be picked.
                    List<RecordingRecord> allRecordings = AudCastService.dataBaseHandler.getAllRecordings();
                    for(int i=0;i<allRecordings.size();i++) {
                        if (allRecordings.get(i).getMp3() == 1)
                            continue; // Only WAV recordings can be joined.
                        listRecordings.add(allRecordings.get(i).getFileName());
                        listOfRecordings.add(allRecordings.get(i));
                    }
                    // The choices dialog is shown first, then playback is stopped and this menu
                    // dismissed. An exception before dismiss() is printed and leaves this menu
                    // open.
                    showChoicesDialog(listRecordings, listOfRecordings, true);

                    // Stops playback and resets the play button, seek bar and chronometers, so
                    // nothing keeps playing under the merge dialogs.
                    mediaPlayerHandler.stopMediaPlayer();
                    mediaPlayerHandler.resetPlayButton();
                    mediaPlayerHandler.stopSeekBar();
                    mediaPlayerHandler.stopChronometers();
                    dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.buttonAddOutro:
                try{
                    List<RecordingRecord> listOfRecordings=new ArrayList<RecordingRecord>();
                    List<String> listRecordings=new ArrayList<String>();
                    List<RecordingRecord> allRecordings = AudCastService.dataBaseHandler.getAllRecordings();
                    for(int i=0;i<allRecordings.size();i++) {
                        if (allRecordings.get(i).getMp3() == 1)
                            continue; // Only WAV recordings can be joined.
                        listRecordings.add(allRecordings.get(i).getFileName());
                        listOfRecordings.add(allRecordings.get(i));
                    }
                    // Same steps as Add Intro, except false is passed, so intro ends up false.
                    showChoicesDialog(listRecordings, listOfRecordings, false);
                    mediaPlayerHandler.stopMediaPlayer();
                    mediaPlayerHandler.resetPlayButton();
                    mediaPlayerHandler.stopSeekBar();
                    mediaPlayerHandler.stopChronometers();
                    dismiss();
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.buttonVolumeBoost:
                // Like the merge path, this uses the browser fragment's activity for the fragment
                // manager, and the new dialog is shown before this one is dismissed.
                android.support.v4.app.FragmentManager fragmentManager = MainActivity.browserFragment.getActivity().getSupportFragmentManager();
                VolumeBoostDialogFragment volumeBoostDialogFragment=new VolumeBoostDialogFragment();
                volumeBoostDialogFragment.show(fragmentManager, "volumeBoost");
                dismiss();
                break;

            case R.id.buttonAudioEffects:
                android.support.v4.app.FragmentManager fragmentManager2 = MainActivity.browserFragment.getActivity().getSupportFragmentManager();
                AudioEffectsDialogFragment audioEffectsDialogFragment=new AudioEffectsDialogFragment();
                audioEffectsDialogFragment.show(fragmentManager2, "audioEffect");
                dismiss();
                break;

            case R.id.buttonEditCancel:
                dismiss();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.dialog_fragment_edit, container, false);
        // requestFeature must run before the dialog's content is set, which is why it is called
        // inside onCreateView; it removes the title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        buttonTrimCrop=(Button)rootView.findViewById(R.id.buttonTrimCrop);
        buttonAddIntro=(Button)rootView.findViewById(R.id.buttonAddIntro);
        buttonAddOutro=(Button)rootView.findViewById(R.id.buttonAddOutro);
        buttonVolumeBoost=(Button)rootView.findViewById(R.id.buttonVolumeBoost);
        buttonAudioEffects=(Button)rootView.findViewById(R.id.buttonAudioEffects);
        buttonCancel=(Button)rootView.findViewById(R.id.buttonEditCancel);


        buttonTrimCrop.setOnClickListener(this);
        buttonAddIntro.setOnClickListener(this);
        buttonAddOutro.setOnClickListener(this);
        buttonVolumeBoost.setOnClickListener(this);
        buttonAudioEffects.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // onClick needs this handler to stop playback, so no click can be handled before
        // onCreateView has run.
        mediaPlayerHandler=MediaPlayerHandler.getInstance();

        return rootView;

    }
}
