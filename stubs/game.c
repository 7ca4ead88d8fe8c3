/*
 * Stand-in for the game's native library "game" (the Cocos2d-x C++ game is not rebuilt here).
 * It implements the native side of com.lemuellabs.ndk.InterfaceForNDK.callCppFunction and reports
 * each call that the game receives, with its three values, through android.util.Log, tag "game".
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_lemuellabs_ndk_InterfaceForNDK_callCppFunction(
		JNIEnv *env, jclass clazz, jint type, jint odId, jstring receipt) {
	const char *text = receipt ? (*env)->GetStringUTFChars(env, receipt, NULL) : NULL;
	char message[256];
	snprintf(message, sizeof message, "callCppFunction(%d, %d, %s)", (int) type, (int) odId,
			text ? text : "null");
	if (text)
		(*env)->ReleaseStringUTFChars(env, receipt, text);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"),
			(*env)->NewStringUTF(env, message));
}
