/*
 * Holds one recording's database row in plain fields, each with a getter and setter.
 * RingdroidEditActivity reads SampleRate to turn seconds into sample offsets, and treats Mp3 == 1
 * as an MP3 file and any other value as WAV.
 */
package com.bratelor.fyp.Database;

import java.io.File;

/**
 * One row of the Recordings table, with the columns named in Keys.
 */
public class RecordingRecord {

    private int ID;
    private int SampleRate;
    private int Reminder;
    private int Uploaded;
    private int Mp3;
    private String FileName;
    private String FilePath;
    private String CreationDate;
    /**
     * RunTime and Size are kept as text, not numbers.
     */
    private String RunTime;
    private String Size;
    private String Tag;
    private String ReminderDate;
    private String ReminderTime;

    /**
     * True when the recording's file is still on the storage.
     */
    public boolean exists() {
        // A null path gives false instead of the NullPointerException that new File(null) would
        // throw.
        return FilePath != null && new File(FilePath).exists();
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getSampleRate() {
        return SampleRate;
    }

    public void setSampleRate(int sampleRate) {
        SampleRate = sampleRate;
    }

    public int getReminder() {
        return Reminder;
    }

    public void setReminder(int reminder) {
        Reminder = reminder;
    }

    public int getUploaded() {
        return Uploaded;
    }

    public void setUploaded(int uploaded) {
        Uploaded = uploaded;
    }

    public int getMp3() {
        return Mp3;
    }

    public void setMp3(int mp3) {
        Mp3 = mp3;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public String getRunTime() {
        return RunTime;
    }

    public void setRunTime(String runTime) {
        RunTime = runTime;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getReminderDate() {
        return ReminderDate;
    }

    public void setReminderDate(String reminderDate) {
        ReminderDate = reminderDate;
    }

    public String getReminderTime() {
        return ReminderTime;
    }

    public void setReminderTime(String reminderTime) {
        ReminderTime = reminderTime;
    }
}
