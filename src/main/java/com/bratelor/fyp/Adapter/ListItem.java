/*
 * Wraps one RecordingRecord as a row of the recordings list.
 */
package com.bratelor.fyp.Adapter;

import com.bratelor.fyp.Database.RecordingRecord;

/**
 * One row of the recordings list.
 */
public class ListItem {

    private RecordingRecord recording;

    public ListItem(RecordingRecord recording) {
        this.recording = recording;
    }

    public RecordingRecord getRecording() {
        return recording;
    }
}
