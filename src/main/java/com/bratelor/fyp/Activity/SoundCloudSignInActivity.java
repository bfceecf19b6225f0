/*
 * Signs a user in to SoundCloud with a user name and password and reads back the account's name.
 * onClick checks the two fields on the UI thread, an AsyncTask logs in and saves the result off
 * it, and onPostExecute closes the screen or reports failure. The static logout flag is read once
 * in onCreate and cleared.
 */
package com.bratelor.fyp.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;
import com.soundcloud.api.ApiWrapper;
import com.soundcloud.api.Http;
import com.soundcloud.api.Request;
import com.soundcloud.api.Token;

import org.json.JSONException;

import java.io.IOException;

/**
 * SoundCloud sign-in screen. It stores "TokenAccess", "TokenRefresh" and "UserName" in
 * AudCastService.sharedPreferences and closes; a refused sign-in stores nothing.
 */
public class SoundCloudSignInActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set by the callers that have just cleared the tokens, so this screen tells the user he is
	 * logged out.
	 */
	public static boolean logout = false;

	//Views
	EditText editTextUserName;
	EditText editTextPassword;
	Button buttonSignIn;
	TextView textViewSignInStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soundcloud_sign_in);
		setTitle("SoundCloud");

		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
		textViewSignInStatus = (TextView) findViewById(R.id.textViewSignInStatus);

		buttonSignIn.setOnClickListener(this);

		// Cleared at once, so the message shows only on the first opening after a logout and not
		// on later ones.
		if(logout) {
			logout = false;
			textViewSignInStatus.setText("You are logged out of SoundCloud");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the user name is trimmed; spaces in a password are kept, since they may belong to
		// it.
		final String userName = editTextUserName.getText().toString().trim();
		final String password = editTextPassword.getText().toString();
		// Empty fields are refused here, before any network request is made.
		if(userName.isEmpty() || password.isEmpty()) {
			Toast.makeText(SoundCloudSignInActivity.this, "Please enter your user name and password", Toast.LENGTH_SHORT).show();
			return;
		}

		// The login and the "/me" request are network calls, so they run off the UI thread; the
		// Boolean parameter passed to execute is not used.
		new AsyncTask<Boolean, Boolean, Boolean>() {
			@Override
			protected Boolean doInBackground(Boolean... booleans) {
				// The wrapper starts with no token; login fills it in, and the "/me" request on
				// the next line goes through this same wrapper.
				ApiWrapper apiWrapper = new ApiWrapper(Keys.CLIENT_ID, Keys.CLIENT_SECRET, null, null);
				try {
					Token token = apiWrapper.login(userName, password);
					String name = Http.getJSON(apiWrapper.get(Request.to("/me"))).getString("username");
					// All three values go in one edit that runs only after both calls succeed, so
					// a failed login or a failed name lookup leaves the stored tokens unchanged.
					AudCastService.sharedPreferences.edit()
							.putString(Keys.KEY_TOKEN_ACCESS, token.access)
							.putString(Keys.KEY_TOKEN_REFRESH, token.refresh)
							.putString(Keys.CLIENT_USERNAME, name).commit();
					return true;
				} catch (IOException e) {
					Log.e("SoundCloud", "Sign in failed: " + e);
					return false;
				} catch (JSONException e) {
					Log.e("SoundCloud", "Sign in failed: " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean signedIn) {
				super.onPostExecute(signedIn);
				// On failure the screen stays open with the fields still filled, so the user can
				// retry.
				if(signedIn) {
					finish();
				}
				else {
					Toast.makeText(SoundCloudSignInActivity.this, "Sign in failed... Please try again!", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(true);
	}
}
