/*
 * Stand-in for libpeltanex, the database server's in-process kernel behind jdbc:peltanex:file: URLs
 * (it cannot be had here). The four natives of peltanex.tbx.java.TBXJavaConnection hand each call
 * to stubs.StandInKernel, which serves it with the stand-in server's session.
 */
#include <jni.h>

static jclass kernel;
static jmethodID mOpen, mSend, mRecv, mClose;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK)
		return JNI_ERR;
	jclass c = (*env)->FindClass(env, "stubs/StandInKernel");
	if (c == NULL)
		return JNI_ERR;
	kernel = (*env)->NewGlobalRef(env, c);
	mOpen = (*env)->GetStaticMethodID(env, kernel, "open", "()J");
	mSend = (*env)->GetStaticMethodID(env, kernel, "send", "(JI[B)Z");
	mRecv = (*env)->GetStaticMethodID(env, kernel, "recv", "(JI[B)I");
	mClose = (*env)->GetStaticMethodID(env, kernel, "close", "(J)V");
	return JNI_VERSION_1_8;
}

/* a new kernel session: its handle, 0 on failure */
JNIEXPORT jlong JNICALL Java_peltanex_tbx_java_TBXJavaConnection_TbMonoTbKernelOpen(JNIEnv *env, jobject self)
{ return (*env)->CallStaticLongMethod(env, kernel, mOpen); }

/* one whole request of count bytes; false on success */
JNIEXPORT jboolean JNICALL Java_peltanex_tbx_java_TBXJavaConnection_TbMonoTbKernelSend(JNIEnv *env, jobject self, jlong k, jint count, jbyteArray buf)
{ return (*env)->CallStaticBooleanMethod(env, kernel, mSend, k, count, buf); }

/* blocks until reply bytes come, at most count into buf; their number, <= 0 at the end */
JNIEXPORT jint JNICALL Java_peltanex_tbx_java_TBXJavaConnection_TbMonoTbKernelRecv(JNIEnv *env, jobject self, jlong k, jint count, jbyteArray buf)
{ return (*env)->CallStaticIntMethod(env, kernel, mRecv, k, count, buf); }

JNIEXPORT void JNICALL Java_peltanex_tbx_java_TBXJavaConnection_TbMonoTbKernelClose(JNIEnv *env, jobject self, jlong k)
{ (*env)->CallStaticVoidMethod(env, kernel, mClose, k); }
