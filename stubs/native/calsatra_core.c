/*
 * Stand-in for the native transport library libcalsatra_core (the JNI methods of
 * ru.calsatra.core.NativeCore). It talks to no VPN server: it keeps the bookkeeping the Java side
 * sees (prepared channels, running loops, server address, byte counters) and answers the
 * schema-1 multipath health snapshot of 33 longs (tests may ask for another layout, below). Built by the pom with gcc against the header
 * `javac -h` makes from NativeCore.java, so a signature drift fails the build.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>
#include <sys/socket.h>
#include "ru_calsatra_core_NativeCore.h"

#define CHANNELS 7
#define HEADER_FIELDS 12
#define HEALTH_FIELDS (HEADER_FIELDS + 3 * CHANNELS) /* 33 */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char server_addr[256];
static int prepared_generation = -1;
static int channel_count = 0;
static int channel_ids[CHANNELS];
static int channel_running[CHANNELS];
static long long channel_bytes[CHANNELS];
static long long rx_bytes = 0, tx_bytes = 0;
static long long loops_started = 0, loops_stopped = 0, repairs = 0, migrations = 0;

static int running_channels(void) {
    int n = 0;
    for (int i = 0; i < channel_count; i++) n += channel_running[i] ? 1 : 0;
    return n;
}

JNIEXPORT jstring JNICALL Java_ru_calsatra_core_NativeCore_getMultipathStats(JNIEnv *env, jobject self) {
    char buf[512];
    pthread_mutex_lock(&lock);
    snprintf(buf, sizeof buf, "server=%s generation=%d channels=%d/%d rx=%lld tx=%lld",
             server_addr, prepared_generation, running_channels(), channel_count, rx_bytes, tx_bytes);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, buf);
}

/* Returns one long per channel: the channel id in the high 32 bits, its token in the low 32 bits;
 * null when the arguments cannot describe a channel set. */
JNIEXPORT jlongArray JNICALL Java_ru_calsatra_core_NativeCore_prepareTcpChannelLoop(
        JNIEnv *env, jobject self, jstring host, jstring tcpPort, jstring udpPort, jstring psk,
        jint count, jint generation, jboolean useTls, jint streamCount, jintArray ids, jintArray tokens) {
    if (host == NULL || count <= 0 || count > CHANNELS || ids == NULL || tokens == NULL) return NULL;
    if ((*env)->GetArrayLength(env, ids) < count || (*env)->GetArrayLength(env, tokens) < count) return NULL;
    jint idv[CHANNELS], tokv[CHANNELS];
    (*env)->GetIntArrayRegion(env, ids, 0, count, idv);
    (*env)->GetIntArrayRegion(env, tokens, 0, count, tokv);
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    pthread_mutex_lock(&lock);
    strncpy(server_addr, h, sizeof server_addr - 1);
    prepared_generation = generation;
    channel_count = count;
    for (int i = 0; i < CHANNELS; i++) {
        channel_ids[i] = i < count ? idv[i] : 0;
        channel_running[i] = 0;
        channel_bytes[i] = 0;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, host, h);
    jlong out[CHANNELS];
    for (int i = 0; i < count; i++) out[i] = ((jlong) idv[i] << 32) | (jlong) (unsigned int) tokv[i];
    jlongArray result = (*env)->NewLongArray(env, count);
    (*env)->SetLongArrayRegion(env, result, 0, count, out);
    return result;
}

static jboolean touch_channel(jint index, jint generation, long long *counter) {
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (generation == prepared_generation && index >= 0 && index < channel_count) {
        channel_running[index] = 1;
        (*counter)++;
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_ru_calsatra_core_NativeCore_migrateTcpChannel(JNIEnv *env, jobject self, jint index, jint generation) {
    return touch_channel(index, generation, &migrations);
}

JNIEXPORT jboolean JNICALL Java_ru_calsatra_core_NativeCore_repairTcpChannel(JNIEnv *env, jobject self, jint index, jint generation) {
    return touch_channel(index, generation, &repairs);
}

JNIEXPORT void JNICALL Java_ru_calsatra_core_NativeCore_setServerAddr(JNIEnv *env, jobject self, jstring host) {
    if (host == NULL) return;
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    pthread_mutex_lock(&lock);
    strncpy(server_addr, h, sizeof server_addr - 1);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, host, h);
}

/* Marks the channel's loop running and returns. No server is behind it, so no bytes pass and the
 * counters stay where they are. */
JNIEXPORT void JNICALL Java_ru_calsatra_core_NativeCore_startTcpChannelLoop(JNIEnv *env, jobject self, jint index) {
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < channel_count && !channel_running[index]) {
        channel_running[index] = 1;
        loops_started++;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_ru_calsatra_core_NativeCore_stopTcpChannelLoop(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < CHANNELS; i++) {
        if (channel_running[i]) loops_stopped++;
        channel_running[i] = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_ru_calsatra_core_NativeCore_createRawTcpSocket(JNIEnv *env, jobject self) {
    return socket(AF_INET, SOCK_STREAM, 0);
}

JNIEXPORT jint JNICALL Java_ru_calsatra_core_NativeCore_createRawUdpSocket(JNIEnv *env, jobject self) {
    return socket(AF_INET, SOCK_DGRAM, 0);
}

/* No server behind the stand-in: a port can be "connected" only for a valid descriptor. */
JNIEXPORT jboolean JNICALL Java_ru_calsatra_core_NativeCore_connectPortFd(JNIEnv *env, jobject self, jint localPort, jint fd) {
    return (localPort > 0 && localPort < 65536 && fcntl(fd, F_GETFD) != -1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_ru_calsatra_core_NativeCore_duplicateFd(JNIEnv *env, jobject self, jint fd) {
    return dup(fd);
}

JNIEXPORT void JNICALL Java_ru_calsatra_core_NativeCore_closeFd(JNIEnv *env, jobject self, jint fd) {
    if (fd >= 0) close(fd);
}

/* Tests can make the stand-in hand out another snapshot layout, as a native build of another
 * schema would: system property calsatra.stub.health = "<version>,<fields>" (unset: 1,33). */
static void snapshot_layout(JNIEnv *env, jlong *version, jint *fields) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "calsatra.stub.health"));
    if (value == NULL) return;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    long long v;
    int n;
    if (sscanf(text, "%lld,%d", &v, &n) == 2 && n >= 1 && n <= 2 * HEALTH_FIELDS) { *version = v; *fields = n; }
    (*env)->ReleaseStringUTFChars(env, value, text);
}

/* Schema 1: [0] version, [1] rx bytes, [2] tx bytes, [3] running channels, [4] prepared channels,
 * [5] generation, [6] loops started, [7] loops stopped, [8] repairs, [9] migrations, [10] server
 * features, [11] reserved; then per channel: id, running, bytes. The byte counters count only bytes
 * that pass through the stand-in: none, with no server behind it. */
JNIEXPORT jlongArray JNICALL Java_ru_calsatra_core_NativeCore_getMultipathHealthSnapshotRaw(JNIEnv *env, jobject self) {
    jlong v[2 * HEALTH_FIELDS], version = 1;
    jint fields = HEALTH_FIELDS;
    memset(v, 0, sizeof v);
    snapshot_layout(env, &version, &fields);
    pthread_mutex_lock(&lock);
    v[0] = version;
    v[1] = rx_bytes;
    v[2] = tx_bytes;
    v[3] = running_channels();
    v[4] = channel_count;
    v[5] = prepared_generation;
    v[6] = loops_started;
    v[7] = loops_stopped;
    v[8] = repairs;
    v[9] = migrations;
    for (int i = 0; i < CHANNELS; i++) {
        v[HEADER_FIELDS + 3 * i] = channel_ids[i];
        v[HEADER_FIELDS + 3 * i + 1] = channel_running[i];
        v[HEADER_FIELDS + 3 * i + 2] = channel_bytes[i];
    }
    pthread_mutex_unlock(&lock);
    jlongArray result = (*env)->NewLongArray(env, fields);
    (*env)->SetLongArrayRegion(env, result, 0, fields, v);
    return result;
}
