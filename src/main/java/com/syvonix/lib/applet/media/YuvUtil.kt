/*
 * Image format helpers for YUV frames: native routines for NV12/I420/NV21 conversion, rotation,
 * mirroring, scaling and cropping, plus a Kotlin NV21-to-RGBA conversion.
 */
package com.syvonix.lib.applet.media

object YuvUtil {
    init {
        // Runs on first use of the object, so the native library is loaded before any external
        // function is called.
        System.loadLibrary("fin-yuvutil");
    }

    external fun yuvNV12ToI420(
        input: ByteArray, width: Int, height: Int, output: ByteArray
    )

    external fun yuvI420ToNV21(
        input: ByteArray, width: Int, height: Int, output: ByteArray
    )

    external fun yuvRotateI420(
        input: ByteArray, width: Int, height: Int, output: ByteArray, degree: Int
    )

    external fun yuvMirrorI420LeftRight(
        input: ByteArray, width: Int, height: Int, output: ByteArray
    )

    external fun yuvScaleI420(
        input: ByteArray, width: Int, height: Int, output: ByteArray, dstWidth: Int, dstHeight: Int,
        mode: Int
    )

    external fun yuvCropI420(
        input: ByteArray, width: Int, height: Int, output: ByteArray, x: Int, y: Int,
        cropWidth: Int, cropHeight: Int
    )

    /**
     * nv21 to rgba
     *
     * @param inputNv21 NV21 data
     * @param outputRGBA RGBA4 out data
     * @param width image width
     * @param height image height
     */
    fun convertNv21ToRgba(inputNv21: ByteArray, outputRGBA: ByteArray, width: Int, height: Int) {
        // NV21 holds a full Y plane plus an interleaved half-size VU plane, so a 4x2 image needs 8
        // + 4 = 12 bytes.
        if (inputNv21.size != width * height / 2 * 3) {
            throw IllegalArgumentException("Invalid inputNv21.size and width, height")
        }
        if (outputRGBA.size != width * height * 4) {
            throw IllegalArgumentException("Invalid outputRGBA.size and width, height")
        }

        for (h in 0 until height) {
            for (w in 0 until width) {
                // The mask reads the signed byte as 0..255.
                val y = inputNv21[h * width + w].toInt() and 0xFF // Y
                // The VU plane starts after height rows; each 2x2 pixel block shares one V,U pair,
                // so for width 4 and height 2, pixel (h=1, w=3) reads V at 10 and U at 11.
                val v = inputNv21[(h / 2 + height) * width + w / 2 * 2].toInt() and 0xFF // V
                val u = inputNv21[(h / 2 + height) * width + w / 2 * 2 + 1].toInt() and 0xFF // U

                // ITU-R BT.601
                outputRGBA[(h * width + w) * 4] =
                    (y + 1.370705 * (v - 128)).toInt().coerceIn(0, 255).toByte() //R
                outputRGBA[(h * width + w) * 4 + 1] =
                    (y - 0.698001 * (u - 128) - 0.703125 * (v - 128)).toInt().coerceIn(0, 255).toByte() // G
                outputRGBA[(h * width + w) * 4 + 2] =
                    (y + 1.732446 * (u - 128)).toInt().coerceIn(0, 255).toByte() // B
                outputRGBA[(h * width + w) * 4 + 3] = 0xFF.toByte() // A
            }
        }
    }


}
