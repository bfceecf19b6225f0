/*
 * Records microphone audio to a WAV file and applies effects, mixing and MP3 volume boosts to
 * saved recordings, keeping its state in static fields that UI fragments read and drive directly.
 * onCreate must run first, because it loads the SharedPreferences that initializeRecorder,
 * setValidSampleRate and startRecording all read. A recording runs startRecording, which builds an
 * AudioRecord and starts a writer thread, then any number of pauseRecording and startRecording
 * pairs, then stopRecording. stopRecording waits for the writer, writes a 44-byte WAV header at
 * the start of the file and stores the record through WaveHandler. The processing methods read a
 * whole file into memory, edit a copy, write the samples back after the header and report to an
 * AudioProcessDialogFragment on the UI thread. AudioProcessDialogFragment.threadFlag gates their
 * editing, writing and reporting steps.
 */
package com.bratelor.fyp.Service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.musicg.dsp.Resampler;
import com.musicg.wave.Wave;
import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Adapter.AudioProcessing;
import com.bratelor.fyp.Class.AudCastApplication;
import com.bratelor.fyp.Database.RecordingRecord;
import com.bratelor.fyp.DialogFragment.AudioProcessDialogFragment;
import com.bratelor.fyp.DialogFragment.ConvertDialogFragment;
import com.bratelor.fyp.DialogFragment.EditDialogFragment;
import com.bratelor.fyp.Fragment.RecorderFragment;
import com.bratelor.fyp.Handler.DataBaseHandler;
import com.bratelor.fyp.Handler.WaveHandler;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javazoom.jl.converter.Converter;
import javazoom.jl.decoder.JavaLayerException;

/**
 * No binding is offered, so callers reach the recorder, player and preference state through the
 * static members. The processing methods are instance methods, and the undo snapshot they fill
 * belongs to the service object.
 */
public class AudCastService extends Service {
    /**
     * Each time startRecording begins from Stopped, the old recorder is released and this is
     * replaced. The writer thread reads from it and stopRecording stops it.
     */
    public static AudioRecord audioRecord;
    public static TextView textViewFileName;
    public static Chronometer chronometer;
    /**
     * Starts at 44100 but is overwritten from the "SampleRate" preference, which reads as -1 until
     * a rate has been probed. rawToWave writes it into the header, and the WAV effects take their
     * delays from it rather than from the file's own rate.
     */
    static int sampleRate = 44100;
    static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public static String fileName = "";
    /**
     * Sized in samples from AudioRecord.getMinBufferSize, which reports bytes, so a 3584-byte
     * minimum gives 3584 shorts. The writer thread fills it on each read.
     */
    private static short[] shortBuffer;
    private static File fileRecordingWav;
    /**
     * Created by stopRecording, then filled and stored by the background thread that stopRecording
     * starts.
     */
    private static RecordingRecord recordingRecord;
    public static DataBaseHandler dataBaseHandler;
    public static MediaPlayer mediaPlayer;
    public static SharedPreferences sharedPreferences;
    /**
     * The last level pushed to RecorderFragment: the mean, over one read, of each sample squared
     * and divided by 30.
     */
    public static double amplitude;
    public static SparseBooleanArray animatedItemsIDs;
    public static int expandingID = -1;
    public static int collapsingID = -1;
    public static SparseBooleanArray checkedItemsIDs;
    /**
     * stateRecorder is set only to Stopped, Recording and Paused here. isMediaPlayerRunning treats
     * Playing and Paused as active.
     */
    public enum State { Paused, Recording, Stopped, Playing };
    public static State stateRecorder = State.Stopped;
    public static State stateMediaPlayer = State.Stopped;
    //Sharing Variables
    byte[] bytesRecording;
    /**
     * Effects edit the copy bytesTemp, while bytesRecording above keeps the file as it was read.
     * undoProcessingChanges writes bytesRecording back, so it always restores the file from the
     * latest processing call.
     */
    byte[] bytesTemp;

    /**
     * Android creates the service through this constructor, and all setup happens in onCreate.
     */
    public AudCastService() {

    }

    /**
     * Paused counts as running, since a paused recording still holds the recorder and its writer
     * thread. Only Stopped returns false.
     */
    public static boolean isRecorderRunning() {
        boolean isRunning = false;
        switch(AudCastService.stateRecorder)
        {
            case Paused:
                isRunning = true;
                break;
            case Stopped:
                isRunning = false;
                break;
            case Recording:
                isRunning = true;
                break;

        }
        return isRunning;
    }

    /**
     * Stopped and any other state, Recording included, fall through to false.
     */
    public static boolean isMediaPlayerRunning() {
        boolean isRunning = false;
        switch(AudCastService.stateMediaPlayer)
        {
            case Paused:
                isRunning = true;
                break;
            case Playing:
                isRunning = true;
                break;
       }
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        textViewFileName = null;
        chronometer = null;
        // A file loaded before the service came up already has its player.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        checkedItemsIDs = new SparseBooleanArray();
        // Must be set before initializeRecorder, which reads the sample rate, encoding and noise
        // setting from it.
        sharedPreferences = getSharedPreferences("AudCastService",MODE_PRIVATE);
        dataBaseHandler = DataBaseHandler.getInstance();
        animatedItemsIDs = new SparseBooleanArray();
        initializeRecorder();

    }

    /**
     * Builds an AudioRecord from the stored settings. A missing rate triggers the probe. If no
     * rate is accepted, the preference stays at -1, no recorder is built and audioRecord keeps its
     * previous value.
     */
    private static void initializeRecorder()
    {
        sampleRate = sharedPreferences.getInt("SampleRate", -1);
        if(sampleRate==-1) {
            setValidSampleRate();
            sampleRate = sharedPreferences.getInt("SampleRate",-1);
        }
        if(sampleRate!=-1) {
            audioEncoding = sharedPreferences.getInt("PcmBits", AudioFormat.ENCODING_PCM_16BIT);
            // The stored "PcmBits" value is an AudioFormat encoding constant, not a bit count. If
            // it is rejected, the buffer size is computed for 16-bit, while the recorder still
            // uses audioEncoding.
            int internalBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, audioEncoding);
            // ENCODING_DEFAULT is only logged, and the recorder is still built with it.
            if(audioEncoding==AudioFormat.ENCODING_DEFAULT)
                Log.e("ENCODING","Default");
            if (internalBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                internalBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            }
            // getMinBufferSize gives bytes but this array counts shorts, so one read can take up
            // to twice that many bytes.
            shortBuffer = new short[internalBufferSize];
            // Only the exact value "Auto" selects the VOICE_RECOGNITION source. "Off", the
            // default, and any other value use MIC.
            if(sharedPreferences.getString("NoiseCancellation", "Off").equals("Auto")){
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, audioEncoding, internalBufferSize);

            }
            else {

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, audioEncoding, internalBufferSize);
            }
        }
    }

    /**
     * START_REDELIVER_INTENT asks Android to restart the service after its process is killed and
     * to deliver the last intent again. The intent itself is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Returning null refuses binding, so clients use the static members instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Probes the rates in ascending order and commits every accepted one, so the highest accepted
     * rate is what remains. If 44100 and 48000 both return a positive size, 48000 is stored.
     * Nothing runs when a rate is already stored, and if no rate is accepted the preference stays
     * unset.
     */
    public static void setValidSampleRate()
    {
        if(sharedPreferences.getInt("SampleRate", -1)==-1) {

            for (int rate : new int[]{8000, 11025, 16000, 22050, 32000, 44100, 48000}) {
                int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns a negative error code for an unsupported rate, so only
                // positive sizes count as accepted. Every case commits in the same way.
                if (bufferSize > 0){
                    switch (rate) {
                        case 8000:
                            sharedPreferences.edit().putInt("SampleRate", rate).commit();
                            break;
                        case 11025:
                            sharedPreferences.edit().putInt("SampleRate", rate).commit();
                            break;
                        case 16000:
                            sharedPreferences.edit().putInt("SampleRate", rate).commit();
                            break;
                        case 22050:
                            sharedPreferences.edit().putInt("SampleRate", rate).commit();
                            break;
                        case 32000:
                            sharedPreferences.edit().putInt("SampleRate", rate).commit();
                            break;
                        case 44100:
                            sharedPreferences.edit().putInt("SampleRate", rate).commit();
                            break;
                        case 48000:
                            sharedPreferences.edit().putInt("SampleRate", rate).commit();
                            break;
                    }
                }
            }
        }
    }

    /**
     * From Stopped, this rebuilds the recorder from the current preferences and starts a new file.
     * From Paused or Recording, it only sets Recording, which lets the existing writer thread
     * resume reading.
     */
    public static void startRecording() {
        try{
        if (stateRecorder == State.Stopped) {

            // Set before the writer thread starts, because its loop runs only while the state is
            // not Stopped.
            stateRecorder = State.Recording;
            // Read again here so that a rate or encoding changed in the quality settings applies
            // to this recording.
            sampleRate = sharedPreferences.getInt("SampleRate", -1);
            if(sampleRate==-1) {
                setValidSampleRate();
            }

            sampleRate = sharedPreferences.getInt("SampleRate",-1);
            audioEncoding = sharedPreferences.getInt("PcmBits", AudioFormat.ENCODING_PCM_16BIT);
            int internalBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, audioEncoding);
            if (internalBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                internalBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            }
            shortBuffer = new short[internalBufferSize];
            // The recorder built in onCreate or for the last recording is done with.
            if (audioRecord != null)
                audioRecord.release();

            if(sharedPreferences.getString("NoiseCancellation", "Off").equals("Auto")){
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, audioEncoding, internalBufferSize);

            }
            else {

                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, audioEncoding, internalBufferSize);
            }
                // Throws IllegalStateException when the AudioRecord failed to initialize, for
                // example at an unsupported rate. The catch below then puts the state back to
                // Stopped, so isRecorderRunning does not report a recording that never began.
                audioRecord.startRecording();

                // The name comes from the name field on RecorderFragment plus the application's
                // recording suffix. When getFile returns null, no writer thread is started.
                fileRecordingWav = getFile(RecorderFragment.textViewWavFileName.getText().toString(), AudCastApplication.recordingSuffix);
                if (fileRecordingWav != null) {
                    // An old file with the same name is removed so that the writer starts from an
                    // empty file.
                    if (fileRecordingWav.exists())
                        fileRecordingWav.delete();

                    startBufferedWrite(fileRecordingWav);
                }
        }
        else {
            // Resumes a pause: the writer thread sees Recording and goes back to reading.
            stateRecorder = State.Recording;
        }
        }catch(java.lang.IllegalStateException exception) { stateRecorder = State.Stopped; Toast.makeText(MainActivity.activity, "Sample Rate not supported... Select other sample rate from Quality Settings...", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Builds the path under the AudCast folder on external storage without creating the file.
     * mkdir creates only that one folder. If it fails, a toast is shown and null is returned, so
     * callers must check for null.
     */
    public static File getFile(String fileName, String suffix) {
        File myDirectory = new File(Environment.getExternalStorageDirectory() + "/AudCast");
        boolean result = true;
        if (!myDirectory.exists()) {
            result = myDirectory.mkdir();
        }
        File file = null;
        if (result) {
            file = new File(myDirectory, fileName + suffix);
        }
        else{
            Toast.makeText(MainActivity.activity, "Recording Failed, Please Check Storage!", Toast.LENGTH_SHORT).show();
        }
        return file;
    }

    /**
     * Returns the first free number, counting up from 1. With "1", "2" and "4" in use, 1 and 2 are
     * taken and 3 is free, giving "Untitled#3". Matching is by string, so a stored "01" does not
     * block "1". The loop runs at most once per listed number.
     */
    public static String getFileName() {
        List<String> fileNumbers = getFileNumbers();
        String fileNumber = "1";
        int i = 0;
        while (i < fileNumbers.toArray().length && fileNumbers.contains(fileNumber)) {
            fileNumber = String.valueOf(Integer.parseInt(fileNumber) + 1);
            i++;
        }
        return "Untitled#" + fileNumber;
    }

    /**
     * Before the first dot of each stored name, takes the text after the first # up to any further
     * #, and keeps it if it parses as an integer. "Untitled#7.wav" gives "7", while "Untitled#7"
     * (no dot) and "Untitled#x.wav" give nothing. A null handler or name ends the scan, and the
     * numbers found so far are returned.
     */
    public static List<String> getFileNumbers() {
        List<String> fileNumbers = new ArrayList<String>();
        try {
            List<RecordingRecord> recordingRecords = dataBaseHandler.getAllRecordings();
            for (RecordingRecord recordingRecord : recordingRecords) {
                String[] fileName = recordingRecord.getFileName().split("\\.");
                if (fileName.length > 1) {
                    String[] fileNameSegments = fileName[0].split("#");
                    if (fileNameSegments.length > 1) {
                        if (isInteger(fileNameSegments[1])) {
                            fileNumbers.add(fileNameSegments[1]);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return fileNumbers;
    }

    /**
     * Uses Integer.parseInt, so "-3" counts, while " 3", "3.0" and values beyond the int range do
     * not.
     */
    public static boolean isInteger(String number) {
        boolean isNumber = true;
        try {
            Integer.parseInt(number);
        } catch (NumberFormatException exception) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * Setting Stopped first ends the writer loop. Header writing and the database insert run on a
     * new thread, so the caller does not wait for the join.
     */
    public static void stopRecording() {
        stateRecorder = State.Stopped;
        recordingRecord = new RecordingRecord();
        recordingRecord.setSampleRate(sampleRate);
        Log.e("SampleRate", "" + sampleRate);
        final WaveHandler waveHandler = WaveHandler.getInstance();
        audioRecord.stop();
        try {
            // A null file throws here and the catch below swallows it. No thread starts, and
            // nothing is added to the database.
            Log.e("Recording File Path", fileRecordingWav.getAbsolutePath());
            // The current writer is captured now, so a later startRecording that replaces
            // threadBufferedWrite does not change which thread this join waits for.
            final Thread writer = threadBufferedWrite;
            Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The writer appends the buffer it is reading after it sees Stopped.
                            writer.join();
                            rawToWave(fileRecordingWav);
                        } catch (IOException | InterruptedException e) {
                            logHelper("raw to wav error " + e.getMessage());
                        }finally {
                        // These calls sit in finally, so the record is stored even when the join
                        // or the header writing failed.
                        waveHandler.addRecordingFileAttributes(fileRecordingWav, recordingRecord);
                        waveHandler.addToDatabase(recordingRecord);
                    }
                    }
                });
                thread.start();
            }
        catch(Exception ignored)
        {
        }
    }

    private static void logHelper(final String message) {
        android.util.Log.e("AudCastService", message);
    }

    /**
     * Only the state changes. The recorder keeps running, while the writer thread stops reading
     * and checks again every 500 ms until the state becomes Recording or Stopped.
     */
    public static void pauseRecording() {
        stateRecorder = State.Paused;
    }

    /**
     * The writer for the current recording, started by startBufferedWrite and joined by the thread
     * that stopRecording starts.
     */
    static Thread threadBufferedWrite;

    /**
     * Appends raw 16-bit samples to the file, with no header, until stopRecording sets Stopped,
     * then flushes and closes it. The one-element array lets the Runnable assign readSize while
     * the captured local stays final.
     */
    private static void startBufferedWrite(final File file) {
        final int[] readSize = new int[1];
        threadBufferedWrite = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (stateRecorder != State.Stopped) {
                        if ((stateRecorder != State.Paused)) {
                            double sum = 0;
                            // read returns the number of shorts read or a negative error code. A
                            // negative count skips both the write loop and the amplitude update.
                            readSize[0] = audioRecord.read(shortBuffer, 0, shortBuffer.length);
                            byte bs[] = new byte[shortBuffer.length * 2];
                            short bufferTemp[] = shortBuffer.clone();
                            // The two buffer views swap each sample's bytes: 0x1234 goes out
                            // little-endian as 34 12 and is read back big-endian as 0x3412.
                            // writeShort then writes big-endian, 34 12, so the file holds
                            // little-endian samples as WAV expects. bufferTemp keeps the unswapped
                            // values for the level.
                            ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortBuffer);
                            ByteBuffer.wrap(bs).asShortBuffer().get(shortBuffer);
                            for (int i = 0; i < readSize[0]; i++) {
                                dataOutputStream.writeShort(shortBuffer[i]);
                                // The square and division are int arithmetic before the add. A
                                // sample of 300 adds 90000 / 30 = 3000, and a sample of 31 adds
                                // 961 / 30 = 32.
                                sum += bufferTemp[i] * bufferTemp[i] / 30;
                            }
                            if (readSize[0] > 0) {
                                // The mean covers this read only, and RecorderFragment receives it
                                // directly from the writer thread.
                                amplitude = sum / readSize[0];
                                RecorderFragment.updateProgressBarAmplitude(amplitude);
                            }
                        } else {
                            // While paused, each pass sleeps here, so noticing Stopped can take up
                            // to 500 ms.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // flush pushes the buffered tail to the file before close. The join in
                    // stopRecording waits for this step.
                    if (dataOutputStream != null) {
                        dataOutputStream.flush();
                        dataOutputStream.close();
                    }
                } catch (Exception error) {
                    logHelper("startBufferedWrite " + error.getMessage());
                }
            }
        });
        threadBufferedWrite.start();
    }

    /**
     * Turns the raw sample file into a WAV file in place. The header is written into the first 44
     * bytes using the file's current length, so the file's length does not change.
     */
    private static void rawToWave(final File rawFile) throws IOException {
        Log.e("File Length", rawFile.length() + "  ");
        // The file is read in full, but only rawData.length is used below.
        byte[] rawData = new byte[(int) rawFile.length()];
        DataInputStream inputRaw = new DataInputStream(new FileInputStream(rawFile));
        inputRaw.read(rawData);
        inputRaw.close();
        RandomAccessFile wavFile = new RandomAccessFile(rawFile, "rw");
        int channelCount = 1;
        // Assumes 16 bits per sample. At 44100 Hz mono, 16 * 44100 * 1 / 8 = 88200 bytes per
        // second.
        int byteRate = 16 * sampleRate * channelCount / 8;
        wavFile.seek(0);
        try {
            writeString(wavFile, "RIFF");
            // The RIFF chunk size counts the bytes after this field: the file length less 8.
            writeInt(wavFile, rawData.length - 8);
            writeString(wavFile, "WAVE");
            writeString(wavFile, "fmt ");
            // 16 is the size of a PCM fmt chunk, and the format code 1 that follows marks PCM.
            writeInt(wavFile, 16);
            writeShort(wavFile, (short) 1);
            writeShort(wavFile, (short) channelCount);
            writeInt(wavFile, sampleRate);
            writeInt(wavFile, byteRate);
            // Block align is 2 bytes per mono 16-bit frame, then 16 bits per sample. Both are
            // fixed whatever audioEncoding was used.
            writeShort(wavFile, (short) (16 * channelCount / 8));
            writeShort(wavFile, (short) 16);
            writeString(wavFile, "data");
            // The data size is everything past the 44-byte header. Both size fields are taken from
            // the same file length.
            writeInt(wavFile, rawData.length - 44);
        } finally {
            if (wavFile != null) {
                wavFile.close();
            }
        }
    }

    /**
     * Writes the int low byte first, as WAV fields are little-endian. write keeps only the low 8
     * bits of each shifted value, so 88200 (0x00015888) becomes 88 58 01 00.
     */
    private static void writeInt(final DataOutputStream output, final int value) throws IOException {
        output.write(value);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    /**
     * Same little-endian layout as the DataOutputStream version, written at the file's current
     * position.
     */
    private static void writeInt(final RandomAccessFile output, final int value) throws IOException {
        output.write(value);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    /**
     * Writes two bytes, low byte first, so 16 is written as 10 00.
     */
    private static void writeShort(final DataOutputStream output, final short value) throws IOException {
        output.write(value);
        output.write(value >> 8);
    }

    private static void writeShort(final RandomAccessFile output, final short value) throws IOException {
        output.write(value);
        output.write(value >> 8);
    }

    /**
     * Writes the low byte of each char, so each char becomes one byte. The tags used here are
     * ASCII.
     */
    private static void writeString(final DataOutputStream output, final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            output.write(value.charAt(i));
        }
    }

    private static void writeString(final RandomAccessFile output, final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            output.write(value.charAt(i));
        }
    }


    /**
     * Applies the effect chosen on audioProcessing to a WAV file. The whole file is read into
     * bytesRecording for undoProcessingChanges, and an effect edits the copy bytesTemp or, for
     * volume, the decoded shortArray. Non-mixing results are written back over the file from
     * offset 44, while Mixing builds a new file from both clips. threadFlag is checked before
     * editing and again before writing and reporting, so clearing it between steps skips the later
     * ones.
     */
    public void startAudioProcessingForWav(final AudioProcessing audioProcessing) throws IOException {
        File fileRecording = audioProcessing.getRecordingFile();
        File fileRaw = audioProcessing.getRawFile();
        File dir = new File(AudCastApplication.audCastTempDirectory);
        Log.e("FileRecording's size", ""+fileRecording.length());
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The raw file is only deleted here, and this method writes nothing to it.
        if (fileRaw.exists())
            fileRaw.delete();
        bytesRecording = new byte[(int) fileRecording.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream(fileRecording));
        dis.read(bytesRecording);
        dis.close();
        bytesTemp = bytesRecording.clone();
        // bytesDry is a second snapshot of the original bytes. The delay effects read it as the dry
        // signal while bytesTemp is rewritten in place.
        byte bytesDry[] = bytesTemp.clone();
        // Opened on the recording itself and positioned past the 44-byte header, so the final
        // write leaves the header as it was.
        RandomAccessFile wRaw = new RandomAccessFile(fileRecording, "rw");
        wRaw.seek(44);
        logHelper("Here in startBoostProcess!!!");
        // Holds length / 2 samples, so with an odd byte count the last byte is not decoded. The
        // volume branches decode into this array little-endian, and it is encoded back after the
        // branches.
        short shortArray[] = new short[bytesTemp.length / 2];
        if (AudioProcessDialogFragment.threadFlag) {
            if (audioProcessing.getEffectType() == AudioProcessing.EffectType.VolumeBoostHigh) {
                ByteBuffer.wrap(bytesTemp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
                // Products beyond the 16-bit range are held at its ends: 10000 * 4 = 40000
                // becomes 32767.
                for (int i = 0; i < shortArray.length; i++)
                    shortArray[i] = clip(4 * shortArray[i]);
            }
            else
                if (audioProcessing.getEffectType() == AudioProcessing.EffectType.VolumeBoostMedium) {
                    // Triple gain with the same clipping: 12000 * 3 = 36000 becomes 32767, and
                    // -12000 * 3 becomes -32768.
                    ByteBuffer.wrap(bytesTemp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
                    for (int i = 0; i < shortArray.length; i++)
                        shortArray[i] = clip(3 * shortArray[i]);
                }
                else
                    if (audioProcessing.getEffectType() == AudioProcessing.EffectType.VolumeBoostLow) {
                        // Double gain: -20000 * 2 = -40000 is held at -32768.
                        ByteBuffer.wrap(bytesTemp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
                        for (int i = 0; i < shortArray.length; i++)
                            shortArray[i] = clip(2 * shortArray[i]);
                    }
                else
                    if (audioProcessing.getEffectType() == AudioProcessing.EffectType.Robot)
                    {
                        int N = (sampleRate / 16)/2;
                        Log.e("N",N+"");
                        // bytesDry holds the unmodified bytes, while reading bytesTemp[i-N] feeds
                        // already-processed output back in, giving decaying repeats. N counts
                        // bytes, not samples: at 44100 Hz, (44100 / 16) / 2 = 1378. The sum is
                        // narrowed to a byte and wraps, so 100 + 0.6 * 100 = 160 becomes -96.
                        for (int i = N + 1; i < bytesTemp.length; i++) {
                            bytesTemp[i] = (byte)(0.6 * bytesTemp[i-N] + bytesDry[i]);
                         }
                     }
                    else if (audioProcessing.getEffectType() == AudioProcessing.EffectType.Echo)
                    {
                         // N is a byte offset: at 44100 Hz it is 44100 / 8 = 5512 bytes. Both
                         // terms come from bytesDry, giving one repeat at half level with no
                         // feedback. The narrowed sum wraps, so 100 + 0.5 * 100 = 150 becomes
                         // -106.
                         int N = sampleRate/8;
                        for (int i = N + 1; i < bytesTemp.length; i++) {
                            bytesTemp[i] = (byte)( bytesDry[i] + 0.5 * bytesDry[i-N]);
                        }
                    }
                    else if (audioProcessing.getEffectType() == AudioProcessing.EffectType.NoiseReductionHigh)
                    {
                        // Feedback over a short byte offset: 44100 / 3000 = 14, or only 2 at 8000
                        // Hz. Each output adds 0.9 of a byte that has already been processed.
                        int N = sampleRate/3000;
                        for (int i = N + 1; i < bytesTemp.length; i++) {
                            bytesTemp[i] = (byte)( 0.9 * bytesTemp[i-N] + bytesDry[i] );
                        }
                    }
                    else if (audioProcessing.getEffectType() == AudioProcessing.EffectType.NoiseReductionMedium)
                    {
                        // Reaches 44100 / 2000 = 22 bytes back, or 4 at 8000 Hz.
                        int N = sampleRate/2000;
                        for (int i = N + 1; i < bytesTemp.length; i++) {
                            bytesTemp[i] = (byte)( 0.9 * bytesTemp[i-N] + bytesDry[i] );
                        }
                    }
                    else if (audioProcessing.getEffectType() == AudioProcessing.EffectType.NoiseReductionLow)
                    {
                        // Reaches 44100 / 1000 = 44 bytes back, or 8 at 8000 Hz.
                        int N = sampleRate/1000;
                        for (int i = N + 1; i < bytesTemp.length; i++) {
                            bytesTemp[i] = (byte)( 0.9 * bytesTemp[i-N] + bytesDry[i] );
                        }
                    }
                      else if (audioProcessing.getEffectType() == AudioProcessing.EffectType.Mixing)
                      {
                          // Joins the current recording with the file of
                          // getRecordingRecordOfTempFile. When EditDialogFragment.intro is set,
                          // the other clip goes first; otherwise it follows.
                          WaveHandler waveHandler = WaveHandler.getInstance();
                          if(EditDialogFragment.intro)
                          {

                              try {
                                  // A missing record or path throws NullPointerException, which
                                  // the catch below handles by calling undoProcessingChanges.
                                  File fileRecordingSec = new File(audioProcessing.getRecordingRecordOfTempFile().getFilePath());
                                  RandomAccessFile rafSecond = new RandomAccessFile(audioProcessing.getRecordingRecordOfTempFile().getFilePath(), "rw");
                                  byte[] bytesSecond = new byte[(int) fileRecordingSec.length()];
                                  rafSecond.readFully(bytesSecond);
                                  rafSecond.close();
                                  Log.e("Bytes", bytesTemp.length + " and " + bytesSecond.length);
                                  // The recording is deleted before the joined file exists. On a
                                  // later IOException or NullPointerException,
                                  // undoProcessingChanges writes bytesRecording back to this path.
                                  if (fileRecording.delete())
                                      Log.e("File Deleted", "from inside audcast service");
                                  // The joined data is built in a file whose name replaces ".wav"
                                  // with ".wavtemp" in the recording's path. Any leftover from an
                                  // earlier run is removed first.
                                  File fileRecordingTemp = new File(fileRecording.getAbsolutePath().replace(".wav", ".wavtemp"));
                                  fileRecordingTemp.delete();
                                  if (!fileRecording.exists()) {
                                      Log.e("AudCastService", "File Doesn't exist!!!");
                                      Log.e("AudCastService", "" + fileRecordingTemp.length());
                                  }
                                  // sampFirst is the other clip's rate and sampSecond the current
                                  // recording's rate, so bytesTemp holds audio at sampSecond.
                                  int sampFirst = audioProcessing.getRecordingRecordOfTempFile().getSampleRate();
                                  int sampSecond = audioProcessing.getRecordingRecord().getSampleRate();
                                  // This is kept only when both clips share a rate, in which case
                                  // the header gets that rate.
                                  int sampOfNewFile = sampFirst;
                                  Wave waveFile = new Wave(fileRecordingSec.getPath());
                                  // Only the samples after each clip's 44-byte header are joined;
                                  // the one header is written at the front.
                                  bytesTemp = Arrays.copyOfRange(bytesTemp, 44, bytesTemp.length);
                                  bytesSecond = Arrays.copyOfRange(bytesSecond, 44, bytesSecond.length);
                                  // Bring both clips to the higher of the two sample rates
                                  if(sampFirst>sampSecond)
                                  {
                                      Resampler resampler = new Resampler();
                                      // reSample takes the data, its bit depth, and the source and
                                      // target rates. Here the current recording goes from
                                      // sampSecond up to sampFirst. Equal rates skip both
                                      // branches.
                                      bytesTemp = resampler.reSample(bytesTemp,16,sampSecond,sampFirst);

                                      sampOfNewFile = sampFirst;
                                  }
                                  else if(sampFirst<sampSecond){
                                      Resampler resampler = new Resampler();
                                      bytesSecond = resampler.reSample(bytesSecond,16,sampFirst,sampSecond);
                                      sampOfNewFile = sampSecond;
                                  }
                                  // Samples start at offset 44, with the other clip written first.
                                  // writeWaveHeader is then given the chosen rate for the first 44
                                  // bytes.
                                  RandomAccessFile wRReal = new RandomAccessFile(fileRecordingTemp, "rw");
                                  wRReal.seek(44);
                                  wRReal.write(bytesSecond);
                                  wRReal.write(bytesTemp);
                                  wRReal.close();
                                  waveHandler.writeWaveHeader(fileRecordingTemp, sampOfNewFile);

                                  // wRaw is closed here and again after the branches. Closing a
                                  // RandomAccessFile a second time has no further effect.
                                  wRaw.close();
                                  fileRecordingTemp.renameTo(new File(fileRecording.getAbsolutePath().replace("temp.wav", ".wav")));
                              } catch (IOException e) {
                                    logHelper("Error of IOEXCEPTION!!");
                                    // Restores the recording from bytesRecording, so the deleted
                                    // file comes back as it was before this call.
                                    undoProcessingChanges(audioProcessing);
                              } catch (NullPointerException e) {
                                  undoProcessingChanges(audioProcessing);
                              }

                          }
                          else {
                              try {
                                  File fileRecordingSec = new File(audioProcessing.getRecordingRecordOfTempFile().getFilePath());
                                  RandomAccessFile rafSecond = new RandomAccessFile(audioProcessing.getRecordingRecordOfTempFile().getFilePath(), "rw");
                                  byte[] bytesSecond = new byte[(int) fileRecordingSec.length()];
                                  rafSecond.readFully(bytesSecond);
                                  rafSecond.close();
                                  Log.e("Bytes", bytesTemp.length + " and " + bytesSecond.length);
                                  if (fileRecording.delete())
                                      Log.e("File Deleted", "from inside audcast service");
                                  File fileRecordingTemp = new File(fileRecording.getAbsolutePath().replace(".wav", ".wavtemp"));
                                  fileRecordingTemp.delete();
                                  if (!fileRecording.exists()) {
                                      Log.e("AudCastService", "File Doesn't exist!!!");
                                      Log.e("AudCastService", "" + fileRecordingTemp.length());
                                  }
                                  int sampFirst = audioProcessing.getRecordingRecordOfTempFile().getSampleRate();
                                  int sampSecond = audioProcessing.getRecordingRecord().getSampleRate();
                                  int sampOfNewFile = sampFirst;
                                  bytesTemp = Arrays.copyOfRange(bytesTemp, 44, bytesTemp.length);
                                  bytesSecond = Arrays.copyOfRange(bytesSecond, 44, bytesSecond.length);
                                  if(sampFirst>sampSecond)
                                  {
                                      Resampler resampler = new Resampler();
                                      bytesTemp = resampler.reSample(bytesTemp,16,sampSecond,sampFirst);

                                      sampOfNewFile = sampFirst;
                                  }
                                  else if(sampFirst<sampSecond){
                                      Resampler resampler = new Resampler();
                                      bytesSecond = resampler.reSample(bytesSecond,16,sampFirst,sampSecond);
                                      sampOfNewFile = sampSecond;
                                  }
                                  RandomAccessFile wRReal = new RandomAccessFile(fileRecordingTemp, "rw");
                                  wRReal.seek(44);
                                  // In this branch the current recording is written first and the
                                  // other clip follows.
                                  wRReal.write(bytesTemp);
                                  wRReal.write(bytesSecond);
                                  wRReal.close();
                                  waveHandler.writeWaveHeader(fileRecordingTemp, sampOfNewFile);

                                  wRaw.close();
                                  fileRecordingTemp.renameTo(new File(fileRecording.getAbsolutePath().replace("temp.wav", ".wav")));
                              } catch (IOException e) {
                                  logHelper("Error of IOEXCEPTION!!");
                                  undoProcessingChanges(audioProcessing);
                              } catch (NullPointerException e) {
                                  undoProcessingChanges(audioProcessing);
                              }


                          }

                      }



        }
        // The second gated step. Volume results are encoded back into bytesTemp little-endian,
        // then every effect except Mixing, which has already produced its own file, is written.
        if (AudioProcessDialogFragment.threadFlag) {
            if(audioProcessing.getEffectType() == AudioProcessing.EffectType.VolumeBoostHigh || audioProcessing.getEffectType() == AudioProcessing.EffectType.VolumeBoostMedium || audioProcessing.getEffectType() == AudioProcessing.EffectType.VolumeBoostLow)
                ByteBuffer.wrap(bytesTemp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortArray);
            if(audioProcessing.getEffectType() != AudioProcessing.EffectType.Mixing) {
                // Only bytesTemp from index 44 onward is written at offset 44, so any changes the
                // delay loops made to the first 44 bytes never reach the file.
                wRaw.write(bytesTemp, 44, bytesTemp.length - 44);
                Log.e("AudCastService", "Here writing the bytes temp...");
            }
        }
        wRaw.close();
        if (AudioProcessDialogFragment.threadFlag) {
            // Dialog calls must run on the UI thread. The cast requires audioProcessing to be an
            // AudioProcessDialogFragment.
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = MainActivity.browserFragment.getFragmentManager();
                    AudioProcessDialogFragment audioProcessDialogFragment = (AudioProcessDialogFragment) audioProcessing;
                    // Added but not drawn yet when the work is quicker than a frame; showing it
                    // again would add it twice.
                    if (!audioProcessDialogFragment.isAdded()) {
                        audioProcessDialogFragment.show(manager, "volumeBoost");
                    }
                    audioProcessDialogFragment.processingComplete();
                }
            });
        }
    }

    /**
     * For a WAV, this restores the bytes captured by the last processing call on this instance, so
     * one must have run first. Deleting first drops longer content, leaving the file exactly bytesRecording
     * long.
     */
    public void undoProcessingChanges(final AudioProcessing audioProcessing) throws IOException {
        File fileRecording = audioProcessing.getRecordingFile();
        if (audioProcessing.getRecordingRecord().getMp3() == 1) {
            // An MP3 boost keeps the original beside the recording; it is put back in place.
            ((AudioProcessDialogFragment) audioProcessing).getRecordingTempFile().renameTo(fileRecording);
            return;
        }
        fileRecording.delete();
        RandomAccessFile w = new RandomAccessFile(fileRecording, "rw");
        w.seek(0);
        w.write(bytesRecording);
        w.close();
    }

    /**
     * Runs a feedback delay of N = (sampleRate / 16) / 2 bytes with weight 0.6, the same formula
     * as the Robot branch of startAudioProcessingForWav. It then rewrites the file from offset 44
     * and reports to the dialog.
     */
    private void noiseReduction(final AudioProcessing audioProcessing) throws IOException {
        File fileRecording = audioProcessing.getRecordingFile();
        File fileRaw = audioProcessing.getRawFile();
        File dir = new File(AudCastApplication.audCastTempDirectory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (fileRaw.exists())
            fileRaw.delete();
        // Refills the bytesRecording field, so a later undoProcessingChanges restores this file.
        bytesRecording = new byte[(int) fileRecording.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream(fileRecording));
        dis.read(bytesRecording);
        bytesTemp = bytesRecording.clone();
        RandomAccessFile wRaw = new RandomAccessFile(fileRecording, "rw");
        wRaw.seek(44);
        logHelper("Here in startBoostProcess!!!");
        if (AudioProcessDialogFragment.threadFlag) {
            byte bytesDry[] = bytesTemp.clone();
            int N = (sampleRate / 16)/2;
            Log.e("N",N+"");
            for (int i = N + 1; i < bytesTemp.length; i++) {
                bytesTemp[i] = (byte)(0.6 * bytesTemp[i-N] + bytesDry[i]);
            }
        }
        if (AudioProcessDialogFragment.threadFlag)
            wRaw.write(bytesTemp);
        if (AudioProcessDialogFragment.threadFlag) {
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = MainActivity.browserFragment.getFragmentManager();
                    AudioProcessDialogFragment audioProcessDialogFragment = (AudioProcessDialogFragment) audioProcessing;
                    if (!audioProcessDialogFragment.isVisible()) {
                        audioProcessDialogFragment.show(manager, "volumeBoost");
                    }
                    audioProcessDialogFragment.processingComplete();
                }
            });
        }
    }

    /**
     * Performs the same 0.6 feedback at (sampleRate / 16) / 2 bytes as noiseReduction and
     * robotEffect. At 44100 Hz, N = 1378.
     */
    private void echoEffect(final AudioProcessing audioProcessing) throws IOException {
        File fileRecording = audioProcessing.getRecordingFile();
        File fileRaw = audioProcessing.getRawFile();
        File dir = new File(AudCastApplication.audCastTempDirectory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (fileRaw.exists())
            fileRaw.delete();
        bytesRecording = new byte[(int) fileRecording.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream(fileRecording));
        dis.read(bytesRecording);
        bytesTemp = bytesRecording.clone();
        RandomAccessFile wRaw = new RandomAccessFile(fileRecording, "rw");
        wRaw.seek(44);
        logHelper("Here in startBoostProcess!!!");
        if (AudioProcessDialogFragment.threadFlag) {
            byte bytesDry[] = bytesTemp.clone();
            int N = (sampleRate / 16)/2;
            Log.e("N",N+"");
            for (int i = N + 1; i < bytesTemp.length; i++) {
                bytesTemp[i] = (byte)(0.6 * bytesTemp[i-N] + bytesDry[i]);
            }
        }
        if (AudioProcessDialogFragment.threadFlag)
            wRaw.write(bytesTemp);
        if (AudioProcessDialogFragment.threadFlag) {
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = MainActivity.browserFragment.getFragmentManager();
                    AudioProcessDialogFragment audioProcessDialogFragment = (AudioProcessDialogFragment) audioProcessing;
                    if (!audioProcessDialogFragment.isVisible()) {
                        audioProcessDialogFragment.show(manager, "volumeBoost");
                    }
                    audioProcessDialogFragment.processingComplete();
                }
            });
        }

    }

    /**
     * Same steps and formula as noiseReduction. At 8000 Hz, N = (8000 / 16) / 2 = 250 bytes.
     */
    private void robotEffect(final AudioProcessing audioProcessing) throws IOException {
        File fileRecording = audioProcessing.getRecordingFile();
        File fileRaw = audioProcessing.getRawFile();
        File dir = new File(AudCastApplication.audCastTempDirectory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (fileRaw.exists())
            fileRaw.delete();
        bytesRecording = new byte[(int) fileRecording.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream(fileRecording));
        dis.read(bytesRecording);
        bytesTemp = bytesRecording.clone();
        RandomAccessFile wRaw = new RandomAccessFile(fileRecording, "rw");
        wRaw.seek(44);
        logHelper("Here in startBoostProcess!!!");
        if (AudioProcessDialogFragment.threadFlag) {
            byte bytesDry[] = bytesTemp.clone();
            int N = (sampleRate / 16)/2;
            Log.e("N",N+"");
            for (int i = N + 1; i < bytesTemp.length; i++) {
                bytesTemp[i] = (byte)(0.6 * bytesTemp[i-N] + bytesDry[i]);

            }
        }
        if (AudioProcessDialogFragment.threadFlag)
            wRaw.write(bytesTemp);
        if (AudioProcessDialogFragment.threadFlag) {
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = MainActivity.browserFragment.getFragmentManager();
                    AudioProcessDialogFragment audioProcessDialogFragment = (AudioProcessDialogFragment) audioProcessing;
                    if (!audioProcessDialogFragment.isVisible()) {
                        audioProcessDialogFragment.show(manager, "volumeBoost");
                    }
                    audioProcessDialogFragment.processingComplete();
                }
            });
        }
    }

    /**
     * Only VolumeBoostHigh changes the samples. For any other type, the decoded samples are
     * encoded back unchanged and still written.
     */
    private void volumeBoost(final AudioProcessing audioProcessing) throws IOException {
        File fileRecording = audioProcessing.getRecordingFile();
        File fileRaw = audioProcessing.getRawFile();
        File dir = new File(AudCastApplication.audCastTempDirectory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (fileRaw.exists())
            fileRaw.delete();
        bytesRecording = new byte[(int) fileRecording.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream(fileRecording));
        dis.read(bytesRecording);
        bytesTemp = bytesRecording.clone();
        RandomAccessFile wRaw = new RandomAccessFile(fileRecording, "rw");
        wRaw.seek(44);
        logHelper("Here in startBoostProcess!!!");
        short shortArray[] = new short[bytesTemp.length / 2];

        if (AudioProcessDialogFragment.threadFlag) {
            ByteBuffer.wrap(bytesTemp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
            if(audioProcessing.getEffectType() == AudioProcessing.EffectType.VolumeBoostHigh)
            {
                // Doubling is not clipped and the cast wraps, so 20000 * 2 = 40000 becomes -25536.
                for (int i = 0; i < shortArray.length; i++)
                    shortArray[i] = (short)(2 * shortArray[i]);

            }

        }
        if (AudioProcessDialogFragment.threadFlag) {
            ByteBuffer.wrap(bytesTemp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortArray);
            wRaw.write(bytesTemp);
        }
        if (AudioProcessDialogFragment.threadFlag) {
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = MainActivity.browserFragment.getFragmentManager();
                    AudioProcessDialogFragment audioProcessDialogFragment = (AudioProcessDialogFragment) audioProcessing;
                    if (!audioProcessDialogFragment.isVisible()) {
                        audioProcessDialogFragment.show(manager, "volumeBoost");
                    }
                    audioProcessDialogFragment.processingComplete();
                }
            });
        }
    }

    /**
     * Boosts an MP3 in four stages: JLayer's Converter decodes it into fileRaw, the 16-bit samples
     * after a 44-byte header are scaled, the result is encoded into fileMp3, and that file is
     * swapped in. The original is renamed to the dialog's temp file, which undoProcessingChanges
     * renames back. The locals bytesRecording and bytesTemp hide the fields, so this call leaves
     * the WAV undo snapshot untouched.
     */
    public void startBoostingProcessForMp3(final RecordingRecord recordingRecord, final AudioProcessDialogFragment audioProcessDialogFragment) throws IOException {
        File fileRecording = audioProcessDialogFragment.getRecordingFile();
        File fileRaw = audioProcessDialogFragment.getRawFile();
        File fileMp3 = audioProcessDialogFragment.getMp3File();
        File dir = new File(AudCastApplication.audCastTempDirectory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Stale output from an earlier boost is removed so that the decoder and encoder start from
        // nothing.
        if (fileMp3.exists())
            fileMp3.delete();
        if (fileRaw.exists())
            fileRaw.delete();
        if (AudioProcessDialogFragment.threadFlag) {
            Converter converter = new Converter();
            try {
                converter.convert(fileRecording.getAbsolutePath(), fileRaw.getAbsolutePath());
            } catch (JavaLayerException de) {
                // A failed decode ends the run here, before a partial raw file is boosted.
                throw new IOException(de);
            }
        }
        byte[] bytesRecording = new byte[(int) fileRaw.length()];
        DataInputStream dis = new DataInputStream(new FileInputStream(fileRaw));
        dis.read(bytesRecording);
        byte[] bytesTemp = bytesRecording.clone();
        RandomAccessFile wRaw = new RandomAccessFile(fileRaw, "rw");
        wRaw.seek(44);
        short shortArray[] = new short[bytesTemp.length / 2];
        if (AudioProcessDialogFragment.threadFlag) {
            ByteBuffer.wrap(bytesTemp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
            // The gains are 2, 1.6 and 1.2, and any intensity other than High or Medium gets 1.2.
            // The result is held in the 16-bit range, so 20000 * 2 = 40000 becomes 32767 while
            // 20000 * 1.6 = 32000 fits.
            if (audioProcessDialogFragment.boostIntensity == AudioProcessDialogFragment.BoostIntensity.High) {
                for (int i = 0; i < shortArray.length; i++)
                    shortArray[i] = clip(2 * shortArray[i]);
            } else if (audioProcessDialogFragment.boostIntensity == AudioProcessDialogFragment.BoostIntensity.Medium) {
                for (int i = 0; i < shortArray.length; i++)
                    shortArray[i] = clip(1.6 * shortArray[i]);
        }
            else
            {
                for (int i = 0; i < shortArray.length; i++)
                    shortArray[i] = clip(1.2 * shortArray[i]);
        }
        }
        if (AudioProcessDialogFragment.threadFlag) {
            ByteBuffer.wrap(bytesTemp).asShortBuffer().put(shortArray);
            // Writes the samples back from offset 44, leaving the decoder's header in place for
            // the encoder.
            wRaw.write(bytesTemp, 44, bytesTemp.length - 44);
        }
        if (AudioProcessDialogFragment.threadFlag) {
            // A ConvertDialogFragment is used here for its encoder. It is set up with the class's
            // channel, bitrate, mode and quality constants and the recording's sample rate.
            ConvertDialogFragment convertDialogFragment = new ConvertDialogFragment(null);
            convertDialogFragment.initEncoder(ConvertDialogFragment.NUM_CHANNELS, recordingRecord.getSampleRate(),
                    ConvertDialogFragment.BITRATE, ConvertDialogFragment.MODE, ConvertDialogFragment.QUALITY);
            convertDialogFragment.encodeFile(fileRaw.getAbsolutePath(), fileMp3.getAbsolutePath());
        }
        if (AudioProcessDialogFragment.threadFlag) {
            // The original MP3 is moved aside to the temp file before the boosted copy goes to the
            // recording path. For MP3 recordings, undoProcessingChanges depends on that file.
            File fileTemp = audioProcessDialogFragment.getRecordingTempFile();
            fileRecording.renameTo(fileTemp);
            AudCastApplication.copyFileUsingFileChannels(fileMp3, audioProcessDialogFragment.getRecordingFile());
            // The raw and MP3 work files named after the record are then cleared from the temp
            // directory.
            deleteBoostFilesForMp3(recordingRecord);
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = MainActivity.browserFragment.getFragmentManager();
                    if (!audioProcessDialogFragment.isAdded()) {
                        audioProcessDialogFragment.show(manager, "volumeBoost");
                    }
                    audioProcessDialogFragment.processingComplete();
                }
            });
        }
    }

    /** Holds a scaled sample at the ends of the 16-bit range instead of letting it wrap. */
    private static short clip(double sample) {
        // The cast truncates toward zero after clamping: 1.6 * 3 = 4.8 gives 4, and 1.2 * -3 =
        // -3.6 gives -3.
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
    }

    /**
     * Deletes two files in the temp directory: the record's name with ".mp3" replaced by ".raw",
     * and the name itself. "Untitled#3.mp3" gives Untitled#3.raw and Untitled#3.mp3. Files that do
     * not exist are skipped.
     */
    public void deleteBoostFilesForMp3(RecordingRecord recordingRecord) {
        File tempRaw = new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecord.getFileName().replace(".mp3", ".raw"));
        File tempMp3 = new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecord.getFileName());
        if (tempMp3.exists())
            tempMp3.delete();
        if (tempRaw.exists())
            tempRaw.delete();
    }

    /**
     * Same steps as deleteBoostFilesForMp3. A ".wav" name has no ".mp3" to replace, so
     * "Untitled#3.wav" makes both paths the same file, which is deleted once.
     */
    public void deleteBoostFilesForWav(RecordingRecord recordingRecord) {
        File tempRaw = new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecord.getFileName().replace(".mp3", ".raw"));
        File tempMp3 = new File(AudCastApplication.audCastTempDirectory + "/" + recordingRecord.getFileName());
        if (tempMp3.exists())
            tempMp3.delete();
        if (tempRaw.exists())
            tempRaw.delete();
    }
}
