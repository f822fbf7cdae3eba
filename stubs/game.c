/*
 * Stand-in for the game's native library (libgame.so), which is not rebuilt here.
 * It implements PartnerHelper's native methods: the partner token is the login's code,
 * read back through PartnerHelper.getToken(); the ids, the name and the deliver address
 * are placeholders; what reaches the game is logged with android.util.Log, tag "game".
 */
#include <jni.h>
#include <stdio.h>

#define PARTNER_HELPER(name) Java_com_obnolia_zhishangtanbing_PartnerHelper_##name

static void logToGame(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT jstring JNICALL PARTNER_HELPER(getPartnerToken)(JNIEnv *env, jobject thiz) {
    jclass helper = (*env)->GetObjectClass(env, thiz);
    jmethodID getToken = (*env)->GetMethodID(env, helper, "getToken", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, thiz, getToken);
}

JNIEXPORT jstring JNICALL PARTNER_HELPER(getPartnerId)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "10001");
}

JNIEXPORT jstring JNICALL PARTNER_HELPER(getGameUserName)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "player");
}

JNIEXPORT jstring JNICALL PARTNER_HELPER(getGameUserId)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "1");
}

JNIEXPORT jstring JNICALL PARTNER_HELPER(getGameDeliverAddress)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "http://localhost/deliver");
}

JNIEXPORT void JNICALL PARTNER_HELPER(sendNotification)(JNIEnv *env, jobject thiz, jstring name) {
    char text[256];
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(text, sizeof text, "sendNotification %s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    logToGame(env, text);
}

JNIEXPORT void JNICALL PARTNER_HELPER(cancelPurchaseWaiting)(JNIEnv *env, jobject thiz, jint result) {
    char text[64];
    snprintf(text, sizeof text, "cancelPurchaseWaiting %d", (int) result);
    logToGame(env, text);
}
