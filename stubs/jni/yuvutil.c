/*
 * Stand-in for the SDK's native library libfin-yuvutil: YuvUtil's external functions over
 * Debian's libyuv. YuvUtil is a Kotlin object whose external funs are instance methods, so each
 * function takes the object as a jobject. Frames are I420 unless named otherwise; chroma planes
 * are (width + 1) / 2 by (height + 1) / 2.
 */
#include <jni.h>
#include <stdint.h>
#include <libyuv.h>

#define HALF(n) (((n) + 1) / 2)

typedef struct {
  jbyte *in, *out;
  jbyteArray input, output;
} frames;

static void take(JNIEnv *env, frames *f, jbyteArray input, jbyteArray output) {
  f->input = input;
  f->output = output;
  f->in = (*env)->GetByteArrayElements(env, input, NULL);
  f->out = (*env)->GetByteArrayElements(env, output, NULL);
}

static void give(JNIEnv *env, frames *f) {
  (*env)->ReleaseByteArrayElements(env, f->input, f->in, JNI_ABORT);
  (*env)->ReleaseByteArrayElements(env, f->output, f->out, 0);
}

/* The three planes of an I420 frame of width w and height h starting at p. */
#define I420_PLANES(p, w, h) \
  (uint8_t *)(p), (w), (uint8_t *)(p) + (w) * (h), HALF(w), \
  (uint8_t *)(p) + (w) * (h) + HALF(w) * HALF(h), HALF(w)

JNIEXPORT void JNICALL
Java_com_syvonix_lib_applet_media_YuvUtil_yuvNV12ToI420(JNIEnv *env, jobject thiz, jbyteArray input,
                                                       jint width, jint height, jbyteArray output) {
  frames f;
  take(env, &f, input, output);
  const uint8_t *y = (const uint8_t *)f.in;
  NV12ToI420(y, width, y + width * height, HALF(width) * 2, I420_PLANES(f.out, width, height),
             width, height);
  give(env, &f);
}

JNIEXPORT void JNICALL
Java_com_syvonix_lib_applet_media_YuvUtil_yuvI420ToNV21(JNIEnv *env, jobject thiz, jbyteArray input,
                                                       jint width, jint height, jbyteArray output) {
  frames f;
  take(env, &f, input, output);
  uint8_t *y = (uint8_t *)f.out;
  I420ToNV21(I420_PLANES(f.in, width, height), y, width, y + width * height, HALF(width) * 2,
             width, height);
  give(env, &f);
}

JNIEXPORT void JNICALL
Java_com_syvonix_lib_applet_media_YuvUtil_yuvRotateI420(JNIEnv *env, jobject thiz, jbyteArray input,
                                                       jint width, jint height, jbyteArray output,
                                                       jint degree) {
  frames f;
  take(env, &f, input, output);
  /* 90 and 270 turn the frame on its side: the output is height wide */
  int w = (degree == 90 || degree == 270) ? height : width;
  int h = (degree == 90 || degree == 270) ? width : height;
  I420Rotate(I420_PLANES(f.in, width, height), I420_PLANES(f.out, w, h), width, height,
             (enum RotationMode)degree);
  give(env, &f);
}

JNIEXPORT void JNICALL
Java_com_syvonix_lib_applet_media_YuvUtil_yuvMirrorI420LeftRight(JNIEnv *env, jobject thiz,
                                                                jbyteArray input, jint width,
                                                                jint height, jbyteArray output) {
  frames f;
  take(env, &f, input, output);
  I420Mirror(I420_PLANES(f.in, width, height), I420_PLANES(f.out, width, height), width, height);
  give(env, &f);
}

JNIEXPORT void JNICALL
Java_com_syvonix_lib_applet_media_YuvUtil_yuvScaleI420(JNIEnv *env, jobject thiz, jbyteArray input,
                                                      jint width, jint height, jbyteArray output,
                                                      jint dstWidth, jint dstHeight, jint mode) {
  frames f;
  take(env, &f, input, output);
  I420Scale(I420_PLANES(f.in, width, height), width, height,
            I420_PLANES(f.out, dstWidth, dstHeight), dstWidth, dstHeight, (enum FilterMode)mode);
  give(env, &f);
}

JNIEXPORT void JNICALL
Java_com_syvonix_lib_applet_media_YuvUtil_yuvCropI420(JNIEnv *env, jobject thiz, jbyteArray input,
                                                     jint width, jint height, jbyteArray output,
                                                     jint x, jint y, jint cropWidth, jint cropHeight) {
  frames f;
  take(env, &f, input, output);
  ConvertToI420((const uint8_t *)f.in, (size_t)(width * height + 2 * HALF(width) * HALF(height)),
                I420_PLANES(f.out, cropWidth, cropHeight), x, y, width, height, cropWidth,
                cropHeight, kRotate0, FOURCC_I420);
  give(env, &f);
}
