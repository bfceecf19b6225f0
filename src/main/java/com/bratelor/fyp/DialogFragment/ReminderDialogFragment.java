/*
 * Schedules a broadcast to ReminderReceiver at a chosen date and time for one recording and saves
 * the reminder fields in the database, or cancels both. setUpTabs pairs a two-tab TabHost with a
 * two-page ViewPager holding the time and date pickers, and each one's listener moves the other so
 * they stay on the same index. saveReminder and removeReminder build equal PendingIntents, keyed
 * by the recording ID, so Remove cancels the alarm that Save set. liveViewDateAndTime is static:
 * it reads the pickers through the picker fragments' static fields and writes into the title view
 * stored by the latest instance.
 */
package com.bratelor.fyp.DialogFragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Fragment.DatePickerFragment;
import com.bratelor.fyp.Fragment.TimePickerFragment;
import com.bratelor.fyp.Handler.WaveHandler;
import com.bratelor.fyp.Receiver.ReminderReceiver;
import com.bratelor.fyp.Service.AudCastService;
import com.bratelor.fyp.app.R;

import java.util.Calendar;

/**
 * Lets the user pick a time and a date on two tabbed pages, then schedules or cancels an alarm for
 * recordingRecord. setRecordingRecord must be called before the dialog is shown, because Save,
 * Remove and saving the dialog's state dereference recordingRecord.
 */
public class ReminderDialogFragment extends DialogFragment {

    ViewPager viewPager;
    TimePickerFragment timePickerFragment;
    DatePickerFragment datePickerFragment;
    TabHost tabHost;
    Button buttonSave, buttonRemove, buttonCancel;
    RecordingRecord recordingRecord;
    /**
     * Static so the static liveViewDateAndTime can reach it. It holds the title view of the most
     * recently created instance until that view is destroyed.
     */
    static TextView textViewTitleReminder;

    /**
     * One listener serves all three buttons and switches on the view ID.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.buttonSaveReminder:
                    saveReminder();
                    break;

                case R.id.buttonCancelReminder:
                    dismiss();
                    break;

                case R.id.buttonRemoveReminder:
                    removeReminder();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.dialog_fragment_reminder, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A dialog the system recreated reads its recording again by the saved ID.
        if (savedInstanceState != null)
            recordingRecord = AudCastService.dataBaseHandler.getRecording(savedInstanceState.getInt(Keys.KEY_ID));

        // New picker fragments are made on each onCreateView. The pager adapter hands them out by
        // position: 0 for time, 1 for date.
        timePickerFragment=new TimePickerFragment();
        datePickerFragment=new DatePickerFragment();
        setUpTabs(rootView);

        // When rootView is null, a detached Button takes the listener so the call still has a
        // target; that button is never on screen.
        buttonSave=(Button)(rootView!=null?rootView.findViewById(R.id.buttonSaveReminder):new Button(getActivity()));
        buttonSave.setOnClickListener(onClickListener);

        buttonCancel=(Button)(rootView!=null?rootView.findViewById(R.id.buttonCancelReminder):new Button(getActivity()));
        buttonCancel.setOnClickListener(onClickListener);

        buttonRemove=(Button)(rootView!=null?rootView.findViewById(R.id.buttonRemoveReminder):new Button(getActivity()));
        buttonRemove.setOnClickListener(onClickListener);




        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The title view goes with this dialog; the static field keeps no closed dialog alive.
        textViewTitleReminder = null;
    }

    /**
     * rootView must contain viewPagerReminders and TabHost01, because viewPager and tabHost are
     * used after lookup without a null check.
     */
    private void setUpTabs(View rootView) {
        viewPager=(ViewPager)(rootView!=null?rootView.findViewById(R.id.viewPagerReminders):null);
        tabHost=(TabHost)(rootView!=null?rootView.findViewById(R.id.TabHost01):null);
        // setup() is required before adding tabs to a TabHost that is found by ID instead of being
        // hosted by a TabActivity.
        if(tabHost!=null)
            tabHost.setup();
        // The child fragment manager keeps the picker pages as children of this dialog. getCount
        // is fixed at 2 to match the two tabs.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return( position == 0?timePickerFragment:datePickerFragment );

            }
            @Override
            public int getCount() {
                return( 2 );
            }
        });

        TabHost.TabSpec firstTabSpec=tabHost.newTabSpec("time");
        firstTabSpec.setIndicator("Time");
        // Both tabs use the same pager view as content; the selected tab only decides which page
        // the pager shows.
        firstTabSpec.setContent(R.id.viewPagerReminders);
        tabHost.addTab(firstTabSpec);

        TabHost.TabSpec secondTabSpec = tabHost.newTabSpec("date");
        secondTabSpec.setContent(R.id.viewPagerReminders);
        secondTabSpec.setIndicator("Date");
        tabHost.addTab(secondTabSpec);
        // Ends with tab 0 and page 0 selected, so the time picker shows first.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(0);
        viewPager.setCurrentItem(0);

        // Stores this instance's title view in the static field that liveViewDateAndTime writes
        // to.
        textViewTitleReminder=(TextView)(rootView!=null?rootView.findViewById(R.id.textViewReminderTitle):null);

        TabWidget tabWidget=tabHost.getTabWidget();
        // A null tab widget counts as zero children, so the loop is skipped.
        for(int i=0;i<(tabWidget!=null?tabWidget.getChildCount():0);i++){
            View v = tabWidget.getChildAt(i);
            if(v!=null)
                v.setBackgroundResource(R.drawable.tabwidget_audcast);
        }

        // The tab and page listeners drive each other. Each setter returns early when already at
        // that index, which stops the back-and-forth after one round.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                viewPager.setCurrentItem(tabHost.getCurrentTab());
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Builds text such as "09:05 on 3 <month name>,<year>". Hour and minute are padded to two
     * digits, the day is not padded, and the month name comes from WaveHandler.theMonth using the
     * picker's 0-based month. Any exception, such as a null title view after onDestroyView, is
     * printed and the title is left unchanged.
     */
    public static void liveViewDateAndTime(){
        try{
            textViewTitleReminder.setText(String.format("%02d", TimePickerFragment.timePicker.getCurrentHour()) + ":" + String.format("%02d", TimePickerFragment.timePicker.getCurrentMinute())
                    + " on " + DatePickerFragment.datePicker.getDayOfMonth() + " " +WaveHandler.getInstance().theMonth(DatePickerFragment.datePicker.getMonth())+","+ DatePickerFragment.datePicker.getYear());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts from the current time and overwrites hour, minute, month, year and day with the
     * picker values; seconds and milliseconds keep the current clock's values. Picking the current
     * minute gives a time equal to beforeTime, which passes the check and fires at once. An
     * earlier time only shows a toast, and the dialog stays open.
     */
    private void saveReminder(){
        Calendar calendar;
        calendar= Calendar.getInstance();

        Log.e("Calender Before: ", " " + calendar.getTimeInMillis());
        long beforeTime = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, TimePickerFragment.timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, TimePickerFragment.timePicker.getCurrentMinute());

        calendar.set(Calendar.MONTH, DatePickerFragment.datePicker.getMonth());
        calendar.set(Calendar.YEAR, DatePickerFragment.datePicker.getYear());
        calendar.set(Calendar.DAY_OF_MONTH, DatePickerFragment.datePicker.getDayOfMonth());

        Log.e("Calender after: ", " " + calendar.getTimeInMillis());
        if (beforeTime > calendar.getTimeInMillis()) {
            Toast.makeText(getActivity(), "Date & Time already passed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), ReminderReceiver.class);
            // The recording ID is both the extra the receiver reads and the request code, so each
            // recording gets its own alarm. Setting an equal PendingIntent again replaces the
            // earlier alarm, so saving twice leaves one reminder.
            intent.putExtra("ReminderKey", recordingRecord.getID());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.activity, recordingRecord.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            // Once the activity is recreated this field holds a recorder that is not shown and has
            // no views; the one shown starts from the layout's weights.
            if (MainActivity.recorderFragment.isAdded())
                MainActivity.recorderFragment.resetWeights();

            // Date and time are stored as display strings in the same formats the title uses, then
            // the record is written to the database.
            recordingRecord.setReminder(1);
            recordingRecord.setReminderDate(DatePickerFragment.datePicker.getDayOfMonth()+" "+ WaveHandler.getInstance().theMonth(DatePickerFragment.datePicker.getMonth())+","+DatePickerFragment.datePicker.getYear());
            recordingRecord.setReminderTime(String.format("%02d", TimePickerFragment.timePicker.getCurrentHour()) + ":" + String.format("%02d", TimePickerFragment.timePicker.getCurrentMinute()));
            Log.e("Date and Time", recordingRecord.getReminderTime()+" on "+ recordingRecord.getReminderDate());
            AudCastService.dataBaseHandler.updateRecording(recordingRecord);

            // Re-setting the adapter redraws the browser list with the new reminder state. The
            // saved X and Y preferences restore the list position and offset.
            if(BrowserFragment.listView != null) {
                BrowserFragment.listView.setAdapter(BrowserFragment.customListAdapter);
                BrowserFragment.listView.setSelectionFromTop(BrowserFragment.sharedPreferences.getInt("X", 0), BrowserFragment.sharedPreferences.getInt("Y", 0));
            }
            dismiss();
        }
    }

    /**
     * Builds an Intent with the same receiver and request code as saveReminder; extras play no
     * part in PendingIntent matching, so cancel removes the alarm set there. Afterwards the
     * reminder fields are cleared to empty date and time and flag 0.
     */
    private void removeReminder(){
        Intent intent = new Intent(getActivity(), ReminderReceiver.class);

        intent.putExtra("ReminderKey", recordingRecord.getID());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.activity, recordingRecord.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        recordingRecord.setReminderDate("");
        recordingRecord.setReminderTime("");
        recordingRecord.setReminder(0);
        AudCastService.dataBaseHandler.updateRecording(recordingRecord);

        BrowserFragment.listView.setAdapter(BrowserFragment.customListAdapter);
        BrowserFragment.listView.setSelectionFromTop(BrowserFragment.sharedPreferences.getInt("X", 0), BrowserFragment.sharedPreferences.getInt("Y", 0));
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ID is saved; onCreateView reads the record back from the database when the
        // dialog is recreated.
        outState.putInt(Keys.KEY_ID, recordingRecord.getID());
    }

    public void setRecordingRecord(RecordingRecord recordingRecord){
        this.recordingRecord = recordingRecord;
    }

}
