/*
 * libterm: the native part of com.fensadex.terminal.Proc.
 * Starts a program on a new pseudo-terminal and drives that terminal.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/ioctl.h>
#include <sys/wait.h>

extern char **environ;

static void throwRuntime(JNIEnv *env, const char *msg) {
	jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

/* The int inside a java.io.FileDescriptor: "descriptor" on Android, "fd" on the desktop JVM. */
static jfieldID fdField(JNIEnv *env) {
	jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
	jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		f = (*env)->GetFieldID(env, c, "fd", "I");
	}
	return f;
}

static int getFd(JNIEnv *env, jobject fd) {
	jfieldID f = fdField(env);
	return f == NULL ? -1 : (*env)->GetIntField(env, fd, f);
}

/* Copies a String[] into a NULL-ended char* array; a null array gives just the NULL. */
static char **toStrings(JNIEnv *env, jobjectArray a, int extra) {
	int n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	char **s = calloc(n + extra + 1, sizeof(char *));
	for (int i = 0; i < n; i++) {
		jstring js = (*env)->GetObjectArrayElement(env, a, i);
		const char *c = (*env)->GetStringUTFChars(env, js, NULL);
		s[i] = strdup(c);
		(*env)->ReleaseStringUTFChars(env, js, c);
		(*env)->DeleteLocalRef(env, js);
	}
	return s;
}

static void freeStrings(char **s, int count) {
	for (int i = 0; i < count; i++)
		free(s[i]);
	free(s);
}

static int count(char **s) {
	int n = 0;
	while (s[n] != NULL)
		n++;
	return n;
}

/*
 * args is the whole argument vector (argv[0] included; null means just cmd).
 * envVars ("NAME=value") are set on top of this process's environment.
 */
JNIEXPORT jobject JNICALL Java_com_fensadex_terminal_Proc_createSubprocess(JNIEnv *env, jclass clazz,
		jstring cmd, jobjectArray args, jobjectArray envVars, jintArray processId) {
	int ptm = posix_openpt(O_RDWR | O_NOCTTY);
	if (ptm < 0 || grantpt(ptm) || unlockpt(ptm)) {
		if (ptm >= 0)
			close(ptm);
		throwRuntime(env, "Cannot open a pseudo-terminal");
		return NULL;
	}
	fcntl(ptm, F_SETFD, FD_CLOEXEC);
	char pts[64];
	if (ptsname_r(ptm, pts, sizeof(pts))) {
		close(ptm);
		throwRuntime(env, "Cannot name the pseudo-terminal");
		return NULL;
	}

	/* Everything the child needs is built here, since only async-signal-safe calls belong after fork. */
	const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
	char *path = strdup(c);
	(*env)->ReleaseStringUTFChars(env, cmd, c);
	char **argv = toStrings(env, args, 1);
	if (argv[0] == NULL)
		argv[0] = strdup(path);
	char **envp = toStrings(env, envVars, count(environ));
	int nEnv = count(envp), m = nEnv;
	for (char **e = environ; *e != NULL; e++) {
		size_t len = strcspn(*e, "=");
		int overridden = 0;
		for (int i = 0; i < nEnv && !overridden; i++)
			overridden = strncmp(envp[i], *e, len) == 0 && envp[i][len] == '=';
		if (!overridden)
			envp[m++] = *e;
	}

	pid_t pid = fork();
	if (pid == 0) {
		sigset_t none;
		sigemptyset(&none);
		sigprocmask(SIG_SETMASK, &none, NULL);
		setsid();
		int pt = open(pts, O_RDWR);
		if (pt < 0)
			_exit(126);
		dup2(pt, 0);
		dup2(pt, 1);
		dup2(pt, 2);
		if (pt > 2)
			close(pt);
		execve(path, argv, envp);
		_exit(127);
	}
	free(path);
	freeStrings(argv, count(argv));
	freeStrings(envp, nEnv);
	if (pid < 0) {
		close(ptm);
		throwRuntime(env, "Cannot fork");
		return NULL;
	}
	if (processId != NULL) {
		jint p = pid;
		(*env)->SetIntArrayRegion(env, processId, 0, 1, &p);
	}

	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject fd = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	(*env)->SetIntField(env, fd, fdField(env), ptm);
	return fd;
}

JNIEXPORT void JNICALL Java_com_fensadex_terminal_Proc_setPtyUTF8Mode(JNIEnv *env, jclass clazz,
		jobject fd, jboolean utf8Mode) {
	int f = getFd(env, fd);
	struct termios tios;
	if (tcgetattr(f, &tios) != 0)
		return;
	if (utf8Mode)
		tios.c_iflag |= IUTF8;
	else
		tios.c_iflag &= ~IUTF8;
	tcsetattr(f, TCSANOW, &tios);
}

JNIEXPORT void JNICALL Java_com_fensadex_terminal_Proc_setPtyWindowSize(JNIEnv *env, jclass clazz,
		jobject fd, jint row, jint col, jint xpixel, jint ypixel) {
	struct winsize sz = { row, col, xpixel, ypixel };
	ioctl(getFd(env, fd), TIOCSWINSZ, &sz);
}

JNIEXPORT void JNICALL Java_com_fensadex_terminal_Proc_hangupProcessGroup(JNIEnv *env, jclass clazz, jint processId) {
	kill(-processId, SIGHUP);
}

/* The exit status; 128 + the signal's number when a signal ended the child (as shells say); -1 on error. */
JNIEXPORT jint JNICALL Java_com_fensadex_terminal_Proc_waitFor(JNIEnv *env, jclass clazz, jint processId) {
	int status;
	while (waitpid(processId, &status, 0) < 0)
		if (errno != EINTR)
			return -1;
	if (WIFEXITED(status))
		return WEXITSTATUS(status);
	return WIFSIGNALED(status) ? 128 + WTERMSIG(status) : -1;
}

JNIEXPORT void JNICALL Java_com_fensadex_terminal_Proc_close(JNIEnv *env, jclass clazz, jobject fd) {
	jfieldID f = fdField(env);
	int d = (*env)->GetIntField(env, fd, f);
	if (d >= 0) {
		close(d);
		(*env)->SetIntField(env, fd, f, -1);
	}
}
