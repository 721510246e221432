/*
 * Stand-in for the game's native half (libxiyou.so): each JNI entry point writes one line naming
 * the call and its arguments through android.util.Log, tag "xiyou".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *call, const char *args) {
	char *line = malloc(strlen(call) + strlen(args) + 3);
	sprintf(line, "%s(%s)", call, args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "xiyou"), (*env)->NewStringUTF(env, line));
	free(line);
}

static void sayString(JNIEnv *env, const char *call, const char *prefix, jstring arg) {
	const char *text = (*env)->GetStringUTFChars(env, arg, NULL);
	char *args = malloc(strlen(prefix) + strlen(text) + 1);
	sprintf(args, "%s%s", prefix, text);
	say(env, call, args);
	free(args);
	(*env)->ReleaseStringUTFChars(env, arg, text);
}

JNIEXPORT void JNICALL Java_com_melverio_xiyou_Xiyou_nativeOnWindowFocusChanged(JNIEnv *env, jobject self, jboolean hasFocus) {
	say(env, "nativeOnWindowFocusChanged", hasFocus ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_melverio_xiyou_Xiyou_nativeSetUUID(JNIEnv *env, jobject self, jstring uuid) {
	sayString(env, "nativeSetUUID", "", uuid);
}

JNIEXPORT void JNICALL Java_com_melverio_xiyou_Xiyou_nativeHandleShareFBSuccess(JNIEnv *env, jobject self) {
	say(env, "nativeHandleShareFBSuccess", "");
}

JNIEXPORT void JNICALL Java_com_melverio_xiyou_Xiyou_nativeOnVideoEnded(JNIEnv *env, jobject self) {
	say(env, "nativeOnVideoEnded", "");
}

JNIEXPORT void JNICALL Java_sdk_platform_SdkHelper_nativeOnBuyResult(JNIEnv *env, jclass cls, jint code, jstring json) {
	char prefix[16];
	sprintf(prefix, "%d, ", code);
	sayString(env, "nativeOnBuyResult", prefix, json);
}
