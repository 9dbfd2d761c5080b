/*
 * Stand-in for the game engine's native library (libpvz.so), which cannot be had here.
 * It holds the JNI function of every native method in the build: no-ops, and the few values the
 * Java side reads back. It renders and plays nothing.
 */
#include <jni.h>
