// Stand-in for the device parts Robolectric lacks (microphone, media player, storage): see the class comment.
package com.bratelor.fyp;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * The device parts Robolectric lacks: a microphone that hears a 440 Hz tone at the pace of a real
 * one, a media player that knows each file's duration from the file itself (WAV header and
 * size, or the MP3's frames), and storage that has this machine's real free space.
 */
public class Device {

    public static void install() {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            Tone tone;

            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                if (tone == null || tone.sampleRate != audioRecord.getSampleRate()) {
                    tone = new Tone(audioRecord.getSampleRate());
                }
                return tone;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(durationMillis(path(dataSource)), 0));
        // The Recorder measures the data partition; the recordings land on the host's disk.
        File disk = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    public static void uninstall() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * A device's player reports "prepared" through its event handler after a synchronous
     * prepare() too, so a listener set right after prepare() hears it; Robolectric's calls it at
     * once.
     */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {

        @Implementation
        @Override
        protected void prepare() {
            super.prepare();
            new Handler(Looper.getMainLooper()).post(this::invokePreparedListener);
        }
    }

    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        final int sampleRate;
        long sample;

        Tone(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, sample++) {
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / sampleRate));
            }
            try {
                Thread.sleep(1000L * sizeInShorts / sampleRate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return sizeInShorts;
        }
    }

    static String path(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * WAV: the data after the 44-byte header over the header's byte rate. MP3: the sum of its
     * frames' lengths. A missing file has no duration (-1).
     */
    public static int durationMillis(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return -1;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            if (path.endsWith(".mp3")) {
                Bitstream bitstream = new Bitstream(in);
                float millis = 0;
                for (Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame()) {
                    millis += header.ms_per_frame();
                    bitstream.closeFrame();
                }
                return (int) millis;
            }
            byte[] header = new byte[44];
            if (in.read(header) < 44) {
                return 0;
            }
            int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
            return byteRate <= 0 ? 0 : (int) ((file.length() - 44) * 1000 / byteRate);
        } catch (IOException | javazoom.jl.decoder.BitstreamException e) {
            return -1;
        }
    }
}
