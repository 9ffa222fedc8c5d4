/*
 * Stand-in for the app's native library "app" (not available here). LoadProperties loads it and
 * asks stringAUFromJNI() for the API's base URL. This one returns the Java system property
 * "backend.url" (set by the build, the tests and the start command), and holds no other text.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_at_evterel_br_utils_LoadProperties_stringAUFromJNI(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "backend.url");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
}
