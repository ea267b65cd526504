/*
 * Stand-in for the sensor hub's stream records: reading one record line back from a stream, and the
 * mapFdJson both libraries give Java on top of it.
 */
#include <errno.h>
#include <string.h>
#include <unistd.h>

#include "aware_records.h"

int aware_read_record(int fd, const char *name, char *json, int cap)
{
    char line[AWARE_RECORD_MAX + 1];
    int n = 0;
    size_t len = strlen(name);

    /* byte by byte, so that the next record stays in the stream */
    for (;;) {
        char c;
        ssize_t r = read(fd, &c, 1);
        if (r < 0 && errno == EINTR)
            continue;
        if (r <= 0)
            return -1;
        if (c == '\n')
            break;
        if (n < AWARE_RECORD_MAX)
            line[n++] = c;
    }
    line[n] = 0;

    if (strncmp(line, name, len) != 0 || line[len] != ' ' || n - (int) len - 1 >= cap)
        return -1;
    strcpy(json, line + len + 1);
    return n - (int) len - 1;
}

jstring aware_map_fd_json(JNIEnv *env, jint fd, jstring name)
{
    char json[AWARE_RECORD_MAX + 1];
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int len = aware_read_record(fd, s, json, sizeof json);

    (*env)->ReleaseStringUTFChars(env, name, s);
    return len < 0 ? NULL : (*env)->NewStringUTF(env, json);
}
