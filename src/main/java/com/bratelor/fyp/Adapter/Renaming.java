package com.bratelor.fyp.Adapter;

import com.bratelor.fyp.DialogFragment.RenameDialogFragment;

/**
 * Implemented by the screens that open a RenameDialogFragment and decide whether its name is
 * accepted.
 */
public interface Renaming {

    /**
     * Returns false to keep the dialog open, for example when the name is empty or taken.
     */
    boolean renameTriggered(String oldText, String newText, RenameDialogFragment renameDialogFragment);

    void showRenameDialog(String text);
}
