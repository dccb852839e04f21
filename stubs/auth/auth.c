/* Stand-in for the native library "auth" (jni/JNI.getAuthKey), which can't be had here:
 * it answers the API auth key as the calling application's package name. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_galvanix_ichat_jni_JNI_getAuthKey(JNIEnv *env, jobject self, jobject ctx) {
    jclass c = (*env)->GetObjectClass(env, ctx);
    jmethodID m = (*env)->GetMethodID(env, c, "getPackageName", "()Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, ctx, m);
}
