/*
 * Stand-in for liblocalfile_1_0_0.so of the Eclipse 3.3 fragment org.eclipse.core.filesystem.linux.x86_64
 * (not served by Maven Central): the native methods of
 * org.eclipse.core.internal.filesystem.local.LocalFileNatives that its non-Unicode (Unix) path calls.
 * eclipse/run.sh compiles it into os/linux/x86_64/ of the fragment.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define FN(name) Java_org_eclipse_core_internal_filesystem_local_LocalFileNatives_##name

/* EFS.ATTRIBUTE_* */
enum { READ_ONLY = 2, EXECUTABLE = 4, SYMLINK = 32, LINK_TARGET = 64 };

/* The path bytes as a C string; free() it. */
static char *path(JNIEnv *env, jbyteArray bytes) {
	jsize n = (*env)->GetArrayLength(env, bytes);
	char *s = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) s);
	s[n] = 0;
	return s;
}

static void call(JNIEnv *env, jobject info, const char *name, const char *sig, ...) {
	va_list args;
	va_start(args, sig);
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), name, sig);
	(*env)->CallVoidMethodV(env, info, m, args);
	va_end(args);
}

/* The attributes this library reads and writes. */
JNIEXPORT jint JNICALL FN(nativeAttributes)(JNIEnv *env, jclass c) {
	return READ_ONLY | EXECUTABLE | SYMLINK | LINK_TARGET;
}

/* Paths are platform bytes, not UTF-16. */
JNIEXPORT jboolean JNICALL FN(internalIsUnicode)(JNIEnv *env, jclass c) {
	return JNI_FALSE;
}

/* Fills the FileInfo from stat (a link: from what it points to); false when there is no such file. */
JNIEXPORT jboolean JNICALL FN(internalGetFileInfo)(JNIEnv *env, jclass c, jbyteArray name, jobject info) {
	char *p = path(env, name);
	struct stat st, lst;
	int link = lstat(p, &lst) == 0 && S_ISLNK(lst.st_mode);
	int ok = stat(p, &st) == 0;
	if (link) {
		char target[4096];
		ssize_t n = readlink(p, target, sizeof target - 1);
		call(env, info, "setAttribute", "(IZ)V", SYMLINK, JNI_TRUE);
		if (n >= 0) {
			target[n] = 0;
			call(env, info, "setStringAttribute", "(ILjava/lang/String;)V", LINK_TARGET, (*env)->NewStringUTF(env, target));
		}
	}
	free(p);
	if (!ok) return JNI_FALSE;
	call(env, info, "setExists", "(Z)V", JNI_TRUE);
	call(env, info, "setLastModified", "(J)V", (jlong) st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000);
	call(env, info, "setLength", "(J)V", (jlong) st.st_size);
	call(env, info, "setDirectory", "(Z)V", S_ISDIR(st.st_mode) ? JNI_TRUE : JNI_FALSE);
	call(env, info, "setAttribute", "(IZ)V", READ_ONLY, (st.st_mode & S_IWUSR) ? JNI_FALSE : JNI_TRUE);
	call(env, info, "setAttribute", "(IZ)V", EXECUTABLE, (st.st_mode & S_IXUSR) ? JNI_TRUE : JNI_FALSE);
	return JNI_TRUE;
}

/* chmod from the FileInfo: read-only takes every write bit away, writable gives the owner's back;
   executable gives the owner's execute bit, not executable takes every execute bit away. */
JNIEXPORT jboolean JNICALL FN(internalSetFileInfo)(JNIEnv *env, jclass c, jbyteArray name, jobject info) {
	jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getAttribute", "(I)Z");
	char *p = path(env, name);
	struct stat st;
	int ok = stat(p, &st) == 0;
	if (ok) {
		mode_t mode = st.st_mode & 07777;
		mode = (*env)->CallBooleanMethod(env, info, get, READ_ONLY) ? mode & ~(S_IWUSR | S_IWGRP | S_IWOTH) : mode | S_IWUSR;
		mode = (*env)->CallBooleanMethod(env, info, get, EXECUTABLE) ? mode | S_IXUSR : mode & ~(S_IXUSR | S_IXGRP | S_IXOTH);
		ok = chmod(p, mode) == 0;
	}
	free(p);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* Gives the destination the source's permission bits, and its times when asked. */
JNIEXPORT jboolean JNICALL FN(internalCopyAttributes)(JNIEnv *env, jclass c, jbyteArray source, jbyteArray destination, jboolean copyLastModified) {
	char *from = path(env, source), *to = path(env, destination);
	struct stat st;
	int ok = stat(from, &st) == 0 && chmod(to, st.st_mode & 07777) == 0;
	if (ok && copyLastModified) {
		struct timeval times[2] = { { st.st_atim.tv_sec, st.st_atim.tv_nsec / 1000 }, { st.st_mtim.tv_sec, st.st_mtim.tv_nsec / 1000 } };
		ok = utimes(to, times) == 0;
	}
	free(from);
	free(to);
	return ok ? JNI_TRUE : JNI_FALSE;
}
