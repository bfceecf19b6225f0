/*
 * Hosts the main screen: three action-bar tabs kept in step with a ViewPager. It starts
 * AudCastService and stores a default sample rate the first time. Static fields expose the
 * activity, pager, adapter and fragment instances to other classes. initialiseTabs must run before
 * setValidSampleRate, because it loads the sharedPreferences that setValidSampleRate reads.
 * onPause posts a status notification based on the service's recorder and player states, and
 * onResume cancels it. onDestroy stops the service only when neither recorder nor player is
 * running.
 */
package com.bratelor.fyp.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.bratelor.fyp.Adapter.SectionsPagerAdapter;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Fragment.BrowserAndTagHolderFragment;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Fragment.RecorderFragment;
import com.bratelor.fyp.Fragment.TagsFragment;
import com.bratelor.fyp.Fragment.UtilitiesFragment;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	//Variable Definitions
	SharedPreferences sharedPreferences;
	
	//Static Variables
	public static FragmentTransaction fragmentTransaction;
	public static ViewPager viewPager;
	public static SectionsPagerAdapter sectionsPagerAdapter;
	public static RecorderFragment recorderFragment;
    public static BrowserFragment browserFragment;
    public static BrowserAndTagHolderFragment browserAndTagHolderFragment;
    public static TagsFragment tagsFragment;
	public static UtilitiesFragment utilitiesFragment;
	
	/**
	 * Both static references are reassigned on every onCreate, so they point at the most recently
	 * created instance.
	 */
	public static MainActivity mainActivity;
	public static Activity activity; 
	
	public static Intent intentResult;
	 
	/**
	 * Builds a notification with title, text and small icon. A tap opens the given intent, unless
	 * the intent is null, in which case the notification has no tap action.
	 */
	public NotificationCompat.Builder initBasicBuilder(String title, String text, Intent intent, int icon) {
		 
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentTitle(title)
		 .setContentText(text)
		 .setSmallIcon(icon);
 
		//null if you don't want the notification to be tappable
		if (null != intent) {
		 // Uses request code 0 and no flags, so each call asks for the same pending intent slot.
		 PendingIntent contentIntent = PendingIntent.getActivity(this,
		                   0, 
		                   intent, 
		                   0);
		 notificationBuilder.setContentIntent(contentIntent);
		}
 
		return notificationBuilder;
	}
	 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action mode's share item is a platform ShareActionProvider, so platform action modes
		// are left to the platform.
		getDelegate().setHandleNativeActionModesEnabled(false);
		setContentView(R.layout.activity_main);
		
		activity = this;
		mainActivity = this;
		
		// Fresh fragment instances are created on every onCreate and replace whatever the static
		// fields held before.
		recorderFragment = new RecorderFragment();
		browserFragment = new BrowserFragment();
		utilitiesFragment = new UtilitiesFragment();
		browserAndTagHolderFragment = new BrowserAndTagHolderFragment();
		tagsFragment = new TagsFragment();
		
		intentResult = new Intent("com.bratelor.fyp.ACTION_RETURN_FILE");
		
		// Besides building the tabs, this also assigns sharedPreferences; setValidSampleRate below
		// reads that field and needs it set.
		initialiseTabs();
		
		//Start Service if not Running
		if(!isMyServiceRunning()) {
			  Intent intent = new Intent(MainActivity.this, AudCastService.class);
			  startService(intent);
			}
		
		//Set Valid Sample Rate, if not set
		setValidSampleRate();
		    
	}
    
    /**
     * Does anything only when no "SampleRate" is stored (-1 is used as the marker for that). Each
     * supported rate overwrites the previous commit, so the stored rate ends up as the highest
     * rate the device accepts. For example, if 48000 is rejected but 44100 is accepted, 44100
     * stays.
     */
    public void setValidSampleRate() {
    	
    	if(sharedPreferences.getInt("SampleRate", -1) == -1) {
		    	final int validSampleRates[] = new int[] {8000, 11025, 16000, 22050, 32000, 44100, 48000};
		    	for (int rate : validSampleRates) {
			        int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			        if (!(bufferSize > 0)) {
			        	//Rate not Supported
			        }
			        else {
			        	
					    switch(rate) {
		                case 8000:
		                	sharedPreferences.edit().putInt("SampleRate", 8000).commit();
		                	break;
		                case 11025:
		                	sharedPreferences.edit().putInt("SampleRate", 11025).commit();
		                	break;
		                case 16000:
		                	sharedPreferences.edit().putInt("SampleRate", 16000).commit();
		                	break;
		                case 22050:
		                	sharedPreferences.edit().putInt("SampleRate", 22050).commit();
		                	break;
		                case 32000:
		                	sharedPreferences.edit().putInt("SampleRate", 32000).commit();
		                	break;
		                case 44100:
		                	sharedPreferences.edit().putInt("SampleRate", 44100).commit();
		                	break;
		                case 48000:
		                	sharedPreferences.edit().putInt("SampleRate", 48000).commit();
		                	break;
		           }
			        }
			    }
    	}
	}



	/**
	 * Adds tabs in the order Recorder, middle tab, Utilities. Tab positions are used as pager page
	 * indexes in both directions.
	 */
	private void initialiseTabs() {
		
		final ActionBar actionBar = getSupportActionBar();
       	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        // Opens the private preferences file "AudCastService"; onResume reloads it under the same
        // name.
        sharedPreferences = getSharedPreferences("AudCastService", MODE_PRIVATE);
               
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        // Syncs pager to tab here; onTabSelected syncs tab to pager. Selecting the tab calls back
        // into onTabSelected with the same position, which sets the pager to the page it is
        // already on.
        viewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // When swiping between different sections, select the corresponding
                        // tab.
                        actionBar.setSelectedNavigationItem(position);
                    }
                });
        
        // Add the Recorder, Player/Tags and Utilities tabs to the action bar.
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Recorder")
                        .setTabListener(this));
        // Only the stored value "Tags" labels the middle tab "Tags". Any other value, including
        // the default, labels it "Player". The label is fixed when the tabs are built.
        if(sharedPreferences.getString("ViewType", "All Recordings").equals("Tags")) {
        	actionBar.addTab(
                    actionBar.newTab()
                            .setText("Tags")
                            .setTabListener(this));
        }
        else
        	actionBar.addTab(
                    actionBar.newTab()
                            .setText("Player")
                            .setTabListener(this));
        actionBar.addTab(
                actionBar.newTab()
                        .setText("Utilities")
                        .setTabListener(this));
        
	}
	
	/**
	 * Replaces the fragmentContainer contents with the shared browserFragment, set to the given
	 * tag, and puts it on the back stack so Back returns to the previous content. It then renames
	 * the middle tab to the tag. Any exception is logged and swallowed, leaving the screen as it
	 * was.
	 */
	public void changeTagFragment(String tag) {
		try {
	    	fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    	fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
	    	browserFragment.setTag(tag);
	    	fragmentTransaction.replace(R.id.fragmentContainer, browserFragment);
	    	fragmentTransaction.addToBackStack(null);
	    	fragmentTransaction.commit();
	    	getSupportActionBar().getTabAt(1).setText(tag);
	    }
	    catch(Exception e) {
	    	Log.e("Error in Changing Fragments", "Could not show the tag's recordings", e);
	    }
	}
    

	@Override
	public void onBackPressed() {
		// In "All Recordings" mode, Back finishes the activity. In any other mode, only
		// super.onBackPressed runs, which first pops the back stack entry added by
		// changeTagFragment. super.onBackPressed also runs after finish().
		if(AudCastService.sharedPreferences.getString("ViewType", "All Recordings").equals("All Recordings")) {
			finish();
		}

		super.onBackPressed();
	}

	/**
	 * Check if Service is Running
	 */
	private boolean isMyServiceRunning() {
	    // Matches running services by class name against AudCastService. Any exception is printed
	    // and treated as not running, which leads onCreate to start the service.
	    try {
	        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	            if (AudCastService.class.getName().equals(service.service.getClassName())) {
	                return true;
	            }
	        }
	    } catch (Exception e) {
	    		e.printStackTrace();
	        }	
	    return false;
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		 
		// Posts notification KEY_NOTIFICATION_ID when the screen is left. Recording takes priority
		// over paused, and both over playback. CLEAR_TOP with SINGLE_TOP makes a tap return to the
		// existing MainActivity instead of a new one.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(MainActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		if(AudCastService.stateRecorder == AudCastService.State.Recording) {
			intent.setAction("Notify");
			NotificationCompat.Builder notificationBuilder= initBasicBuilder("AudCast", "Recording!", intent, R.drawable.mic_red);
			Notification notification = notificationBuilder.build();
			// Ongoing and no-clear, so it cannot be swiped away. onResume and onDestroy cancel
			// it.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			notificationManager.notify(Keys.KEY_NOTIFICATION_ID, notification);
		}
		else if(AudCastService.stateRecorder == AudCastService.State.Paused) {
			intent.setAction("Notify");
			NotificationCompat.Builder notificationBuilder= initBasicBuilder("AudCast", "Recording Paused!", intent, R.drawable.pause_button);
			Notification notification = notificationBuilder.build();
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			notificationManager.notify(Keys.KEY_NOTIFICATION_ID, notification);
		}
		else if(AudCastService.stateMediaPlayer == AudCastService.State.Playing) {
			intent.setAction("Notify");
			NotificationCompat.Builder notificationBuilder= initBasicBuilder("AudCast", "Recording Playing!", intent, R.drawable.play_button);
			Notification notification = notificationBuilder.build();
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			notificationManager.notify(Keys.KEY_NOTIFICATION_ID, notification);
		}
	}
	
	
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		 viewPager.setCurrentItem(tab.getPosition());
	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	@Override
    public void onResume() {
     
    	super.onResume();
    	Log.e("OnResume", "MainActivity");
    	
    	sharedPreferences = getSharedPreferences("AudCastService", MODE_PRIVATE);
    	
    	// A null database handler is taken to mean the service is not set up, so the service is
    	// started again.
    	if(AudCastService.dataBaseHandler == null) {
	    	Intent intent = new Intent(MainActivity.this, AudCastService.class);
	        startService(intent);
    	}
    	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// Removes the notification that onPause posted when the screen was left.
    	notificationManager.cancel(Keys.KEY_NOTIFICATION_ID);
      }
	
	@Override
    protected void onDestroy() {
           
        super.onDestroy();
        // The service and its notification are left in place while recording or playback is
        // active, so both carry on after this screen is destroyed.
        if(!AudCastService.isRecorderRunning() &&  !AudCastService.isMediaPlayerRunning()) {
            //stop the service
            Intent intent = new Intent(MainActivity.this, AudCastService.class);
            stopService(intent);
        	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        	notificationManager.cancel(Keys.KEY_NOTIFICATION_ID);
        	
        	Log.e("Service", "Destroyed");
        }
    }
	

}
