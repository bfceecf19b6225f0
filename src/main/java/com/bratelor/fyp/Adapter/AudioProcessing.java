package com.bratelor.fyp.Adapter;

import com.bratelor.fyp.Database.RecordingRecord;

import java.io.File;

/**
 * What AudCastService needs from a processing dialog: the files to work on, the effect and the
 * call back when the work is done.
 */
public interface AudioProcessing {

    enum EffectType {
        VolumeBoostHigh, VolumeBoostMedium, VolumeBoostLow, Robot, Echo,
        NoiseReductionHigh, NoiseReductionMedium, NoiseReductionLow, Mixing
    }

    void processingComplete();

    File getRawFile();

    RecordingRecord getRecordingRecordOfTempFile();

    void setRecordingRecordOfTemp(RecordingRecord recordingRecordOfTemp);

    int getSampleRate();

    void setSampleRate(int sampleRate);

    EffectType getEffectType();

    void setEffectType(EffectType effectType);

    File getRecordingFile();

    RecordingRecord getRecordingRecord();

    void setRecordingRecord(RecordingRecord recordingRecord);
}
