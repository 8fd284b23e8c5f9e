package com.syvonix.lib.applet

import android.os.Looper
import com.syvonix.lib.applet.media.YuvUtil
import com.syvonix.lib.applet.utils.runOnce
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The example of the SDK library calls that nothing in the project calls: tools/start.sh com.syvonix.lib.applet.SdkExample */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    @Test
    fun run() {
        for (ms in listOf(0L, 300L, 600L)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            var ran = false
            runOnce(500) { ran = true }
            println("runOnce(500) after ${ms} ms more: ${if (ran) "ran" else "ignored"}")
        }
        val nv12 = ByteArray(12) { (it + 1).toByte() }
        val i420 = ByteArray(12)
        YuvUtil.yuvNV12ToI420(nv12, 4, 2, i420)
        println("NV12 4x2 ${nv12.toList()} -> I420 ${i420.toList()}")
        val nv21 = ByteArray(12)
        YuvUtil.yuvI420ToNV21(i420, 4, 2, nv21)
        println("I420 -> NV21 ${nv21.toList()}")
        val rotated = ByteArray(12)
        YuvUtil.yuvRotateI420(i420, 4, 2, rotated, 90)
        println("I420 rotated 90 (2x4) ${rotated.toList()}")
        val mirrored = ByteArray(12)
        YuvUtil.yuvMirrorI420LeftRight(i420, 4, 2, mirrored)
        println("I420 mirrored ${mirrored.toList()}")
        val scaled = ByteArray(3)
        YuvUtil.yuvScaleI420(i420, 4, 2, scaled, 1, 1, 3)
        println("I420 scaled to 1x1 ${scaled.toList()}")
        val cropped = ByteArray(6)
        YuvUtil.yuvCropI420(i420, 4, 2, cropped, 2, 0, 2, 2)
        println("I420 cropped 2x2 at (2,0) ${cropped.toList()}")
        val rgba = ByteArray(32)
        YuvUtil.convertNv21ToRgba(nv21, rgba, 4, 2)
        println("NV21 -> RGBA first pixel ${rgba.take(4).map { it.toInt() and 0xFF }}")
    }
}
