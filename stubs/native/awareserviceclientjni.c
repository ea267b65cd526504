/*
 * Stand-in for the aware service client library libawareserviceclientjni (the native side of
 * AwareServiceClientJni and AwareServiceClient2Jni): it reads the sensor hub stand-in's records
 * (aware_records.h) from a stream, as JSON or as a map of Integer and int[] members.
 */
#include <jni.h>

#include <stdlib.h>
#include <string.h>

#include "aware_records.h"

#define MAX_VALUES 1024

static const char *skipSpace(const char *p)
{
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n')
        p++;
    return p;
}

/*
 * Puts the members of the flat JSON object p into map: a number as Integer, an array of numbers
 * as int[]. Returns 0, or -1 for any other JSON.
 */
static int putMembers(JNIEnv *env, jobject map, const char *p)
{
    jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jint values[MAX_VALUES];

    p = skipSpace(p);
    if (*p++ != '{')
        return -1;
    for (p = skipSpace(p); *p != '}'; p = skipSpace(p)) {
        const char *key = p + 1, *end;
        char *next;
        jobject value;
        jstring jkey;
        char name[256];

        if (*p != '"' || (end = strchr(key, '"')) == NULL || end - key >= (int) sizeof name)
            return -1;
        memcpy(name, key, end - key);
        name[end - key] = 0;
        p = skipSpace(end + 1);
        if (*p++ != ':')
            return -1;
        p = skipSpace(p);
        if (*p == '[') {
            int n = 0;
            for (p = skipSpace(p + 1); *p != ']'; p = skipSpace(p)) {
                if (n == MAX_VALUES)
                    return -1;
                values[n++] = (jint) strtod(p, &next);
                if (next == p)
                    return -1;
                p = skipSpace(next);
                if (*p == ',')
                    p++;
            }
            p++;
            value = (*env)->NewIntArray(env, n);
            (*env)->SetIntArrayRegion(env, value, 0, n, values);
        } else {
            jint number = (jint) strtod(p, &next);
            if (next == p)
                return -1;
            p = next;
            value = (*env)->CallStaticObjectMethod(env, integer, valueOf, number);
        }
        jkey = (*env)->NewStringUTF(env, name);
        (*env)->CallObjectMethod(env, map, put, jkey, value);
        (*env)->DeleteLocalRef(env, jkey);
        (*env)->DeleteLocalRef(env, value);
        p = skipSpace(p);
        if (*p == ',')
            p++;
        else if (*p != '}')
            return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_awareservice_client_AwareServiceClientJni_mapFromFd(
        JNIEnv *env, jobject self, jint fd, jstring name, jobject map)
{
    char json[AWARE_RECORD_MAX + 1];
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int len = aware_read_record(fd, s, json, sizeof json);

    (*env)->ReleaseStringUTFChars(env, name, s);
    return len < 0 ? -1 : putMembers(env, map, json);
}

JNIEXPORT jstring JNICALL Java_com_intel_aware_awareservice_client_AwareServiceClient2Jni_mapFdJson(
        JNIEnv *env, jobject self, jint fd, jstring name)
{
    return aware_map_fd_json(env, fd, name);
}
