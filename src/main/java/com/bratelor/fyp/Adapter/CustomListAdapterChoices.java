/*
 * Backs a single-choice list. getView checks only the row whose position matches selectedPosition,
 * so changing the choice needs setSelectedPosition followed by a redraw.
 */
package com.bratelor.fyp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows of ChoicePickerDialogFragment; the row at the selected position is shown checked.
 */
public class CustomListAdapterChoices extends ArrayAdapter<String> {

    private int resource;
    /**
     * -1 matches no position, so no row is checked until one is set.
     */
    private int selectedPosition = -1;

    public CustomListAdapterChoices(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout passed in must have a CheckedTextView as its root, since the view is cast
            // to one below.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        CheckedTextView checkedTextView = (CheckedTextView) view;
        checkedTextView.setText(getItem(position));
        // Set on every call because rows are reused; a recycled row that was checked is unchecked
        // here.
        checkedTextView.setChecked(position == selectedPosition);
        return view;
    }
}
