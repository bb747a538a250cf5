/*
 * Stand-in for the ElephantApi native library that SoundUtils loads (not to be had here): only the
 * natives the app calls. frequencyFilter is a band-stop (notch) around each channel's
 * frequency +- adjust Hz, set by setFilterInfo, on 16-bit little-endian interleaved PCM, with its
 * state kept across calls; before setFilterInfo it hands the samples back unchanged.
 * frequencyGenerator makes a mono 16-bit little-endian sine of a whole number of cycles.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CHANNELS 2
#define TONE_RATE 44100.0

typedef struct {
    double b0, b1, b2, a1, a2;
    double x1, x2, y1, y2;
    int active;
} Notch;

static double sample_rate = 44100.0;
static int channels = 2;
static int analyze_unit = 100;
static Notch notch[MAX_CHANNELS];

static void set_notch(Notch *n, double frequency, double adjust) {
    memset(n, 0, sizeof(*n));
    if (frequency <= 0 || frequency >= sample_rate / 2) {
        return;
    }
    double bandwidth = adjust > 0 ? 2 * adjust : 1.0;
    double w0 = 2 * M_PI * frequency / sample_rate;
    double alpha = sin(w0) / (2 * (frequency / bandwidth));
    double a0 = 1 + alpha;
    n->b0 = 1 / a0;
    n->b1 = -2 * cos(w0) / a0;
    n->b2 = 1 / a0;
    n->a1 = -2 * cos(w0) / a0;
    n->a2 = (1 - alpha) / a0;
    n->active = 1;
}

JNIEXPORT jint JNICALL Java_com_calvolia_elephant_common_util_SoundUtils_createFilter(JNIEnv *env, jobject self,
        jdouble rate, jint nChannels) {
    sample_rate = rate > 0 ? rate : 44100.0;
    channels = nChannels < 1 ? 1 : (nChannels > MAX_CHANNELS ? MAX_CHANNELS : nChannels);
    memset(notch, 0, sizeof(notch));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calvolia_elephant_common_util_SoundUtils_setAnalyzeUnit(JNIEnv *env, jobject self,
        jint unit) {
    analyze_unit = unit;
    return 0;
}

/* (left frequency, right frequency, left adjust, right adjust), in Hz. */
JNIEXPORT void JNICALL Java_com_calvolia_elephant_common_util_SoundUtils_setFilterInfo(JNIEnv *env, jobject self,
        jint leftFrequency, jint rightFrequency, jint leftAdjust, jint rightAdjust) {
    set_notch(&notch[0], leftFrequency, leftAdjust);
    set_notch(&notch[1], rightFrequency, rightAdjust);
}

JNIEXPORT jbyteArray JNICALL Java_com_calvolia_elephant_common_util_SoundUtils_frequencyFilter(JNIEnv *env, jobject self,
        jbyteArray input) {
    jsize length = (*env)->GetArrayLength(env, input);
    jbyteArray output = (*env)->NewByteArray(env, length);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    unsigned char *data = (unsigned char *) bytes;
    for (jsize i = 0; i + 1 < length; i += 2) {
        Notch *n = &notch[(i / 2) % channels];
        if (!n->active) {
            continue;
        }
        double x = (short) (data[i] | (data[i + 1] << 8));
        double y = n->b0 * x + n->b1 * n->x1 + n->b2 * n->x2 - n->a1 * n->y1 - n->a2 * n->y2;
        n->x2 = n->x1;
        n->x1 = x;
        n->y2 = n->y1;
        n->y1 = y;
        long v = lround(y);
        v = v > 32767 ? 32767 : (v < -32768 ? -32768 : v);
        data[i] = (unsigned char) (v & 0xff);
        data[i + 1] = (unsigned char) ((v >> 8) & 0xff);
    }
    (*env)->SetByteArrayRegion(env, output, 0, length, bytes);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return output;
}

/* About a tenth of a second of tone at level dB (60 is full scale), 0 Hz giving silence. */
JNIEXPORT jbyteArray JNICALL Java_com_calvolia_elephant_common_util_SoundUtils_frequencyGenerator(JNIEnv *env, jobject self,
        jdouble frequency, jint level) {
    long cycles = frequency > 0 ? lround(frequency * 0.1) : 0;
    if (cycles < 1) {
        cycles = 1;
    }
    long samples = frequency > 0 ? lround(cycles * TONE_RATE / frequency) : (long) (TONE_RATE / 10);
    double amplitude = 32767.0 * pow(10.0, (level - 60) / 20.0);
    if (amplitude > 32767.0) {
        amplitude = 32767.0;
    }
    jbyteArray output = (*env)->NewByteArray(env, (jsize) (samples * 2));
    jbyte *data = malloc(samples * 2);
    for (long i = 0; i < samples; i++) {
        short v = frequency > 0 ? (short) lround(amplitude * sin(2 * M_PI * cycles * i / samples)) : 0;
        data[2 * i] = (jbyte) (v & 0xff);
        data[2 * i + 1] = (jbyte) ((v >> 8) & 0xff);
    }
    (*env)->SetByteArrayRegion(env, output, 0, (jsize) (samples * 2), data);
    free(data);
    return output;
}
