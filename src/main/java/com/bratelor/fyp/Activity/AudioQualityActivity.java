/*
 * Lets the user pick the recording sample rate, stored as the int "SampleRate" in the service's
 * shared preferences. onCreate tests each candidate rate with AudioRecord.getMinBufferSize and
 * keeps only the rates the device accepts, building a list of labels and a label-to-rate map.
 * onResume shows the label that matches the stored rate. Tapping the PCM row opens a picker over
 * those labels, and choicePicked writes the chosen rate back. The encoding row only shows a toast.
 */
package com.bratelor.fyp.Activity;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Adapter.ChoicePicker;
import com.bratelor.fyp.DialogFragment.ChoicePickerDialogFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioQualityActivity extends FragmentActivity implements View.OnClickListener, ChoicePicker {
	
	//Views
	LinearLayout linearLayoutPcm;
	LinearLayout linearLayoutEncoding;
	TextView textViewPcm;
	
	SharedPreferences sharedPreferences;
	
	HashMap<String, Integer> hashMapPresets;
	List<String> listOfQualityPresets;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("Audio Quality Settings");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.activity_audio_quality);
		
		// Uses the service's static preferences object, so this screen reads and writes the same
		// store the service and the other screens use; it must already be set when this screen is
		// created.
		sharedPreferences = AudCastService.sharedPreferences;
		hashMapPresets = new HashMap<String, Integer>();
		listOfQualityPresets = new ArrayList<String>();
		
		// Must run after the list and map are created; it fills both in ascending rate order.
		setValidSampleRates();
		
		linearLayoutPcm = (LinearLayout) findViewById(R.id.linearLayoutPCM);
		linearLayoutEncoding = (LinearLayout) findViewById(R.id.linearLayoutEncoding);

		linearLayoutPcm.setOnClickListener(this);
		linearLayoutEncoding.setOnClickListener(this);
		
		textViewPcm = (TextView) findViewById(R.id.textViewPcm);
		

				
		super.onCreate(savedInstanceState);
	}
	
	

	/**
	 * A rate is kept only when getMinBufferSize returns a positive size, since it reports
	 * unsupported settings as negative error codes. If the device rejects 11025, for example, "Low
	 * Quality (11 KHz)" is left out and every later label moves up one index.
	 */
	public void setValidSampleRates() {
		final int validSampleRates[] = new int[] {8000, 11025, 16000, 22050, 32000, 44100, 48000};
		for (int rate : validSampleRates) {
	        int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	        if (!(bufferSize > 0)) {
	        	//Rate not Supported
	        }
	        else {
	        	
			    switch(rate) {
                case 8000:
                	listOfQualityPresets.add("Phone Quality (8 KHz)");
                	break;
                case 11025:
                	listOfQualityPresets.add("Low Quality (11 KHz)");
                	break;
                case 16000:
                	listOfQualityPresets.add("Normal Quality (16 KHz)");
                	break;
                case 22050:
                	listOfQualityPresets.add("AM Radio Quality (22 KHz)");
                	break;
                case 32000:
                	listOfQualityPresets.add("FM Radio Quality (32 KHz)");
                	break;
                case 44100:
               	    listOfQualityPresets.add("CD Quality (44 KHz)");
                	break;
                case 48000:
                	listOfQualityPresets.add("Film Quality (48 KHz)");
                	break;
           }
	  
	        	// The label added just above is the last element, so it is mapped to this rate.
	        	// This relies on each rate in the array having a matching case.
	        	hashMapPresets.put(listOfQualityPresets.get(listOfQualityPresets.size()-1),  rate);
	        }
	        
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSelectedPcm();
	}
	
	/**
	 * Returns the index of the first label whose rate equals the stored rate (44100 when none is
	 * stored) and shows that label. With 8000 and 16000 supported and 16000 stored, it returns 1.
	 * If nothing matches, it returns 0 and leaves the text unchanged.
	 */
	private int setSelectedPcm() {
		
		for(int i=0; i<listOfQualityPresets.size(); i++) {
			if(hashMapPresets.get(listOfQualityPresets.get(i)) == 
			sharedPreferences.getInt("SampleRate", 44100)) {
				  textViewPcm.setText(listOfQualityPresets.get(i));
				  return i;
				}
		}
			
		return 0;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.linearLayoutPCM:
			ChoicePickerDialogFragment choicePickerDialogFragment = new ChoicePickerDialogFragment(this);
			choicePickerDialogFragment.setChoices(listOfQualityPresets);
			// Besides giving the picker its starting row, this call also refreshes the shown
			// label.
			choicePickerDialogFragment.setSelection(setSelectedPcm());
			FragmentManager fragmentManager = getSupportFragmentManager();
			choicePickerDialogFragment.show(fragmentManager, choicePickerDialogFragment.getTag());
			break;
			
		case R.id.linearLayoutEncoding:
			Toast.makeText(this, "Only 16-Bit Encoding is currently available...", Toast.LENGTH_SHORT).show();
			break;
		}		
	}

	@Override
	public void choicePicked(String value) {
		// value must be one of the labels passed to the picker, because the rate is looked up in
		// hashMapPresets by that exact string.
		sharedPreferences.edit().putInt("SampleRate", hashMapPresets.get(value)).commit();
		textViewPcm.setText(value);
	}

}
