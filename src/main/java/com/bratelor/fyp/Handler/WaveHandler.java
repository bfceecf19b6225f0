/*
 * Builds and stores the metadata for recorded WAV files and joins WAV files together.
 * addRecordingFileAttributes fills a RecordingRecord from the file: a readable size, a run time
 * measured by preparing a throwaway MediaPlayer, a creation-time string, the tag chosen in shared
 * preferences and the sample rate read by the musicg Wave parser; addToDatabase then stores it and
 * refreshes the browser and tag lists on the UI thread. The intro and outro methods concatenate
 * raw bytes, dropping the second file's 44-byte header, then call writeWaveHeader to write a mono
 * 16-bit PCM header whose sizes match the joined file.
 */
package com.bratelor.fyp.Handler;

import android.media.MediaPlayer;
import android.util.Log;

import com.musicg.dsp.Resampler;
import com.musicg.wave.Wave;
import com.musicg.wave.WaveFileManager;
import com.musicg.wave.WaveHeader;
import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Adapter.CustomListAdapter;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.Fragment.BrowserFragment;
import com.bratelor.fyp.Fragment.TagsFragment;
import com.bratelor.fyp.Service.AudCastService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class WaveHandler
{
    /**
     * Lazily created by getInstance and held for the life of the process; the class keeps no other
     * state.
     */
    static WaveHandler waveHandler;

    private WaveHandler()
    {
        Log.e("WaveHandler","Created");
    }

    public static WaveHandler getInstance()
    {
        if(waveHandler==null)
        {
            waveHandler=new WaveHandler();
        }

        return waveHandler;
    }

    public void addRecordingFileAttributes(File fileRecording, RecordingRecord record)
    {
        record.setFileName(fileRecording.getName());
        record.setSize(getSize(fileRecording));
        record.setFilePath(fileRecording.getAbsolutePath());
        record.setRunTime(getRunTime(fileRecording.getAbsolutePath()));
        record.setCreationDate(getCurrentDate());
        // The tag comes from the preference TagSelected, falling back to Recording, so
        // AudCastService.sharedPreferences must already be set.
        record.setTag(AudCastService.sharedPreferences.getString("TagSelected", "Recording"));

        // The sample rate is parsed from the file's WAV header, so the file must already be a
        // complete WAV on disk.
        Wave wave = new Wave(record.getFilePath());
        record.setSampleRate(wave.getWaveHeader().getSampleRate());

        Log.e("Tag for the recording is ", record.getTag());

        // The reminder, mp3 and uploaded flags all start at 0 for a new recording.
        record.setReminder(0);
        record.setMp3(0);
        record.setUploaded(0);
    }

    /**
     * Divides by 1024 at most three times, each time the value is still above 1023, and keeps at
     * most two fraction digits. Example: 1,572,864 bytes becomes 1,536 KB and then 1.5 MB.
     */
    public String getSize(File fileRecording)
    {
        long size = fileRecording.length();
        String str = "Bytes";

        double temp = size;

        if (temp > 1023)
        {
            str = "KB";
            temp /= 1024;
        }
        if (temp > 1023)
        {
            str = "MB";
            temp /= 1024;
        }
        if (temp > 1023)
        {
            str = "GB";
            temp /= 1024;
        }

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        return df.format(temp) + " " + str;
    }

    /**
     * Prepares a MediaPlayer only to read the duration, then formats it as mm:ss, or hh:mm:ss from
     * one hour up. Example: 3,725,000 ms is 3,725 s, the seconds loop leaves 5 s and 62 min, the
     * minutes loop leaves 2 min and 1 h, giving 01:02:05. A duration of -1 or any exception yields
     * an empty string.
     */
    public String getRunTime(String file)
    {
        Log.e("getRunTime", "Here to get the Run Time");
        int seconds,minutes,hours;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
            hours=0;
            minutes = 0;
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            String timeFormat;

            int ms = mediaPlayer.getDuration();

            if (ms != -1)
            {
                seconds = mediaPlayer.getDuration() / 1000;
                // Released here because the returns below skip the release at the end of the
                // method.
                mediaPlayer.release();
                while (seconds > 59)
                {
                    seconds = seconds - 60;
                    minutes++;
                }

                while (minutes > 59)
                {
                    minutes = minutes - 60;
                    hours++;
                }

                if (hours == 0)
                {
                    timeFormat = "%02d:%02d";
                    Log.e("Time", String.format(timeFormat, minutes, seconds));
                    return String.format(timeFormat, minutes, seconds);
                }
                timeFormat = "%02d:%02d:%02d";
                return String.format(timeFormat, hours, minutes, seconds);
            }
        }
        catch (Exception ex)
        {
            Log.e("RunTime", "Exception " + ex.getMessage());
            ex.printStackTrace();
        }

        // Reached only when the duration is -1 or an exception was caught.
        mediaPlayer.release();
        return "";
    }

    /**
     * Joins the clock time in the device's own time format, a comma, the day of month, the short
     * month name and the year.
     */
    public String getCurrentDate()
    {
        Date date=new Date();
        String timeString;

        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        int day,year;
        day=cal.get(Calendar.DAY_OF_MONTH);
        year=cal.get(Calendar.YEAR);

        String month=theMonth(cal.get(Calendar.MONTH));

        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(MainActivity.activity);
        timeString=timeFormat.format(date);

        timeString = timeString+", "+day+" "+month+" "+year;

        return timeString;
    }

    /**
     * Calendar.MONTH is zero-based, so 0 maps to Jan and 11 to Dec; values outside 0 to 11 throw
     * ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month)
    {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "June",
                "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }


    /**
     * The database write runs on the calling thread; only the list refreshes are posted to the UI
     * thread, where adapters must be notified.
     */
    public void addToDatabase(RecordingRecord record)
    {
        DataBaseHandler db = DataBaseHandler.getInstance();
        db.addRecording(record);

        MainActivity.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each refresh has its own try, so an exception from the browser list, for example
                // a null static adapter, still lets the tags list refresh.
                try
                {
                    BrowserFragment.customListAdapter.notifyDataSetChanged();
                }
                catch (Exception ignored)
                {
                }
                try
                {
                    TagsFragment.refreshListTags();
                    TagsFragment.customListAdapterTags.notifyDataSetChanged();
                }
                catch (Exception ignored)
                {
                }
                Log.e("addToDatabase", "notifyDataSetChanged()");
            }
        });
    }

    /**
     * Refreshes name, size text and path after the file on disk has changed, with the same
     * 1024-step size rules as getSize; the run time is updated separately through updateRunTime.
     */
    public void updateRecordingFields(File fileRecording, RecordingRecord record)
    {
        record.setFileName(fileRecording.getName());
        long size = fileRecording.length();
        String str = "Bytes";

        double temp = size;

        if (temp > 1023) {
            str = "KB";
            temp /= 1024;
        }
        if (temp > 1023) {
            str = "MB";
            temp /= 1024;
        }
        if (temp > 1023) {
            str = "GB";
            temp /= 1024;
        }

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);


        record.setSize(df.format(temp) + " " + str);

        record.setFilePath(fileRecording.getAbsolutePath());
    }

    /**
     * Same measurement as getRunTime but as whole seconds, truncated, e.g. 4,999 ms gives 4; -1 or
     * any failure gives 0, and the player is released on every path.
     */
    public int getRunTimeInSeconds(String file)
    {
        Log.e("getRunTime", "Here to get the Run Time");
        int seconds;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();

            seconds = 0;

            int ms = mediaPlayer.getDuration();

            if (ms != -1)
            {
                seconds = mediaPlayer.getDuration() / 1000;
            }
        }
        catch (Exception ex)
        {
            Log.e("RunTime", "Exception " + ex.getMessage());
            ex.printStackTrace();
            seconds = 0;
        }

        mediaPlayer.release();
        return seconds;
    }

    public void updateRecordingInsideDatabase(RecordingRecord recordingRecord)
    {
        DataBaseHandler dataBaseHelper = DataBaseHandler.getInstance();
        dataBaseHelper.updateRecording(recordingRecord);
    }

    public void updateRunTime(RecordingRecord fileRecordingWavRecord,File fileRecordingWav)
    {
        // Measures through getRunTime, so a failed measurement stores an empty string.
        fileRecordingWavRecord.setRunTime(getRunTime(fileRecordingWav.getAbsolutePath()));
    }

    /**
     * Writes the whole intro file and then the original's data after its 44-byte header into
     * fileFinal from offset 0, then rewrites the header for fs. Both inputs are read fully into
     * memory, and the int cast limits each to under 2 GB.
     */
    public void addIntroToWaveFile(File fileIntro,File fileOriginal, File fileFinal, int fs) throws IOException
    {
        byte buffer_intro[],buffer_original[];

        FileInputStream fisIntro,fisOriginal;
        fisIntro = new FileInputStream(fileIntro);
        fisOriginal = new FileInputStream(fileOriginal);

        Log.e("Add to Intro", "Here Yo!");

        // Each input goes into a buffer sized to its file, filled by a single read call per
        // stream.
        buffer_intro = new byte[(int)fileIntro.length()];
        buffer_original = new byte[(int)fileOriginal.length()];

        fisIntro.read(buffer_intro);
        fisOriginal.read(buffer_original);

        RandomAccessFile rafWaveFileOriginal = new RandomAccessFile(fileFinal,"rw");

        rafWaveFileOriginal.seek(0);
        rafWaveFileOriginal.write(buffer_intro);
        // Starting at offset 44 keeps the original's header out of the middle of the audio; the
        // joined file carries the intro's header until writeWaveHeader replaces it.
        rafWaveFileOriginal.write(buffer_original, 44, buffer_original.length - 44);

        writeWaveHeader(fileFinal,fs);

        rafWaveFileOriginal.close();

        fisIntro.close();
        fisOriginal.close();

        rafWaveFileOriginal.close();
    }

    /**
     * Mirror of addIntroToWaveFile: the whole original, header included, is written first, the
     * outro follows without its 44-byte header, and the header is then rewritten for fs. Both
     * inputs are held fully in memory.
     */
    public void addOutroToWaveFile(File fileOutro,File fileOriginal,File fileFinal,int fs) throws IOException
    {
        Log.e("Add to Outro","Here Yo!");

        byte buffer_outro[],buffer_original[];

        FileInputStream fisOriginal,fisOutro;
        fisOriginal = new FileInputStream(fileOriginal);
        fisOutro = new FileInputStream(fileOutro);

        Log.e("Add to Intro", "Here Yo!");

        buffer_original = new byte[(int)fileOriginal.length()];
        buffer_outro = new byte[(int)fileOutro.length()];

        fisOriginal.read(buffer_original);
        fisOutro.read(buffer_outro);

        RandomAccessFile rafWaveFileOriginal = new RandomAccessFile(fileFinal,"rw");

        rafWaveFileOriginal.seek(0);
        rafWaveFileOriginal.write(buffer_original);
        rafWaveFileOriginal.write(buffer_outro, 44, buffer_outro.length - 44);

        writeWaveHeader(fileFinal,fs);

        rafWaveFileOriginal.close();

        fisOriginal.close();
        fisOutro.close();

        rafWaveFileOriginal.close();
    }

    /**
     * Resamples the WAV at CustomListAdapter.recordingRecordTemp's path from its own rate to
     * fsFinal with the musicg Resampler, using the header's bit depth, and saves the result over
     * the same path with the header's sample rate changed to fsFinal.
     */
    private void resampleWaveFile(int fsFinal)
    {
        Resampler resampler = new Resampler();
        Wave wave = new Wave(CustomListAdapter.recordingRecordTemp.getFilePath());

        int sourceRate = wave.getWaveHeader().getSampleRate();

        byte[] resampledWaveData=resampler.reSample(wave.getBytes(),		 wave.getWaveHeader().getBitsPerSample(),		   sourceRate,  fsFinal);

        WaveHeader waveHeader = wave.getWaveHeader();
        waveHeader.setSampleRate(fsFinal);
        Wave resampledWave = new Wave(waveHeader,resampledWaveData);

        WaveFileManager wfm = new WaveFileManager(resampledWave);
        wfm.saveWaveAsFile(CustomListAdapter.recordingRecordTemp.getFilePath());
    }



    /**
     * Rewrites the first 44 bytes as a PCM header: format 1, mono, fs Hz, 16-bit. That makes the
     * byte rate 2 × fs and the block align 2. The size fields count the bytes after them, so an
     * 88,244-byte file gets RIFF size 88,236 and data size 88,200. The rest of the file is left as
     * it is.
     */
    public void writeWaveHeader(File file,int fs) throws IOException
    {
        Log.e("File Length", file.length() + "  ");

        // The buffer is filled but only its length is used, for the two size fields below.
        byte buffer[] = new byte[(int) file.length()];

        DataInputStream inStream = new DataInputStream(new FileInputStream(file));
        inStream.read(buffer);
        inStream.close();

        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.seek(0);
        try {
            writeString(out, "RIFF");
            writeInt(out, buffer.length - 8);
            writeString(out, "WAVE");
            writeString(out, "fmt ");
            writeInt(out, 16);
            writeShort(out, (short) 1);
            writeShort(out, (short) 1);
            // Sample rate followed by byte rate; with fs 44,100 the byte rate is 88,200 bytes per
            // second.
            writeInt(out, fs);
            writeInt(out, 2 * fs);
            writeShort(out, (short) 2);
            writeShort(out, (short) 16);
            writeString(out, "data");
            writeInt(out, buffer.length - 44);
        } finally
        {
            if (out != null)
            {
                out.close();
            }
        }
    }

    /**
     * Little-endian, lowest byte first; RandomAccessFile.write keeps only the low 8 bits of each
     * shifted value, so 16 is written as the bytes 16, 0, 0, 0.
     */
    private static void writeInt(RandomAccessFile output, int value)
            throws IOException
    {
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    /**
     * Two bytes, low then high, matching the little-endian fields of the WAV header.
     */
    private static void writeShort(RandomAccessFile output, short value)
            throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
    }

    /**
     * Writes the low 8 bits of each char, one byte per character, which fits the four-letter ASCII
     * chunk tags written above.
     */
    private static void writeString(RandomAccessFile output, String value)
            throws IOException {
        for (int i = 0; i < value.length(); i++) {
            output.write(value.charAt(i));
        }
    }

}
