/*
 * Stand-in for the natives the database server provides to peltanex.tbx.coman (the host cannot be
 * had here). Each native hands its call to stubs.ComanHost; absent pointers are passed as 0.
 * Classes found there are defined into the host's TBXComanClassLoader (ComanHost.loader).
 */
#include <jni.h>

static jclass host;
static jmethodID mPrint, mRequest, mCancel, mClass, mJars;
static jfieldID fLoader;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK)
		return JNI_ERR;
	host = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "stubs/ComanHost"));
	mPrint = (*env)->GetStaticMethodID(env, host, "tbprint", "([BIJJ)V");
	mRequest = (*env)->GetStaticMethodID(env, host, "tbrequest", "(Ljava/lang/Object;[BJJ)V");
	mCancel = (*env)->GetStaticMethodID(env, host, "tbcancel", "(ZJJ)V");
	mClass = (*env)->GetStaticMethodID(env, host, "getclass", "(Ljava/lang/String;JJ)[B");
	mJars = (*env)->GetStaticMethodID(env, host, "getjars", "(Ljava/lang/String;JJ)[B");
	fLoader = (*env)->GetStaticFieldID(env, host, "loader", "Lpeltanex/tbx/coman/TBXComanClassLoader;");
	return JNI_VERSION_1_8;
}

/* TBXComanPrintStream.tbprint: count bytes of buf to the session's message channel */

static void print(JNIEnv *env, jbyteArray buf, jint count, jlong sp, jlong tp)
{
	(*env)->CallStaticVoidMethod(env, host, mPrint, buf, count, sp, tp);
}

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanPrintStream_tbprint___3BI(JNIEnv *env, jobject self, jbyteArray buf, jint count)
{ print(env, buf, count, 0, 0); }

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanPrintStream_tbprint___3BIJ(JNIEnv *env, jobject self, jbyteArray buf, jint count, jlong sp)
{ print(env, buf, count, sp, 0); }

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanPrintStream_tbprint___3BIJJ(JNIEnv *env, jobject self, jbyteArray buf, jint count, jlong sp, jlong tp)
{ print(env, buf, count, sp, tp); }

/* TBXComanClassLoader.getclass/getjars: the stored class file, defined into the loader; NULL if not stored */

static jclass define(JNIEnv *env, jbyteArray bytes)
{
	jclass c;
	jbyte *b;
	if (bytes == NULL)
		return NULL;
	b = (*env)->GetByteArrayElements(env, bytes, NULL);
	c = (*env)->DefineClass(env, NULL, (*env)->GetStaticObjectField(env, host, fLoader), b, (*env)->GetArrayLength(env, bytes));
	(*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
	return c;
}

static jclass find(JNIEnv *env, jmethodID m, jstring name, jlong sp, jlong tp)
{
	return define(env, (*env)->CallStaticObjectMethod(env, host, m, name, sp, tp));
}

JNIEXPORT jclass JNICALL Java_peltanex_tbx_coman_TBXComanClassLoader_getclass__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring name)
{ return find(env, mClass, name, 0, 0); }

JNIEXPORT jclass JNICALL Java_peltanex_tbx_coman_TBXComanClassLoader_getclass__Ljava_lang_String_2J(JNIEnv *env, jclass cls, jstring name, jlong sp)
{ return find(env, mClass, name, sp, 0); }

JNIEXPORT jclass JNICALL Java_peltanex_tbx_coman_TBXComanClassLoader_getclass__Ljava_lang_String_2JJ(JNIEnv *env, jclass cls, jstring name, jlong sp, jlong tp)
{ return find(env, mClass, name, sp, tp); }

JNIEXPORT jclass JNICALL Java_peltanex_tbx_coman_TBXComanClassLoader_getjars__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring name)
{ return find(env, mJars, name, 0, 0); }

JNIEXPORT jclass JNICALL Java_peltanex_tbx_coman_TBXComanClassLoader_getjars__Ljava_lang_String_2J(JNIEnv *env, jclass cls, jstring name, jlong sp)
{ return find(env, mJars, name, sp, 0); }

JNIEXPORT jclass JNICALL Java_peltanex_tbx_coman_TBXComanClassLoader_getjars__Ljava_lang_String_2JJ(JNIEnv *env, jclass cls, jstring name, jlong sp, jlong tp)
{ return find(env, mJars, name, sp, tp); }

/* TBXComanCommThread.tbrequest: runs the conversation on the comm thread until it ends */

static void request(JNIEnv *env, jobject self, jobject buffer, jlong sp, jlong tp)
{
	(*env)->CallStaticVoidMethod(env, host, mRequest, self, buffer, sp, tp);
}

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanCommThread_tbrequest__Ljava_lang_Object_2(JNIEnv *env, jobject self, jobject buffer)
{ request(env, self, buffer, 0, 0); }

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanCommThread_tbrequest__Ljava_lang_Object_2J(JNIEnv *env, jobject self, jobject buffer, jlong sp)
{ request(env, self, buffer, sp, 0); }

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanCommThread_tbrequest__Ljava_lang_Object_2JJ(JNIEnv *env, jobject self, jobject buffer, jlong sp, jlong tp)
{ request(env, self, buffer, sp, tp); }

/* the hand-over: readNative() returns the end of the handed-over request bytes in buffer,
 * writeNative(len) hands buffer[0..len) of reply over and returns when the driver consumed it */

JNIEXPORT jint JNICALL Java_stubs_ComanHost_readNative(JNIEnv *env, jclass cls, jobject thread)
{
	return (*env)->CallIntMethod(env, thread, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thread), "readNative", "()I"));
}

JNIEXPORT void JNICALL Java_stubs_ComanHost_writeNative(JNIEnv *env, jclass cls, jobject thread, jint len)
{
	(*env)->CallVoidMethod(env, thread, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thread), "writeNative", "(I)V"), len);
}

/* TBXComanCommThread.tbcancel: signals only, from any thread */

static void cancel(JNIEnv *env, jboolean ta, jlong sp, jlong tp)
{
	(*env)->CallStaticVoidMethod(env, host, mCancel, ta, sp, tp);
}

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanCommThread_tbcancel__(JNIEnv *env, jclass cls)
{ cancel(env, JNI_FALSE, 0, 0); }

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanCommThread_tbcancel__Z(JNIEnv *env, jclass cls, jboolean ta)
{ cancel(env, ta, 0, 0); }

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanCommThread_tbcancel__ZJ(JNIEnv *env, jclass cls, jboolean ta, jlong sp)
{ cancel(env, ta, sp, 0); }

JNIEXPORT void JNICALL Java_peltanex_tbx_coman_TBXComanCommThread_tbcancel__ZJJ(JNIEnv *env, jclass cls, jboolean ta, jlong sp, jlong tp)
{ cancel(env, ta, sp, tp); }
