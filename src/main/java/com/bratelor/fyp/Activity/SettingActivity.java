/*
 * Shows the settings screen. Each row opens an activity, a dialog or a picker. The views, click
 * listeners and the view-type choices are rebuilt in onResume, so the SoundCloud row reflects any
 * sign-in or logout that happened in another activity. Every preference goes through
 * AudCastService's static preferences object. choicePicked turns a picker label into the stored
 * "ViewType" value, either "Tags" or "All Recordings", which MainActivity reads when it builds its
 * tabs and handles Back.
 */
package com.bratelor.fyp.Activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Adapter.ChoicePicker;
import com.bratelor.fyp.DialogFragment.AboutDialogFragment;
import com.bratelor.fyp.DialogFragment.ChoicePickerDialogFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends FragmentActivity implements View.OnClickListener, ChoicePicker {
	
	//Views
	LinearLayout linearLayoutAudioQuality;
	LinearLayout linearLayoutViewType;
	LinearLayout linearLayoutTagsManager;
	LinearLayout linearLayoutSoundCloud;
	LinearLayout linearLayoutAbout;
	
	TextView textViewSoundCloud;
	TextView textViewViewType;
	TextView textViewSignInOut;
	
	List<String> listOfViewTypes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle("AudCast Settings");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once in onCreate, so the sign-in label is rechecked
		// when the user returns from SoundCloudSignInActivity.
		initialiseViews();
	}
	
	private void initialiseViews() {
		linearLayoutAudioQuality = (LinearLayout) findViewById(R.id.linearLayoutAudioQuality);
		linearLayoutViewType = (LinearLayout) findViewById(R.id.linearLayoutViewType);
		linearLayoutTagsManager = (LinearLayout) findViewById(R.id.linearLayoutTagsManager);
		linearLayoutSoundCloud = (LinearLayout) findViewById(R.id.linearLayoutSoundCloud);
		linearLayoutAbout = (LinearLayout) findViewById(R.id.linearLayoutAbout);
		
		textViewViewType = (TextView) findViewById(R.id.textViewViewType);
		textViewSoundCloud = (TextView) findViewById(R.id.textViewSoundCloud);
		textViewSignInOut = (TextView) findViewById(R.id.textViewSignInOut);
		
		linearLayoutAudioQuality.setOnClickListener(this);
		linearLayoutViewType.setOnClickListener(this);
		linearLayoutTagsManager.setOnClickListener(this);
		linearLayoutSoundCloud.setOnClickListener(this);
		linearLayoutAbout.setOnClickListener(this);
		
		// Index 0 is all recordings and index 1 is tags; the setSelection call in onClick depends
		// on this order.
		listOfViewTypes = new ArrayList<String>();
		listOfViewTypes.add("View all Recordings");
		listOfViewTypes.add("View by Tags");
		
		checkIfLoggedIn();
	}

	/**
	 * A null "TokenAccess" means signed out. In that case textViewSoundCloud gets back its plain
	 * label.
	 */
	private void checkIfLoggedIn() {
		if(AudCastService.sharedPreferences.getString("TokenAccess", null) == null) {
			textViewSoundCloud.setText("SoundCloud");
			textViewSignInOut.setText("(Sign in)");		
		}
		else {
			// Falls back to an empty user name, giving "SoundCloud - " when no "UserName" is
			// stored.
			textViewSoundCloud.setText("SoundCloud - " + AudCastService.sharedPreferences.getString("UserName", ""));
			textViewSignInOut.setText("(Log out)");	
		}
		
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no active network, which counts as
	    // unavailable here.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.linearLayoutAudioQuality:
			startActivity(new Intent(SettingActivity.this, AudioQualityActivity.class));
			break;
			
		case R.id.linearLayoutViewType:
			ChoicePickerDialogFragment choicePickerDialogFragment = new ChoicePickerDialogFragment(this);
			choicePickerDialogFragment.setChoices(listOfViewTypes);
			choicePickerDialogFragment.setTitle("Select View Type");
			// A stored "Tags" preselects row 1; any other value, including the default, preselects
			// row 0.
			choicePickerDialogFragment.setSelection(AudCastService.sharedPreferences
					.getString("ViewType", "All Recordings").equals("Tags") ? 1 : 0);
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        choicePickerDialogFragment.show(fragmentManager, choicePickerDialogFragment.getTag());
			break;
			
		case R.id.linearLayoutTagsManager:
			showTagsManagerActivity();
			break;
			
		case R.id.linearLayoutSoundCloud:
			// Both signing in and logging out open SoundCloudSignInActivity, so both require a
			// network; without one, only the toast is shown.
			if(isNetworkAvailable()) {
				if(AudCastService.sharedPreferences.getString("TokenAccess", null) == null) {
					startActivity(new Intent(SettingActivity.this, SoundCloudSignInActivity.class));
				}
				else {
					// Clears both tokens with separate commits, then sets the static logout flag
					// before opening the sign-in activity, so that activity sees the flag when it
					// starts.
					AudCastService.sharedPreferences.edit().putString("TokenAccess", null).commit();
					AudCastService.sharedPreferences.edit().putString("TokenRefresh", null).commit();
					SoundCloudSignInActivity.logout = true;
					startActivity(new Intent(SettingActivity.this, SoundCloudSignInActivity.class));
				}
			}
			else {
				Toast.makeText(SettingActivity.this, "No Internet available... Please connect!", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.linearLayoutAbout:
			showAboutDialog();
			break;
			
		}
	}
	
	private void showAboutDialog() {
		AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
		aboutDialogFragment.show(getSupportFragmentManager(), aboutDialogFragment.getTag());
	}

	private void showTagsManagerActivity() {
		startActivity(new Intent(SettingActivity.this, TagsManagerActivity.class));
	}

	@Override
	public void choicePicked(String value) {
		// Any label containing "Tags" is stored as "Tags" and every other label as "All
		// Recordings". For example, "View by Tags" becomes "Tags" and "View all Recordings"
		// becomes "All Recordings". The label on MainActivity's middle tab changes only when its
		// tabs are next built.
		AudCastService.sharedPreferences.edit().putString("ViewType", value.contains("Tags") ? "Tags" : "All Recordings").commit();
	}

}
