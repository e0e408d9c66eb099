/* native-lib: the API server's addresses for NativeCaller, given at build time (pom.xml's api.* properties). */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_elsalor_pubgwatchfaces_NativeCaller_getAllApps(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, API_APPS);
}

JNIEXPORT jstring JNICALL Java_com_elsalor_pubgwatchfaces_NativeCaller_getImageApi(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, API_IMAGES);
}

JNIEXPORT jstring JNICALL Java_com_elsalor_pubgwatchfaces_NativeCaller_getPrefix(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, API_PREFIX);
}
