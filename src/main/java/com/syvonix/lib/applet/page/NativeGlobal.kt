/*
 * Object exposed to WebView JavaScript through @JavascriptInterface methods and bound to one
 * FinAppHomeActivity. It logs a test call, looks up canvases by id for that activity, and turns a
 * JS typed-array type name plus numeric values into the matching java.nio buffer.
 */
package com.syvonix.lib.applet.page

import android.webkit.JavascriptInterface
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.components.canvas.CanvasManager
import com.syvonix.lib.applet.page.components.canvas.ICanvas
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.DoubleBuffer
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.LongBuffer
import java.nio.ShortBuffer
import java.util.HashMap

class NativeGlobal private constructor(val activity: FinAppHomeActivity) {

    companion object {

        private const val TAG = "NativeGlobal"

        private val nativeGlobalCache = HashMap<String, NativeGlobal>()
    }

    @JavascriptInterface
    fun helloWorld() {
        FLog.d(TAG, "helloWorld")
    }

    @JavascriptInterface
    fun Canvas(canvasId: String): ICanvas {
        FLog.d(TAG, "Canvas create")
        // The cast throws ClassCastException if the canvas found for the id is not an ICanvas.
        return CanvasManager.obtain(activity).getCanvas(canvasId) as ICanvas
    }

    @JavascriptInterface
    fun createArrayBuffer(
        type: String,
        data: DoubleArray
    ): Buffer {
        // Every element arrives as a Double, and the type name picks the element width; signed and
        // unsigned names share one buffer type.
        return when (type) {
            "Float32Array" -> FloatBuffer.wrap(FloatArray(data.size) {
                // Rounded to the nearest Float, so precision beyond about seven digits is lost.
                data[it].toFloat()
            })
            "Float64Array" -> DoubleBuffer.wrap(data)
            "Int8Array",
            "Uint8Array" -> ByteBuffer.wrap(ByteArray(data.size) {
                // Conversion to Byte goes through Int and keeps the low 8 bits, so 300.0 becomes 44.
                data[it].toInt().toByte()
            })
            "Uint8ClampedArray" -> ByteBuffer.wrap(ByteArray(data.size) {
                // Clamped to 0..255 first, so 300.0 becomes 255.
                data[it].coerceIn(0.0, 255.0).toInt().toByte()
            })
            "Uint16Array",
            "Int16Array" -> ShortBuffer.wrap(ShortArray(data.size) {
                // Converted through Int and kept to the low 16 bits, so 70000.0 becomes 4464.
                data[it].toShort()
            })
            "Int32Array",
            "Uint32Array" -> IntBuffer.wrap(IntArray(data.size) {
                // Conversion goes through Long and keeps the low 32 bits, so Uint32Array values from
                // 2^31 up keep their bits as negative ints.
                data[it].toLong().toInt()
            })
            "BigInt64Array",
            "BigUint64Array" -> LongBuffer.wrap(LongArray(data.size) {
                // Truncated toward zero; values outside the Long range saturate at Long.MIN_VALUE
                // or Long.MAX_VALUE, and NaN becomes 0.
                data[it].toLong()
            })
            else -> throw IllegalArgumentException("Unsupported argument type($type)")
        }
    }

}
