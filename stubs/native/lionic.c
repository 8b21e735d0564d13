/*
 * Stand-in of the native tunnel library "lionic" of LCVpnService (the real one can't be had, and
 * no tun device exists off Android). It only lets the service load it and run its loop: a context
 * with a stop flag, jni_run waits until jni_stop, no packet is ever read and no callback is made.
 * Built with the machine's C compiler by the pom into target/native/liblionic.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <unistd.h>

#define FN(name) Java_com_ralsavo_sd3prj_security_service_LCVpnService_jni_1##name

struct context { volatile int stopped; };

JNIEXPORT jlong JNICALL FN(init)(JNIEnv *env, jobject self, jint sdk) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct context));
}

JNIEXPORT void JNICALL FN(start)(JNIEnv *env, jobject self, jlong ctx, jint loglevel) {
    ((struct context *) (intptr_t) ctx)->stopped = 0;
}

/* no packets: waits for jni_stop */
JNIEXPORT void JNICALL FN(run)(JNIEnv *env, jobject self, jlong ctx, jint tun, jboolean fwd53, jint rcode) {
    while (!((struct context *) (intptr_t) ctx)->stopped) usleep(10000);
}

JNIEXPORT void JNICALL FN(stop)(JNIEnv *env, jobject self, jlong ctx) {
    ((struct context *) (intptr_t) ctx)->stopped = 1;
}

JNIEXPORT void JNICALL FN(clear)(JNIEnv *env, jobject self, jlong ctx) {
}

JNIEXPORT jint JNICALL FN(get_1mtu)(JNIEnv *env, jobject self) {
    return 1500;
}

JNIEXPORT void JNICALL FN(done)(JNIEnv *env, jobject self, jlong ctx) {
    free((void *) (intptr_t) ctx);
}

JNIEXPORT void JNICALL FN(socks5)(JNIEnv *env, jobject self, jstring addr, jint port, jstring user, jstring pwd) {
}

/* no system properties off Android */
JNIEXPORT jstring JNICALL FN(getprop)(JNIEnv *env, jobject self, jstring name) {
    return NULL;
}
