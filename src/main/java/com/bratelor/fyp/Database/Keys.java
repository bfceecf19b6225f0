/*
 * Holds shared constants: the database name and version, the recordings table and its column
 * names, shared-preferences file and entry keys, notification ids and client identifiers. Values
 * are read directly by other classes and never change at run time.
 */
package com.bratelor.fyp.Database;

/**
 * This class will be used to store the customized keys and static final values.
 */
public class Keys {

    // Database Version
    public static final int DATABASE_VERSION = 2;

    // Database Name
    public static final String DATABASE_NAME = "MyDB";

    // Recordings table name
    public static final String TABLE_RECORDINGS = "Recordings";

    // Recordings Table Columns names
    public static final String KEY_TAG = "Tag";
    public static final String KEY_CREATION_DATE = "CreationDate";
    public static final String KEY_FILE_PATH = "FilePath";
    public static final String KEY_ID = "ID";
    /**
     * Column name for the MP3 flag. The processing dialog treats a stored value of 1 as an MP3
     * recording and any other value as WAV.
     */
    public static final String KEY_IS_MP3 = "Mp3";
    public static final String KEY_PCM_BITS = "PcmBits";
    public static final String KEY_RUNTIME = "RunTime";
    public static final String KEY_SAMPLE_RATE = "SampleRate";
    public static final String KEY_SIZE = "Size";
    public static final String KEY_VOICE_EFFECT = "VoiceEffect";
    public static final String KEY_NOISE_CANCELLATION = "NoiseCancellation";
    public static final String KEY_FILENAME = "FileName";
    public static final String KEY_IS_UPLOADED = "Uploaded";
    public static final String KEY_REMINDER_DATE = "ReminderDate";
    public static final String KEY_REMINDER_TIME = "ReminderTime";
    public static final String KEY_IS_REMINDER = "Reminder";

    /**
     * Used as the name of the shared-preferences file, which the pager adapter opens with
     * MODE_PRIVATE.
     */
    public static final String KEY_RECORD_SERVICE = "AudCastService";
    /**
     * The user's tags are kept as a string set under this key. New tags are added to a copy of the
     * stored set, and empty or duplicate tags are rejected before saving.
     */
    public static final String KEY_TAG_SET = "TagSet";
    public static final String KEY_TAG_SELECTED = "TagSelected";
    public static final String KEY_TAG_RECORDING = "Recording";
    public static final String BROWSER_FRAGMENT_KEY = "BrowserFragment_Key";
    public static final int KEY_NOTIFICATION_ID = 1;
    public static final String KEY_TOKEN_ACCESS = "TokenAccess";
    public static final String KEY_TOKEN_REFRESH = "TokenRefresh";

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String CLIENT_USERNAME = "UserName";

    public static final String KEY_VIEW_TYPE = "ViewType";
    /**
     * Differs from KEY_NOTIFICATION_ID (1); if both are posted as notification ids, equal values
     * would make one replace the other.
     */
    public static final int KEY_REMINDER_NOTIFICATION = 2;

    public static final String KEY_REMINDER = "ReminderKey";

    public static final String CLIENT_MINUTES_LEFT = "ClientMinutesLeft";
}
