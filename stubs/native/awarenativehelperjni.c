/*
 * Stand-in for the sensor hub's descriptor helper library libawarenativehelperjni (the native side
 * of AwareNativeHelper): real pipe, close and poll. poll counts a regular file ready only while it
 * holds bytes past its read position (a pipe made by ParcelFileDescriptor.createPipe() is a file
 * under Robolectric), and checks such files every 10 ms while it waits.
 */
#include <jni.h>

#include <errno.h>
#include <poll.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <unistd.h>

JNIEXPORT jintArray JNICALL Java_com_intel_aware_csp_jni_AwareNativeHelper_pipe(JNIEnv *env,
        jclass cls)
{
    int fds[2];
    jintArray ret;

    if (pipe(fds) != 0)
        return NULL;
    ret = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, ret, 0, 2, fds);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_intel_aware_csp_jni_AwareNativeHelper_close(JNIEnv *env,
        jclass cls, jintArray pipe)
{
    jint fds[2];
    int ret;

    (*env)->GetIntArrayRegion(env, pipe, 0, 2, fds);
    ret = close(fds[0]);
    return close(fds[1]) == 0 ? ret : -1;
}

JNIEXPORT jintArray JNICALL Java_com_intel_aware_csp_jni_AwareNativeHelper_poll(JNIEnv *env,
        jclass cls, jintArray array)
{
    jsize count = (*env)->GetArrayLength(env, array);
    jint *fds = malloc(sizeof(jint) * (count + 1));
    jint *ready = malloc(sizeof(jint) * (count + 1));
    struct pollfd *pfds = malloc(sizeof(struct pollfd) * (count + 1));
    jintArray ret = NULL;
    int nready = 0;

    (*env)->GetIntArrayRegion(env, array, 0, count, fds);
    while (nready == 0) {
        int npoll = 0, files = 0;

        for (int i = 0; i < count; i++) {
            struct stat st;
            if (fstat(fds[i], &st) == 0 && S_ISREG(st.st_mode)) {
                files = 1;
                if (st.st_size > lseek(fds[i], 0, SEEK_CUR))
                    ready[nready++] = fds[i];
            } else {
                pfds[npoll].fd = fds[i];
                pfds[npoll].events = POLLIN;
                npoll++;
            }
        }
        if (poll(pfds, npoll, nready > 0 ? 0 : files ? 10 : -1) < 0 && errno != EINTR)
            goto out;
        for (int i = 0; i < npoll; i++) {
            if (pfds[i].revents != 0)
                ready[nready++] = pfds[i].fd;
        }
    }
    ret = (*env)->NewIntArray(env, nready);
    (*env)->SetIntArrayRegion(env, ret, 0, nready, ready);
out:
    free(fds);
    free(ready);
    free(pfds);
    return ret;
}
