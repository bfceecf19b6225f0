/*
 * Supplies the main screen's pager with its pages and tab titles. getItem and getPageTitle map a
 * position to fragment instances and strings held statically by MainActivity, so
 * MainActivity.activity and those fragment fields must be set before the pager asks for pages. The
 * adapter never creates a fragment itself. The page count comes from a public mutable field, and
 * callers can store and read back a separate fragment reference.
 */
package com.bratelor.fyp.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Database.Keys;
import com.bratelor.fyp.app.R;

/**
 * This class has been created to handle res maintenance and loading of fragments of MainActivity.
 */

public class SectionsPagerAdapter extends
        FragmentStatePagerAdapter {
    /**
     * The pager asks getCount for this value and then requests positions 0 to count-1, so with 3
     * it asks for positions 0, 1 and 2.
     */
    public int count = 3;
    boolean tagSelected = false;
    SharedPreferences sharedPreferences;
    private Fragment fragment;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        sharedPreferences = MainActivity.activity.getSharedPreferences(Keys.KEY_RECORD_SERVICE, Context.MODE_PRIVATE);

        Log.e("getItem", "INSIDE THE PAGER ADAPTER!!!!");
        //Depending upon the position provide the fragment instance to the fragment manager...
        if (position == 0) {
            return MainActivity.recorderFragment;
        } else if (position == 1) {
            return MainActivity.browserAndTagHolderFragment;
        } else {
            // Every position other than 0 or 1 lands here, so the utilities fragment is returned
            // for position 2 and for any larger position.
            return MainActivity.utilitiesFragment;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        sharedPreferences = MainActivity.activity.getSharedPreferences(Keys.KEY_RECORD_SERVICE, Context.MODE_PRIVATE);

        switch (position) {
            case 0:
                return MainActivity.activity.getString(R.string.title_recorder);
            case 1:
                return MainActivity.activity.getString(R.string.title_recordings);

            case 2:
                return "Utilies";
        }
        // Only positions outside 0 to 2 reach this line, and those pages get no title.
        return null;
    }

    /**
     * Sets the currently selected fragment.
     *
     * @param fragment
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
