/*
 * Confirms and runs conversion of stored recordings to MP3 through native encoder methods from the
 * library loaded as mp3lame. The OK button passes the selection to convertSelectedRecordings. Its
 * worker thread takes each recording not yet marked as MP3, copies the WAV to the temp directory,
 * swaps the copy's 16-bit samples with waveToRaw, and calls initEncoder and then encodeFile. On
 * success it deletes the WAV and points the database row at the MP3. convertRecordingForEdit and
 * convertRecording run the same encode on one file, for upload or for a caller-given file pair.
 * State is shared through static fields of AudCastService, BrowserFragment, CustomListAdapter and
 * AudCastApplication, and through encodingComplete, which progressComplete sets.
 */
package com.bratelor.fyp.DialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.RingdroidEditActivity;
import com.bratelor.fyp.Adapter.CustomListAdapter;
import com.bratelor.fyp.Adapter.ListItem;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Handler.WaveHandler;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ConvertDialogFragment extends DialogFragment implements View.OnClickListener {
    static {
        // Runs once when the class loads, before any native method below can be called; if the
        // library can't be found, the load throws UnsatisfiedLinkError.
        System.loadLibrary("mp3lame");
    }

    /**
     * Encoder settings passed to initEncoder for every conversion; only the sample rate varies,
     * taken from the recording or from RingdroidEditActivity.targetSampleRate.
     */
    public static final int NUM_CHANNELS = 1;
    public static final int BITRATE = 128;
    public static final int MODE = 3;
    public static final int QUALITY = 5;
    /**
     * Implemented in the loaded native library. Each conversion here calls initEncoder with the
     * file's sample rate and then encodeFile with the raw input and MP3 target paths; the int that
     * encodeFile returns is never read, and success is judged by encodingComplete instead.
     */
    public native void initEncoder(int numChannels, int sampleRate,
                                   int bitRate, int mode, int quality);
    public native int encodeFile(String sourcePath, String targetPath);
    public native void destroyEncoder();


    /**
     * Action mode of the browser's multi-select, finished once conversion starts; null for the
     * list-item constructor and for a recreated dialog until OK picks up
     * BrowserFragment.actionMode.
     */
    ActionMode mode;
    ListItem listItem;
    RecordingRecord recordingRecord;


    Button buttonConvert;
    Button buttonCancel;

    TextView textViewConversion;
    TextView textViewTitle;

    ListView listViewSelectedRecordings;


    /**
     * Outcome of the latest encodeFile call: cleared just before the call, read just after it, and
     * in this class set only by progressComplete.
     */
    public boolean encodingComplete = false;

    /**
     * Used when the system recreates the dialog, which then converts the checked recordings.
     */
    public ConvertDialogFragment() {
    }
    public ConvertDialogFragment(ActionMode mode) {
        this.mode = mode;
    }
    public ConvertDialogFragment(ListItem listItem,RecordingRecord recordingRecord){
        this.listItem = listItem;
        this.recordingRecord = recordingRecord;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.dialog_fragment_convert, container, false);
        // Android requires requestFeature before the dialog's content is added, which is why it is
        // called here in onCreateView and not later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        buttonConvert = (Button) rootView.findViewById(R.id.buttonConvertOk);
        buttonConvert.setOnClickListener(this);

        buttonCancel = (Button) rootView.findViewById(R.id.buttonConvertCancel);
        buttonCancel.setOnClickListener(this);

        textViewConversion = (TextView) rootView.findViewById(R.id.textViewConversion);
        textViewConversion.setText("Note: Conversion replaces the original raw files with Mp3 ones.");

        textViewTitle = (TextView) rootView.findViewById(R.id.textViewConversionTitle);

        listViewSelectedRecordings = (ListView) rootView.findViewById(R.id.listViewSelectedRecordings);


        // Only the action-mode path, or its recreation, lists files: every stored recording whose
        // ID is checked in the shared selection.
        if (mode != null || savedInstanceState != null) {
            List<String> listRecordings = new ArrayList<String>();
            int counter = 0;
            List<RecordingRecord> tempList = AudCastService.dataBaseHandler.getAllRecordings();
            for (RecordingRecord recording : tempList) {
                if (AudCastService.checkedItemsIDs.get(recording.getID(), false)) {
                    listRecordings.add(recording.getFileName());
                    counter++;
                }
            }
            if (textViewTitle != null) {
                String messageTitle = "Convert file to Mp3?";
                // counter counts only checked IDs that still have a database row, so zero or one
                // keeps the singular title, while three gives "Convert 3 files to Mp3?".
                if (counter > 1)
                    messageTitle = "Convert " + counter + " files to Mp3?";
                textViewTitle.setText(messageTitle);
            }

            if (listViewSelectedRecordings != null) {
                ArrayAdapter<String> arrayAdapterSelectedRecordings = new ArrayAdapter<String>(MainActivity.activity, android.R.layout.simple_list_item_1, android.R.id.text1, listRecordings);
                listViewSelectedRecordings.setAdapter(arrayAdapterSelectedRecordings);
            }
        }

        return rootView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonConvertCancel:
                dismiss();
                break;
            case R.id.buttonConvertOk:
                // A recreated dialog ends the action mode that runs now.
                if (mode == null)
                    mode = BrowserFragment.actionMode;
                convertSelectedRecordings(mode);
                dismiss();
                break;
        }
    }

    public void convertSelectedRecordings(final ActionMode mode) {
        Log.e("ConvertSelectedRecording", "Here");
        // The worker thread loops over its own clone, so it converts the selection as it was at
        // the click, whatever later changes the shared array while it runs.
        final SparseBooleanArray checkedIDs = AudCastService.checkedItemsIDs.clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Walks the keys backwards; SparseBooleanArray keeps keys in ascending order, so
                // the highest checked ID is converted first, and entries whose value is false are
                // skipped.
                for (int i = checkedIDs.size() - 1; i >= 0; i--) {
                    if (checkedIDs.valueAt(i)) {
                        final RecordingRecord recordingRecordWav = BrowserFragment.checkedRecording(checkedIDs.keyAt(i));
                        if (recordingRecordWav.getMp3() == 1)
                            continue; // Already MP3: left as it is.
                        // Publishes the recording being converted to the adapter and the
                        // application, so the list can show progress on that row.
                        CustomListAdapter.recordingRecordConvert = recordingRecordWav;
                        AudCastApplication.convertingRecording = recordingRecordWav.getID();

                        // The encoder is initialised per recording because each recording may have
                        // its own sample rate.
                        initEncoder(NUM_CHANNELS, recordingRecordWav.getSampleRate(), BITRATE, MODE, QUALITY);
                        // Adapter and view work is posted to the UI thread, as Android views may
                        // only be touched there.
                        MainActivity.activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                BrowserFragment.customListAdapter.convertFile();
                            }
                        });
                        File fileWav = new File(recordingRecordWav.getFilePath());
                        File audCastTempDir = new File(AudCastApplication.audCastTempDirectory);
                        if (!audCastTempDir.exists())
                            audCastTempDir.mkdir();
                        // The raw copy lives in the temp directory under the file name with the
                        // recording suffix replaced by the raw suffix; String.replace changes
                        // every occurrence in the name, not only the ending. A leftover file of
                        // that name is deleted first.
                        File fileRaw = new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecordWav.getFileName().replace(AudCastApplication.recordingSuffix, AudCastApplication.recordingRawSuffix));
                        if (fileRaw.exists())
                            fileRaw.delete();
                        try {
                            // The copy is what waveToRaw rewrites in place, so the WAV itself
                            // stays untouched until encoding succeeds.
                            AudCastApplication.copyFileUsingFileChannels(fileWav, fileRaw);
                            waveToRaw(fileRaw);
                        } catch (IOException ex) {
                            Log.e("ConvertSelectedRecording Error!!!", ex.getMessage());
                            // Without its raw copy the encoder fails, so the WAV and its row stay.
                            fileRaw.delete();
                        } finally {
                            // The MP3 target sits beside the WAV, with the MP3 suffix in place of
                            // the recording suffix; an older file there is removed before encoding
                            // writes it.
                            File fileMp3 = new File(fileWav.getAbsolutePath().replace(AudCastApplication.recordingSuffix, AudCastApplication.recordingMp3Suffix));
                            if (fileMp3.exists())
                                fileMp3.delete();
                            Log.e("ConvertSelectedRecording", "Starting encoding");
                            Log.e(fileRaw.getAbsolutePath(), fileMp3.getAbsolutePath());
                            encodingComplete = false;
                            encodeFile(fileRaw.getAbsolutePath(), fileMp3.getAbsolutePath());
                            // Only on success are the raw and WAV files deleted and the record
                            // repointed at the MP3 with its new name, its size and mp3 set to 1,
                            // which makes later runs skip it at the getMp3 check. The database is
                            // updated from this worker thread; only the list refresh is posted.
                            if (encodingComplete) {
                                fileRaw.delete();

                                fileWav.delete();

                                recordingRecordWav.setFilePath(fileMp3.getAbsolutePath());
                                recordingRecordWav.setFileName(fileMp3.getName());
                                WaveHandler waveHandler = WaveHandler.getInstance();
                                recordingRecordWav.setSize(waveHandler.getSize(fileMp3));
                                recordingRecordWav.setMp3(1);
                                AudCastService.dataBaseHandler.updateRecording(recordingRecordWav);
                                MainActivity.activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        BrowserFragment.customListAdapter.notifyDataSetChanged();
                                    }

                                });
                            }
                        }
                    }
                }
                // Posted once after every selected recording was tried: clears the converting ID
                // to -1 and the progress to 0, so no row still shows a conversion.
                MainActivity.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AudCastApplication.convertingRecording = -1;
                        BrowserFragment.customListAdapter.progressConvert = 0;
                        BrowserFragment.customListAdapter.notifyDataSetChanged();
                    }

                });
            }
        }).start();
        // These run on the calling thread right after start(), not after conversion, so the checks
        // and the action mode are cleared while the worker still converts from its clone.
        BrowserFragment.customListAdapter.removeAllChecks();
        BrowserFragment.actionMode = null;
        // The list-item constructor, with no action mode running, leaves no mode to finish.
        if (mode != null)
            mode.finish();
    }

    public void progressComplete(int status){
        // A status of 1 marks the encode as complete; any other value, such as the 0 from
        // convertRecording's failure path, marks it as failed.
        encodingComplete = (status==1);
    }

    public void updateProgress(int value){
        // Does nothing while the adapter holds no conversion progress bar.
        if(BrowserFragment.customListAdapter.progressBarConvert!=null)
            BrowserFragment.customListAdapter.progressBarConvert.setProgress(value);
    }
    /**
     * Runs the same copy, swap and encode steps as convertSelectedRecordings for a single record,
     * but leaves the WAV and its database row unchanged; on success only the raw copy is deleted,
     * and the record is handed to the adapter's uploadFile on the UI thread.
     */
    public void convertRecordingForEdit(final RecordingRecord recordingRecord) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RecordingRecord recordingRecordWav = recordingRecord;
                CustomListAdapter.recordingRecordConvert = recordingRecordWav;
                AudCastApplication.convertingRecording = recordingRecordWav.getID();

                initEncoder(NUM_CHANNELS, recordingRecordWav.getSampleRate(), BITRATE, MODE, QUALITY);
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BrowserFragment.customListAdapter.convertFile();
                    }
                });

                File fileWav = new File(recordingRecordWav.getFilePath());
                File audCastTempDir = new File(AudCastApplication.audCastTempDirectory);
                if (!audCastTempDir.exists())
                    audCastTempDir.mkdir();
                File fileRaw = new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecordWav.getFileName().replace(AudCastApplication.recordingSuffix, AudCastApplication.recordingRawSuffix));
                if (fileRaw.exists())
                    fileRaw.delete();
                try {
                    AudCastApplication.copyFileUsingFileChannels(fileWav, fileRaw);
                    waveToRaw(fileRaw);
                } catch (IOException ex) {
                    Log.e("ConvertSelectedRecording Error!!!", ex.getMessage());
                    // The finally block still runs after this return; without its raw copy the
                    // encoder fails and nothing is uploaded.
                    fileRaw.delete();
                    return;
                } finally {
                    File fileMp3 = new File(fileWav.getAbsolutePath().replace(AudCastApplication.recordingSuffix, AudCastApplication.recordingMp3Suffix));
                    if (fileMp3.exists())
                        fileMp3.delete();
                    Log.e("ConvertSelectedRecording", "Starting encoding");
                    Log.e(fileRaw.getAbsolutePath(), fileMp3.getAbsolutePath());
                    encodingComplete = false;
                    encodeFile(fileRaw.getAbsolutePath(), fileMp3.getAbsolutePath());
                    if (encodingComplete) {

                        fileRaw.delete();

                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                BrowserFragment.customListAdapter.uploadFile(recordingRecordWav);

                            }

                        });

                    }
                }

            }
        }).start();
    }

    public static void waveToRaw(File fileRaw) throws IOException
    {
        // Reads the whole file into memory, then overwrites it from offset 0 with the same bytes
        // reordered.
        byte[] data = new byte[(int) fileRaw.length()];
        DataInputStream wStream =new DataInputStream(new FileInputStream(fileRaw));
        wStream.read(data);
        wStream.close();
        // "rw" opens the same file for writing without truncating it; the rewrite is never longer
        // than the old contents, so the file size stays the same.
        RandomAccessFile raf = new RandomAccessFile(fileRaw, "rw");
        raf.seek(0);
        try {
            // wave was saved as LITTLE_ENDIAN
            short[] s = new short[data.length / 2]; // convert to short array
            // Each byte pair from the start of the file is read as a little-endian short and
            // written back through a ByteBuffer, whose default order is big-endian, so the two
            // bytes of every pair swap: 0x34 0x12 is read as 0x1234 and written as 0x12 0x34. With
            // an odd length, the last byte is left out of s and stays as it was.
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);

            ByteBuffer bb = ByteBuffer.allocate(s.length * 2); // convert from short array to byte array
            for (short value : s){
                bb.putShort(value);
            }
            raf.write(bb.array());
        }
        finally{
            if (raf != null){
                raf.close();
            }
        }
    }

    /**
     * Converts a caller-given file to a caller-given target, using the sample rate from
     * RingdroidEditActivity.targetSampleRate. No copy is made and no file is deleted;
     * encodingComplete is neither reset nor checked here, and is only set false through
     * progressComplete(0) when the swap fails.
     */
    public void convertRecording(final File fileOriginal, final File fileConverted) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initEncoder(NUM_CHANNELS, RingdroidEditActivity.targetSampleRate, BITRATE, MODE, QUALITY);

                File audCastTempDir = new File(AudCastApplication.audCastTempDirectory);
                if (!audCastTempDir.exists())
                    audCastTempDir.mkdir();

                    Log.e("ConvertSelectedRecording", "Starting encoding");
                    try {
                        // Swaps the bytes of fileOriginal itself, not a copy. An IOException ends
                        // the conversion as failed, before anything is encoded.
                        waveToRaw(fileOriginal);
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressComplete(0);
                        return;
                    }
                    Log.e(fileOriginal.getAbsolutePath(), fileConverted.getAbsolutePath());

                    encodeFile(fileOriginal.getAbsolutePath(), fileConverted.getAbsolutePath());


            }
        }).start();
    }

}
