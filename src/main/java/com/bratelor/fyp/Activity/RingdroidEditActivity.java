package com.bratelor.fyp.Activity;

import android.support.v4.app.FragmentActivity;

public class RingdroidEditActivity extends FragmentActivity {
	public static int targetSampleRate = 44100;
}
