/* Stand-in for the phone's native file layer: the natives of com.siemens.mp.io.File on this
   machine's file system. Loaded as an agent: -agentpath:libphone.so=STORAGE_FOLDER/ */
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/statvfs.h>

#define NATIVE(name) JNIEXPORT jint JNICALL Java_com_siemens_mp_io_File_##name

static char *storage;

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    storage = strdup(options);
    mkdir(storage, 0777);
    return 0;
}

static int openPath(JNIEnv *env, jstring path, int flags)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, flags, 0666);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd;
}

NATIVE(sysOpen)(JNIEnv *env, jobject self, jstring path, jobject mem)
{
    return openPath(env, path, O_RDWR | O_CREAT);
}

NATIVE(sysDebugOpen)(JNIEnv *env, jclass cls, jstring path, jobject mem)
{
    return openPath(env, path, O_WRONLY | O_CREAT);
}

NATIVE(sysExists)(JNIEnv *env, jclass cls, jstring path, jobject mem)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int result = access(p, F_OK) == 0 ? 1 : -1;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}

NATIVE(sysDelete)(JNIEnv *env, jclass cls, jstring path, jobject mem)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int result = unlink(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}

NATIVE(sysRename)(JNIEnv *env, jclass cls, jstring oldname, jstring newname, jobject mem)
{
    const char *o = (*env)->GetStringUTFChars(env, oldname, NULL);
    const char *n = (*env)->GetStringUTFChars(env, newname, NULL);
    int result = rename(o, n);
    (*env)->ReleaseStringUTFChars(env, oldname, o);
    (*env)->ReleaseStringUTFChars(env, newname, n);
    return result;
}

NATIVE(sysCopy)(JNIEnv *env, jclass cls, jstring source, jstring target, jobject mem)
{
    int in = openPath(env, source, O_RDONLY);
    if (in < 0)
        return -1;
    int out = openPath(env, target, O_WRONLY | O_CREAT | O_TRUNC);
    if (out < 0)
    {
        close(in);
        return -1;
    }
    char buffer[4096];
    ssize_t n;
    while ((n = read(in, buffer, sizeof buffer)) > 0 && write(out, buffer, n) == n)
        ;
    close(in);
    return close(out) < 0 || n != 0 ? -1 : 0;
}

NATIVE(sysWrite)(JNIEnv *env, jclass cls, jint fd, jbyteArray buffer, jint offset, jint length)
{
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    int result = write(fd, b + offset, length);
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    return result;
}

NATIVE(sysRead)(JNIEnv *env, jclass cls, jint fd, jbyteArray buffer, jint offset, jint length)
{
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    int result = read(fd, b + offset, length);
    (*env)->ReleaseByteArrayElements(env, buffer, b, 0);
    return result;
}

NATIVE(sysClose)(JNIEnv *env, jclass cls, jint fd)
{
    return close(fd);
}

NATIVE(sysSeek)(JNIEnv *env, jclass cls, jint fd, jint pos)
{
    return lseek(fd, pos, SEEK_SET);
}

NATIVE(sysLength)(JNIEnv *env, jclass cls, jint fd)
{
    struct stat st;
    return fstat(fd, &st) < 0 ? -1 : st.st_size;
}

NATIVE(spaceAvailable)(JNIEnv *env, jclass cls)
{
    struct statvfs fs;
    if (statvfs(storage, &fs) < 0)
        return -1;
    unsigned long long bytes = (unsigned long long) fs.f_bavail * fs.f_frsize;
    return bytes > INT_MAX ? INT_MAX : bytes;
}

JNIEXPORT jstring JNICALL Java_com_siemens_mp_io_File_getStoragePath(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, storage);
}
