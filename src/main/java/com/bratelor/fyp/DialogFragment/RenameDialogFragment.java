/*
 * Shows an edit box filled with oldText and sends the old and new text to a Renaming callback on
 * OK. If renameTriggered returns false, the dialog stays open so the name can be changed.
 * onCreateView must run before any click, because it sets editText, the input manager and the self
 * reference passed to the callback. oldText is carried across recreation in the saved state.
 */
package com.bratelor.fyp.DialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bratelor.fyp.Adapter.Renaming;
import com.bratelor.fyp.app.R;

public class RenameDialogFragment extends DialogFragment {
    Button buttonOk, buttonCancel;
    EditText editText;
    String oldText;
    Renaming renaming;
    RenameDialogFragment renameDialogFragment;
    InputMethodManager inputMethodManager;

    /**
     * Used when the system recreates the dialog. Only the text is kept: the fragment that renames
     * is made anew with the activity, so OK then just closes the dialog.
     */
    public RenameDialogFragment(){
    }

    /**
     * oldText must not be null, because onCreateView uses its length to select the text.
     */
    public RenameDialogFragment(Renaming renaming, String oldText){
        this.renaming=renaming;
        this.oldText = oldText;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.buttonOK:
                    if(null != renaming) {
                        // keep the dialog open when the rename was rejected
                        if(!renaming.renameTriggered(oldText, editText.getText().toString(), renameDialogFragment)) {
                            break;
                        }
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dismiss();
                    }
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dismiss();
                    break;

                case R.id.buttonCancel:
                    // The keyboard is hidden using the edit box's window token before the dialog
                    // closes.
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.dialog_fragment_rename, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(savedInstanceState!=null)
            oldText = savedInstanceState.getString("OldText");

        // Kept so the anonymous listener can hand this dialog to renameTriggered.
        renameDialogFragment=this;
        editText=(EditText)rootView.findViewById(R.id.editTextDialog);
        editText.setText(oldText);
        // Selects the whole text, e.g. 0 to 7 for "take_01", so typing replaces it.
        editText.setSelection(0, oldText.length());
        editText.requestFocus();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);


        buttonOk=(Button)rootView.findViewById(R.id.buttonOK);
        buttonOk.setOnClickListener(onClickListener);

        buttonCancel=(Button)rootView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(onClickListener);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only oldText is saved here; it is the name renameTriggered receives as the one to
        // replace.
        outState.putString("OldText", oldText);
    }

}
