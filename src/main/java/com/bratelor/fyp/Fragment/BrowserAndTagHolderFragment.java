/*
 * Hosts either the tags list or the recordings browser in one container inside the pager, choosing
 * between them from the "ViewType" entry in the "AudCastService" shared preferences. On each
 * resume it notifies the pager adapter, refreshes the browser's static list adapter and then swaps
 * the child fragment. When the pager makes it visible or hidden, it switches the options menu on
 * or off for itself and for both shared fragments, and repopulates the browser list when visible.
 * It uses the fragment instances held statically by MainActivity, so those must exist before this
 * fragment resumes or becomes visible.
 */
package com.bratelor.fyp.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Adapter.ListItem;
import com.bratelor.fyp.Handler.DataBaseHandler;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;

public class BrowserAndTagHolderFragment extends Fragment {
    boolean change=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browser_tag, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("BrowserAndTagHolder","OnResume!!!!!");
        MainActivity.sectionsPagerAdapter.notifyDataSetChanged();
        refreshState(MainActivity.browserFragment);
        refreshFragments();
    }


    private void refreshFragments(){
        FragmentManager fragmentManager=getFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();


        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AudCastService", getActivity().MODE_PRIVATE);
        // Any value other than "Tags", including a missing entry that falls back to "All
        // Recordings", shows the browser.
        String viewType=sharedPreferences.getString("ViewType", "All Recordings");
        if(viewType.equals("Tags")){
            // A replace is added only when the wanted fragment is not already in the manager, so a
            // resume does not re-add a fragment that is already showing.
            if(!fragmentManager.getFragments().contains(MainActivity.tagsFragment)){
                fragmentTransaction.replace(R.id.fragmentContainer, MainActivity.tagsFragment);
            }
        }else{
            if(!fragmentManager.getFragments().contains(MainActivity.browserFragment)){
                fragmentTransaction.replace(R.id.fragmentContainer, MainActivity.browserFragment);
            }
        }

        // The commit happens even when nothing was added, in which case the transaction is empty.
        fragmentTransaction.commit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Both fragments are read from MainActivity and used without null checks.
        BrowserFragment browserFragment=MainActivity.browserFragment;
        TagsFragment tagsFragment=MainActivity.tagsFragment;

        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            Log.e("BrowserAndTagFragment","Visible "+ DataBaseHandler.getDataSetChanged());
            setHasOptionsMenu(true);
            browserFragment.setHasOptionsMenu(true);
            tagsFragment.setHasOptionsMenu(true);

            // The browser list is rebuilt every time this page becomes visible.
            browserFragment.populateListView();

        } else {
            Log.e("BrowserAndTagFragment","Invisible");
            setHasOptionsMenu(false);
            browserFragment.setHasOptionsMenu(false);
            tagsFragment.setHasOptionsMenu(false);

        }
    }

    private void refreshState(BrowserFragment browserFragment){
        //refresh ListItem
        if(BrowserFragment.customListAdapter!=null) {
            ArrayList<ListItem> tempList = browserFragment.getListViewItems();
            Log.e("Sizes ", BrowserFragment.customListAdapter.getCount() + "  " + tempList.size());
            // The adapter is reloaded only when the fresh list is longer, e.g. 3 shown and 5
            // fetched; if the fresh list is shorter or the same size, the adapter stays as it is.
            if (BrowserFragment.customListAdapter.getListItems().size() < tempList.size()) {
                BrowserFragment.customListAdapter.clear();
                // The list is fetched a second time here instead of reusing tempList.
                BrowserFragment.customListAdapter.addAll(browserFragment.getListViewItems());
                BrowserFragment.customListAdapter.notifyDataSetChanged();
            }
        }
    }
}
