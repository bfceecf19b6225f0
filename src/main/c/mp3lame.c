/*
 * JNI bridge between ConvertDialogFragment and the LAME encoder library (libmp3lame).
 * The source files it is handed are WAV copies whose 16-bit mono samples were turned big-endian
 * by ConvertDialogFragment.waveToRaw; the 44-byte header is skipped and the rest is encoded.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

#define HEADER_SIZE 44
#define CHUNK_SAMPLES 8192

static lame_global_flags *lame = NULL;
static int channels = 1, rate = 44100, bitRate = 128, mpegMode = 3, encodeQuality = 5;

static void closeEncoder(void) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}

static int openEncoder(void) {
    closeEncoder();
    lame = lame_init();
    if (lame == NULL)
        return -1;
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, rate);
    lame_set_brate(lame, bitRate);
    lame_set_mode(lame, (MPEG_mode) mpegMode);
    lame_set_quality(lame, encodeQuality);
    return lame_init_params(lame);
}

static void callBack(JNIEnv *env, jobject thiz, const char *name, jint value) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, name, "(I)V");
    if (method != NULL)
        (*env)->CallVoidMethod(env, thiz, method, value);
}

JNIEXPORT void JNICALL Java_com_bratelor_fyp_DialogFragment_ConvertDialogFragment_initEncoder(
        JNIEnv *env, jobject thiz, jint numChannels, jint sampleRate, jint bitRateKbps, jint mode, jint quality) {
    channels = numChannels;
    rate = sampleRate;
    bitRate = bitRateKbps;
    mpegMode = mode;
    encodeQuality = quality;
    openEncoder();
}

JNIEXPORT void JNICALL Java_com_bratelor_fyp_DialogFragment_ConvertDialogFragment_destroyEncoder(
        JNIEnv *env, jobject thiz) {
    closeEncoder();
}

/*
 * Reports progress through updateProgress(int) on the scale of the adapter's convert bar,
 * 16 * 1024 a second of audio, and ends with progressComplete(1), or progressComplete(0) when
 * a file cannot be opened or the encoder cannot start.
 */
JNIEXPORT jint JNICALL Java_com_bratelor_fyp_DialogFragment_ConvertDialogFragment_encodeFile(
        JNIEnv *env, jobject thiz, jstring sourcePath, jstring targetPath) {
    const char *source = (*env)->GetStringUTFChars(env, sourcePath, NULL);
    const char *target = (*env)->GetStringUTFChars(env, targetPath, NULL);
    FILE *in = fopen(source, "rb");
    FILE *out = in != NULL ? fopen(target, "wb+") : NULL;
    (*env)->ReleaseStringUTFChars(env, sourcePath, source);
    (*env)->ReleaseStringUTFChars(env, targetPath, target);
    if (out == NULL || (lame == NULL && openEncoder() < 0)) {
        if (in != NULL)
            fclose(in);
        if (out != NULL)
            fclose(out);
        callBack(env, thiz, "progressComplete", 0);
        return -1;
    }

    unsigned char bytes[CHUNK_SAMPLES * 2];
    short samples[CHUNK_SAMPLES];
    int mp3Size = (int) (1.25 * CHUNK_SAMPLES) + 7200;
    unsigned char *mp3 = malloc(mp3Size);
    long long done = 0;
    size_t read;
    fseek(in, HEADER_SIZE, SEEK_SET);
    while ((read = fread(bytes, 2, CHUNK_SAMPLES, in)) > 0) {
        for (size_t i = 0; i < read; i++)
            samples[i] = (short) ((bytes[2 * i] << 8) | bytes[2 * i + 1]);
        int written = lame_encode_buffer(lame, samples, samples, (int) read, mp3, mp3Size);
        if (written > 0)
            fwrite(mp3, 1, written, out);
        done += read;
        callBack(env, thiz, "updateProgress", (jint) (done * 16 * 1024 / rate));
    }
    int written = lame_encode_flush(lame, mp3, mp3Size);
    if (written > 0)
        fwrite(mp3, 1, written, out);
    lame_mp3_tags_fid(lame, out);
    free(mp3);
    fclose(in);
    fclose(out);
    closeEncoder();
    callBack(env, thiz, "progressComplete", 1);
    return 0;
}
