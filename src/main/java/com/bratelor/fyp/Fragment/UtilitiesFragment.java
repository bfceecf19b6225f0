/*
 * Inflates the Utilities tab's static layout; it contains no logic.
 */
package com.bratelor.fyp.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratelor.fyp.app.R;

/**
 * The third tab's page.
 */
public class UtilitiesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_utilities, container, false);
    }
}
