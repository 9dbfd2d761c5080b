/*
 * Stand-in for the game engine's native library (libpvz.so), which cannot be had here.
 * It holds the JNI function of every native method in the build: no-ops, and the few values the
 * Java side reads back. It renders and plays nothing.
 */
#include <jni.h>

/* Orientation and orientation-lock values of the engine: distinct within each set. */
enum { ORIENTATION_UNKNOWN, ORIENTATION_NORMAL, ORIENTATION_UPSIDE_DOWN, ORIENTATION_ROTATED_LEFT, ORIENTATION_ROTATED_RIGHT };
enum { LOCK_UNKNOWN, LOCK_LOCKED, LOCK_UNLOCKED };

/* com.ea.blast.MainActivity */
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnCreate(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnBackPressed(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnLowMemory(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnOrientationChanged(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnPause(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnResume(JNIEnv *env, jobject self, jboolean hasWindowFocus) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnWindowFocusChanged(JNIEnv *env, jobject self, jboolean hasWindowFocus) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOnStop(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MainActivity_NativeOsExit(JNIEnv *env, jobject self) {}
JNIEXPORT jint JNICALL Java_com_ea_blast_MainActivity_NativeGetExitCode(JNIEnv *env, jobject self) { return 0; }

/* com.ea.blast.AndroidRenderer */
JNIEXPORT void JNICALL Java_com_ea_blast_AndroidRenderer_NativeOnSurfaceCreated(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_AndroidRenderer_NativeOnDrawFrame(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_ea_blast_AndroidRenderer_NativeOnSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height) {}

/* com.ea.blast.DisplayAndroidDelegate */
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetOrientationNormal(JNIEnv *env, jclass cls) { return ORIENTATION_NORMAL; }
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetOrientationUpsideDown(JNIEnv *env, jclass cls) { return ORIENTATION_UPSIDE_DOWN; }
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetOrientationRotatedLeft(JNIEnv *env, jclass cls) { return ORIENTATION_ROTATED_LEFT; }
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetOrientationRotatedRight(JNIEnv *env, jclass cls) { return ORIENTATION_ROTATED_RIGHT; }
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetOrientationUnknown(JNIEnv *env, jclass cls) { return ORIENTATION_UNKNOWN; }
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetDisplayOrientationLockUnknown(JNIEnv *env, jclass cls) { return LOCK_UNKNOWN; }
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetDisplayOrientationLocked(JNIEnv *env, jclass cls) { return LOCK_LOCKED; }
JNIEXPORT jint JNICALL Java_com_ea_blast_DisplayAndroidDelegate_NativeGetDisplayOrientationUnlocked(JNIEnv *env, jclass cls) { return LOCK_UNLOCKED; }

/* com.ea.blast.PhysicalKeyboardAndroid: the engine consumes no key. */
JNIEXPORT jboolean JNICALL Java_com_ea_blast_PhysicalKeyboardAndroid_NativeOnKeyDown(JNIEnv *env, jobject self, jint keyCode, jint unicodeChar) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_ea_blast_PhysicalKeyboardAndroid_NativeOnKeyUp(JNIEnv *env, jobject self, jint keyCode, jint unicodeChar) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_ea_blast_PhysicalKeyboardAndroid_NativeSetKeyboardPresent(JNIEnv *env, jobject self, jboolean present) {}

/* com.ea.blast.MotionEventAndroid */
JNIEXPORT void JNICALL Java_com_ea_blast_MotionEventAndroid_NativeOnTouch(JNIEnv *env, jobject self, jint action, jint pointerId, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL Java_com_ea_blast_MotionEventAndroid_NativeOnGenericMotion(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y) {}
