package com.bratelor.fyp.Activity;

import android.support.v4.app.FragmentActivity;

public class SoundCloudSignInActivity extends FragmentActivity {
	public static boolean logout = false;
}
