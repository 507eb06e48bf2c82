/*
 * Stand-in for the native game libgame.so (a Cocos2d-x game in the real app): it only answers the
 * Java side's callJni by logging the code and the map through android.util.Log, tag "game".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL
Java_org_cocos2dx_happygame_jorgame_util_VspkInterfaces_callJni(JNIEnv *env, jclass cls, jint code, jobject map)
{
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, stringClass, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring text = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, valueOf, map);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	size_t size = strlen(chars) + 32;
	char *line = malloc(size);
	snprintf(line, size, "callJni %d %s", (int) code, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);

	jclass logClass = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, logClass, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
	free(line);
}
