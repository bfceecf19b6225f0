package com.bratelor.fyp.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Adapter.CustomListAdapter;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.ConvertDialogFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Handler.MediaPlayerHandler;
import com.bratelor.fyp.Handler.WaveHandler;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javazoom.jl.converter.Converter;
import javazoom.jl.decoder.JavaLayerException;

/**
 * Trim/Crop screen for the recording whose Edit was pressed (CustomListAdapter.recordingRecordTemp).
 * Save keeps only the part between Start and End, given in seconds. A WAV is rewritten in place; an
 * MP3 is decoded into the temp folder, trimmed there and encoded again over the original.
 */
public class RingdroidEditActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The rate ConvertDialogFragment.convertRecording encodes at. Save sets it to the recording's
	 * rate before a trimmed MP3 is encoded.
	 */
	public static int targetSampleRate = 44100;

	//Views
	TextView textViewRecordingName;
	TextView textViewLength;
	EditText editTextStart;
	EditText editTextEnd;
	ImageButton imageButtonPlay;
	SeekBar seekBarPlay;
	Chronometer chronometer;
	Button buttonSave;

	RecordingRecord recordingRecord;
	File fileRecording;
	MediaPlayerHandler mediaPlayerHandler;

	/**
	 * Length of the recording in ms, as the media player reports it.
	 */
	int duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringdroid_edit);
		setTitle("Trim/Crop");

		textViewRecordingName = (TextView) findViewById(R.id.textViewEditRecording);
		textViewLength = (TextView) findViewById(R.id.textViewEditLength);
		editTextStart = (EditText) findViewById(R.id.editTextStart);
		editTextEnd = (EditText) findViewById(R.id.editTextEnd);
		imageButtonPlay = (ImageButton) findViewById(R.id.imageButtonPlay);
		seekBarPlay = (SeekBar) findViewById(R.id.seekBarPlayback);
		chronometer = (Chronometer) findViewById(R.id.chronometerPlay);
		buttonSave = (Button) findViewById(R.id.buttonSave);

		imageButtonPlay.setOnClickListener(this);
		buttonSave.setOnClickListener(this);

		recordingRecord = CustomListAdapter.recordingRecordTemp;
		fileRecording = new File(recordingRecord.getFilePath());

		mediaPlayerHandler = MediaPlayerHandler.getInstance();
		mediaPlayerHandler.setViewsAndValues(seekBarPlay, imageButtonPlay, chronometer);
		// Loading the recording stops any other playback and gives its length, for an MP3 too.
		try {
			mediaPlayerHandler.loadFile(fileRecording);
			duration = mediaPlayerHandler.getPlayer().getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}

		textViewRecordingName.setText(recordingRecord.getFileName());
		textViewLength.setText("Length: " + duration / 1000.0 + " seconds");
		editTextStart.setText("0");
		editTextEnd.setText(String.valueOf(duration / 1000.0));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imageButtonPlay:
			mediaPlayerHandler.playFile(fileRecording, false);
			break;

		case R.id.buttonSave:
			saveClicked();
			break;
		}
	}

	private void saveClicked() {
		double start, end;
		try {
			start = Double.parseDouble(editTextStart.getText().toString());
			end = Double.parseDouble(editTextEnd.getText().toString());
		} catch (NumberFormatException e) {
			// An empty field is refused below like any range that does not end after its start.
			start = end = 0;
		}

		if (start < 0 || end <= start || end * 1000 > duration) {
			Toast.makeText(RingdroidEditActivity.this, "Not a Valid Range... Please try another one...", Toast.LENGTH_SHORT).show();
			return;
		}

		// The player holds the file that is rewritten below.
		mediaPlayerHandler.stopMediaPlayer();
		try {
			if (recordingRecord.getMp3() == 1) {
				trimMp3(start, end);
			}
			else {
				trimWave(fileRecording, start, end);
				updateRecording();
			}
		} catch (IOException | JavaLayerException e) {
			Toast.makeText(RingdroidEditActivity.this, "Error", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/**
	 * Keeps the 16-bit mono samples from start to end (in seconds) of the data after the 44-byte
	 * header, then writes a new header for them. 1.0 to 4.0 s at 48000 Hz keeps 144,000 samples.
	 */
	private void trimWave(File file, double start, double end) throws IOException {
		int sampleRate = recordingRecord.getSampleRate();
		byte buffer[] = new byte[(int) file.length()];
		DataInputStream inStream = new DataInputStream(new FileInputStream(file));
		inStream.readFully(buffer);
		inStream.close();

		int from = 44 + 2 * (int) Math.round(start * sampleRate);
		int to = Math.min(44 + 2 * (int) Math.round(end * sampleRate), buffer.length);

		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.seek(44);
		out.write(buffer, from, to - from);
		out.setLength(44 + to - from);
		out.close();

		WaveHandler.getInstance().writeWaveHeader(file, sampleRate);
	}

	/**
	 * Encoding runs on ConvertDialogFragment's own thread, and encodeFile ends it with
	 * progressComplete, so the row is updated from there once the MP3 is complete.
	 */
	private void trimMp3(double start, double end) throws IOException, JavaLayerException {
		File audCastTempDir = new File(AudCastApplication.audCastTempDirectory);
		if (!audCastTempDir.exists())
			audCastTempDir.mkdir();
		final File fileWav = new File(audCastTempDir, recordingRecord.getFileName()
				.replace(AudCastApplication.recordingMp3Suffix, AudCastApplication.recordingSuffix));

		new Converter().convert(fileRecording.getAbsolutePath(), fileWav.getAbsolutePath());
		trimWave(fileWav, start, end);

		targetSampleRate = recordingRecord.getSampleRate();
		new ConvertDialogFragment(null) {
			@Override
			public void progressComplete(int status) {
				fileWav.delete();
				if (status == 1) {
					MainActivity.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateRecording();
						}
					});
				}
			}
		}.convertRecording(fileWav, fileRecording);
	}

	/**
	 * Stores the trimmed file's size, run time and path in the row and redraws the Player list,
	 * whose item holds this same record.
	 */
	private void updateRecording() {
		WaveHandler waveHandler = WaveHandler.getInstance();
		waveHandler.updateRecordingFields(fileRecording, recordingRecord);
		waveHandler.updateRunTime(recordingRecord, fileRecording);
		AudCastService.dataBaseHandler.updateRecording(recordingRecord);
		BrowserFragment.customListAdapter.notifyDataSetChanged();
	}

}
