/*
 * Stand-in for the sensor hub's stream records, shared by libawarenative and libawareserviceclientjni:
 * the hub writes each event into a stream as one line "<CSP name> <JSON object>\n".
 */
#ifndef AWARE_RECORDS_H
#define AWARE_RECORDS_H

#include <jni.h>

/* Longest record line, below PIPE_BUF so that one write puts a whole record into a pipe */
#define AWARE_RECORD_MAX 4000

/*
 * Reads one record of the sensor name from fd and copies its JSON into json (cap bytes).
 * Returns the JSON length, or -1 at the end of the stream, on a read error or on a record of
 * another sensor.
 */
int aware_read_record(int fd, const char *name, char *json, int cap);

/* The mapFdJson of both libraries: the next record of the sensor name as a Java string, or NULL. */
jstring aware_map_fd_json(JNIEnv *env, jint fd, jstring name);

#endif
