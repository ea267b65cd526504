/*
 * Stand-in for the DTW gesture enrollment library libdtwgesturejni (the native side of
 * DTWGestureJni): a plain enrollment. A sample whose mean strength is below MIN_FORCE is too
 * small (flag 1); a later sample whose dynamic time warping distance to the first one, per
 * step, is above half the first one's mean strength is too unlike (flag 2); otherwise it counts.
 * The third sample that counts makes the template: the first sample as 16-bit little-endian bytes.
 */
#include <jni.h>

#include <float.h>
#include <stdlib.h>
#include <string.h>

#define ENROLL_TIME 3
#define MIN_FORCE 100.0

static short *sFirst = NULL;
static int sFirstLength = 0;
static int sCount = 0;

static double strength(const short *s, int n)
{
    double sum = 0;
    for (int i = 0; i < n; i++)
        sum += abs(s[i]);
    return n > 0 ? sum / n : 0;
}

/* Dynamic time warping distance of a and b, per step of the longer one */
static double distance(const short *a, int n, const short *b, int m)
{
    double *prev = malloc(sizeof(double) * (m + 1));
    double *cur = malloc(sizeof(double) * (m + 1));
    double d;

    for (int j = 0; j <= m; j++)
        prev[j] = j == 0 ? 0 : DBL_MAX;
    for (int i = 1; i <= n; i++) {
        cur[0] = DBL_MAX;
        for (int j = 1; j <= m; j++) {
            double best = prev[j - 1];
            if (prev[j] < best)
                best = prev[j];
            if (cur[j - 1] < best)
                best = cur[j - 1];
            cur[j] = abs(a[i - 1] - b[j - 1]) + best;
        }
        memcpy(prev, cur, sizeof(double) * (m + 1));
    }
    d = prev[m] / (n > m ? n : m);
    free(prev);
    free(cur);
    return d;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwInit(JNIEnv *env,
        jobject self)
{
    free(sFirst);
    sFirst = NULL;
    sFirstLength = 0;
    sCount = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwClean(JNIEnv *env,
        jobject self)
{
    return Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwInit(env, self);
}

JNIEXPORT jobject JNICALL Java_com_intel_aware_csp_datalooper_DTWGestureJni_dtwProcess(
        JNIEnv *env, jobject self, jshortArray array, jint length)
{
    jclass cls = (*env)->FindClass(env, "com/intel/aware/csp/datalooper/DTWGSData");
    jobject data = (*env)->AllocObject(env, cls);
    short *sample = malloc(sizeof(short) * (length > 0 ? length : 1));
    int flag = 0;

    (*env)->GetShortArrayRegion(env, array, 0, length, sample);
    if (strength(sample, length) < MIN_FORCE) {
        flag = 1;
    } else if (sFirst == NULL) {
        sFirst = sample;
        sFirstLength = length;
        sample = NULL;
        sCount = 1;
    } else if (distance(sFirst, sFirstLength, sample, length) > strength(sFirst, sFirstLength) / 2) {
        flag = 2;
    } else {
        sCount++;
    }
    free(sample);

    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "enroll_flag", "I"), flag);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "enroll_cnt", "I"), sCount);
    if (flag == 0 && sCount == ENROLL_TIME) {
        int size = sFirstLength * 2;
        jbyteArray buf = (*env)->NewByteArray(env, size);
        jbyte *bytes = malloc(size > 0 ? size : 1);
        for (int i = 0; i < sFirstLength; i++) {
            bytes[2 * i] = (jbyte) (sFirst[i] & 0xff);
            bytes[2 * i + 1] = (jbyte) ((sFirst[i] >> 8) & 0xff);
        }
        (*env)->SetByteArrayRegion(env, buf, 0, size, bytes);
        free(bytes);
        (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, cls, "buf", "[B"), buf);
        (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "size", "I"), size);
    }
    return data;
}
