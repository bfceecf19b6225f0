package com.bratelor.fyp.Adapter;

/**
 * Receives the text of the row picked in a ChoicePickerDialogFragment.
 */
public interface ChoicePicker {

    void choicePicked(String value);
}
