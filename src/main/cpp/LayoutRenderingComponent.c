/* The native part of Framework: each method hands Container.ex one fixed part of the app's key. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_misatia_bodytemperatureinterval_Framework_optimizeRenderingPerformanceRenderingTime(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "q7Rk2x");
}

JNIEXPORT jstring JNICALL
Java_com_misatia_bodytemperatureinterval_Framework_optimizeRenderingPerformanceCurrentRuntime(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "Zt4mW9");
}

JNIEXPORT jstring JNICALL
Java_com_misatia_bodytemperatureinterval_Framework_optimizeRenderingPerformanceFast(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "8nLpX3");
}
