package com.bratelor.fyp.Class;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The application. Its static fields hold which recording is selected, uploading or converting
 * (-1 when none) and where the work files go.
 */
public class AudCastApplication extends Application {

    public static int selectedRecording = -1;
    public static int uploadingRecording = -1;
    public static int convertingRecording = -1;

    /**
     * A folder inside the AudCast recordings folder, so a single mkdir() creates it.
     */
    public static String audCastTempDirectory;

    public static final String recordingSuffix = ".wav";
    public static final String recordingRawSuffix = ".raw";
    public static final String recordingMp3Suffix = ".mp3";

    @Override
    public void onCreate() {
        super.onCreate();
        audCastTempDirectory = Environment.getExternalStorageDirectory() + "/AudCast/.temp";
    }

    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null)
                inputChannel.close();
            if (outputChannel != null)
                outputChannel.close();
        }
    }
}
