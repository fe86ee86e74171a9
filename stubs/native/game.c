/*
 * Stand-in for the game's native library libgame.so: scpay's native methods, plainly.
 * scGetResourcesPath gives the game's folder on external storage, ending in '/';
 * scOfflinePrompt gives 0; EnterGame and sendPayLogToGameServer write what they received to the
 * Android log (tag "game"), so that a run sees what reached the game. No game logic.
 */
#include <jni.h>
#include <stdio.h>

static void log_game(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT jstring JNICALL Java_com_jaltalin_kdsg_scpay_scGetResourcesPath(JNIEnv *env, jclass cls)
{
	jclass environment = (*env)->FindClass(env, "android/os/Environment");
	jmethodID storage = (*env)->GetStaticMethodID(env, environment, "getExternalStorageDirectory", "()Ljava/io/File;");
	jobject dir = (*env)->CallStaticObjectMethod(env, environment, storage);
	jclass file = (*env)->FindClass(env, "java/io/File");
	jmethodID absolute = (*env)->GetMethodID(env, file, "getAbsolutePath", "()Ljava/lang/String;");
	jstring path = (*env)->CallObjectMethod(env, dir, absolute);
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	char buf[4096];
	snprintf(buf, sizeof buf, "%s/kdsg/", chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_jaltalin_kdsg_scpay_scOfflinePrompt(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_jaltalin_kdsg_scpay_EnterGame(JNIEnv *env, jclass cls, jstring uid, jstring username, jint type)
{
	const char *u = (*env)->GetStringUTFChars(env, uid, NULL);
	const char *n = (*env)->GetStringUTFChars(env, username, NULL);
	char buf[4096];
	snprintf(buf, sizeof buf, "EnterGame uid=%s username=%s type=%d", u, n, (int) type);
	(*env)->ReleaseStringUTFChars(env, uid, u);
	(*env)->ReleaseStringUTFChars(env, username, n);
	log_game(env, buf);
}

JNIEXPORT void JNICALL Java_com_jaltalin_kdsg_scpay_sendPayLogToGameServer(JNIEnv *env, jclass cls, jstring productName, jint price, jstring orderId)
{
	const char *p = (*env)->GetStringUTFChars(env, productName, NULL);
	const char *o = (*env)->GetStringUTFChars(env, orderId, NULL);
	char buf[4096];
	snprintf(buf, sizeof buf, "sendPayLogToGameServer product=%s price=%d order=%s", p, (int) price, o);
	(*env)->ReleaseStringUTFChars(env, productName, p);
	(*env)->ReleaseStringUTFChars(env, orderId, o);
	log_game(env, buf);
}
