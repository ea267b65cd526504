/*
 * Stand-in for the sensor hub and its library libawarenative (the native side of AwareNative2).
 *
 * The hub streams the events that a user puts in an events file, named by the Java system
 * property "aware.events": one event a line, "<CSP name> <JSON object>", for example
 * GSFLK {"flick":1} or TERMC {"orien_xy":3,"orien_z":1}; blank lines, lines starting with # and
 * lines of names the hub does not have are skipped. A line may start with +<ms>, as in
 * +500 GSFLK {"flick":1}: that event happens so many milliseconds after the one before it (or
 * after the file was begun).
 * The hub plays the file in order and each event once, as a sensor sees it happen: an event waits
 * until a stream of its sensor is open, goes to every open stream of that sensor, and the next
 * event waits until those streams have read it. Lines added to the file later are played too. A
 * start that finds another file named begins that file from its first line.
 */
#include <jni.h>

#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <time.h>
#include <unistd.h>

#include "aware_records.h"

#define MAX_STREAMS 64
#define MAX_PATH 4096

/* The sensors of the hub, by CSP name */
static const char *SENSORS[] = {
    "TERMC", "SCOUN", "SDET", "PHYAC", "ALTTD", "HEAT", "SIGMT", "ISACT", "TILT", "GSNAP",
    "PKUP", "GETHA", "SHAKI", "DSHAK", "STAP", "LIFT", "PZOOM", "GYRO", "GSFLK", "DVPOS",
    "GSPX", "GSETH", "PDR", "DTWGS", "GSSPT", "ACCEL", "EE", "LPE_P", NULL
};

struct stream {
    int fd;
    char name[32];
};

static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static struct stream sStreams[MAX_STREAMS];
static int sNumStreams = 0;
static char sPath[MAX_PATH] = "";
static int sInited = 0;

static int isSensor(const char *name)
{
    for (int i = 0; SENSORS[i] != NULL; i++) {
        if (strcmp(SENSORS[i], name) == 0)
            return 1;
    }
    return 0;
}

static void pauseMs(int ms)
{
    struct timespec t = { 0, ms * 1000000L };
    nanosleep(&t, NULL);
}

/* Splits an events file line into delay, sensor name and JSON; 0 for a blank or comment line */
static int splitEvent(char *line, long *delay, char **name, char **json)
{
    char *end;

    while (*line == ' ' || *line == '\t')
        line++;
    end = line + strlen(line);
    while (end > line && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r'))
        *--end = 0;
    if (*line == 0 || *line == '#')
        return 0;
    *delay = *line == '+' ? strtol(line + 1, &line, 10) : 0;
    while (*line == ' ' || *line == '\t')
        line++;
    *name = line;
    while (*line != 0 && *line != ' ' && *line != '\t')
        line++;
    if (*line != 0)
        *line++ = 0;
    while (*line == ' ' || *line == '\t')
        line++;
    *json = line;
    return 1;
}

/* Whether path is still the events file named */
static int stillNamed(const char *path)
{
    int same;

    pthread_mutex_lock(&sLock);
    same = strcmp(path, sPath) == 0;
    pthread_mutex_unlock(&sLock);
    return same;
}

/* Whether a stream that was sent fd still holds unread bytes of it */
static int unread(int fd, const char *name)
{
    int pending = 0;

    pthread_mutex_lock(&sLock);
    for (int i = 0; i < sNumStreams; i++) {
        int bytes = 0;
        if (sStreams[i].fd == fd && strcmp(sStreams[i].name, name) == 0
                && ioctl(fd, FIONREAD, &bytes) == 0 && bytes > 0)
            pending = 1;
    }
    pthread_mutex_unlock(&sLock);
    return pending;
}

/* The hub: follows the events file and hands each event to the open streams of its sensor */
static void *hub(void *arg)
{
    char path[MAX_PATH] = "";
    char line[AWARE_RECORD_MAX + 1];
    char record[AWARE_RECORD_MAX + 2];
    int sent[MAX_STREAMS];
    int file = -1, skip = 0;
    off_t pos = 0;

    (void) arg;
    for (;;) {
        char *nl, *name, *json;
        long delay;
        ssize_t n;
        int nsent = 0, len;

        pthread_mutex_lock(&sLock);
        if (strcmp(path, sPath) != 0) {
            strcpy(path, sPath);
            if (file >= 0)
                close(file);
            file = -1;
            pos = 0;
            skip = 0;
        }
        pthread_mutex_unlock(&sLock);
        if (file < 0 && path[0] != 0)
            file = open(path, O_RDONLY);

        n = file < 0 ? 0 : pread(file, line, AWARE_RECORD_MAX, pos);
        nl = n > 0 ? memchr(line, '\n', n) : NULL;
        if (nl == NULL) {
            /* a line too long for a record is skipped, a shorter one waits for its end */
            if (n == AWARE_RECORD_MAX) {
                pos += n;
                skip = 1;
            }
            pauseMs(10);
            continue;
        }
        *nl = 0;
        pos += nl - line + 1;
        if (skip || !splitEvent(line, &delay, &name, &json) || !isSensor(name)) {
            skip = 0;
            continue;
        }
        for (; delay > 0 && stillNamed(path); delay -= 10)
            pauseMs(10);
        len = snprintf(record, sizeof record, "%s %s\n", name, json);

        pthread_mutex_lock(&sLock);
        while (strcmp(path, sPath) == 0) {
            for (int i = 0; i < sNumStreams; i++) {
                if (strcmp(sStreams[i].name, name) == 0 && write(sStreams[i].fd, record, len) == len)
                    sent[nsent++] = sStreams[i].fd;
            }
            if (nsent > 0)
                break;
            pthread_mutex_unlock(&sLock);
            pauseMs(10);
            pthread_mutex_lock(&sLock);
        }
        pthread_mutex_unlock(&sLock);

        for (int i = 0; i < nsent; i++) {
            while (unread(sent[i], name))
                pauseMs(2);
        }
    }
    return NULL;
}

/* The events file the Java system property "aware.events" names, or "" */
static void eventsPath(JNIEnv *env, char *out)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "aware.events"));

    out[0] = 0;
    if (value != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, MAX_PATH, "%s", s);
        (*env)->ReleaseStringUTFChars(env, value, s);
    }
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative2_init(JNIEnv *env, jclass cls,
        jint deviceType, jstring dir)
{
    pthread_t thread;

    pthread_mutex_lock(&sLock);
    if (!sInited && pthread_create(&thread, NULL, hub, NULL) == 0) {
        pthread_detach(thread);
        sInited = 1;
    }
    pthread_mutex_unlock(&sLock);
    return sInited ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_intel_aware_csp_jni_AwareNative2_isAvailable(JNIEnv *env,
        jclass cls, jstring name)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    jboolean available = sInited && isSensor(s);

    (*env)->ReleaseStringUTFChars(env, name, s);
    return available;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative2_start(JNIEnv *env, jclass cls,
        jint handle, jstring name, jstring args, jint reportRate, jint reportLatency,
        jint notificationMode)
{
    char path[MAX_PATH];
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int ret = -1;

    eventsPath(env, path);
    pthread_mutex_lock(&sLock);
    if (sInited && isSensor(s) && sNumStreams < MAX_STREAMS) {
        sStreams[sNumStreams].fd = handle;
        snprintf(sStreams[sNumStreams].name, sizeof sStreams[0].name, "%s", s);
        sNumStreams++;
        strcpy(sPath, path);
        ret = 0;
    }
    pthread_mutex_unlock(&sLock);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNative2_stop(JNIEnv *env, jclass cls,
        jint handle)
{
    int ret = -1;

    pthread_mutex_lock(&sLock);
    for (int i = 0; i < sNumStreams; i++) {
        if (sStreams[i].fd == handle) {
            sStreams[i] = sStreams[--sNumStreams];
            ret = 0;
            break;
        }
    }
    pthread_mutex_unlock(&sLock);
    return ret;
}

JNIEXPORT jstring JNICALL Java_com_intel_aware_csp_jni_AwareNative2_mapFdJson(JNIEnv *env,
        jclass cls, jint fd, jstring name)
{
    return aware_map_fd_json(env, fd, name);
}
