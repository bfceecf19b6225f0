package com.bratelor.fyp.DialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelor.fyp.Adapter.ChoicePicker;
import com.bratelor.fyp.Adapter.CustomListAdapterChoices;
import com.bratelor.fyp.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display all the choices in one place for the user to pick.
 */

public class ChoicePickerDialogFragment extends DialogFragment {

    /**
     * setChoices, setTitle and setSelection are read only in onCreateView, so they must be called
     * before the dialog is shown; later calls do not change an open dialog.
     */
    public List<String> listOfChoices;
    public ListView listViewChoices;
    public ImageView imageViewTitle;
    public TextView textViewTitle;
    public Button buttonCancel;
    public String title;
    public int position = 0;
    public ChoicePicker choicePicker;

    /**
     * Used when the system recreates the dialog; onCreateView then takes the picker from the
     * activity and the choices, title and selection from the saved state.
     */
    public ChoicePickerDialogFragment() {
    }

    /**
     * Receives the picked item's text.
     */
    public ChoicePickerDialogFragment(ChoicePicker choicePicker) {
        this.choicePicker = choicePicker;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater:           The LayoutInflater object that can be used to inflate any views in
     *                            the fragment,
     * @param container:          This is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState: This fragment is being re-constructed from a previous saved state
     *                            as given here.
     * @return The view which is create from the given layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requested before any content is added to the dialog window, which Window.requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Every caller is the activity that shows the dialog and picks for itself.
        if (savedInstanceState != null) {
            choicePicker = (ChoicePicker) getActivity();
            listOfChoices = savedInstanceState.getStringArrayList("Choices");
            title = savedInstanceState.getString("Title");
            position = savedInstanceState.getInt("Position");
        }

        View rootView = inflater.inflate(
                R.layout.dialog_fragment_choices, container, false);

        imageViewTitle = (ImageView) rootView.findViewById(R.id.imageViewTitle);
        textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        listViewChoices = (ListView) rootView.findViewById(R.id.listViewChoices);

        // listOfChoices must be set before show; setChoices keeps the caller's list itself.
        CustomListAdapterChoices adapter = new CustomListAdapterChoices(getActivity(), R.layout.view_spinner_item, listOfChoices);
        // The item at this position is marked as selected; the default 0 marks the first choice.
        adapter.setSelectedPosition(position);
        listViewChoices.setAdapter(adapter);

        listViewChoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The picker gets the item's string, not its index, so two equal strings cannot be
                // told apart. The dialog then closes.
                choicePicker.choicePicked(parent.getItemAtPosition(position).toString());
                dismiss();
            }
        });


        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        // With no title set, the layout's own text stays.
        if (title != null) {
            textViewTitle.setText(title);
        }
        imageViewTitle = (ImageView) rootView.findViewById(R.id.imageViewTitle);

        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("Choices", new ArrayList<String>(listOfChoices));
        outState.putString("Title", title);
        outState.putInt("Position", position);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChoices(List<String> listOfQualityPresets) {
        listOfChoices = listOfQualityPresets;
    }

    public void setSelection(int position) {
        this.position = position;
    }
}
