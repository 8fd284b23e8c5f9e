package com.syvonix.lib.applet

import android.os.Looper
import com.syvonix.lib.applet.media.YuvUtil
import com.syvonix.lib.applet.utils.runOnce
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The SDK library calls that nothing in the project calls yet. */
@RunWith(RobolectricTestRunner::class)
class SdkLibraryTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun runOnceIgnoresCallsUntilItsDelayHasPassed() {
        var runs = 0
        runOnce(1000) { runs++ }
        runOnce(1000) { runs += 10 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        runOnce(1000) { runs += 10 }
        assertEquals(1, runs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        runOnce(1000) { runs++ }
        assertEquals(2, runs)
    }

    /** A 4x2 frame: Y 1..8; NV12's interleaved chroma U 20, 21 and V 30, 31. */
    @Test
    fun convertsBetweenPlaneLayouts() {
        val nv12 = bytes(1, 2, 3, 4, 5, 6, 7, 8, 20, 30, 21, 31)
        val i420 = ByteArray(12)
        YuvUtil.yuvNV12ToI420(nv12, 4, 2, i420)
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 20, 21, 30, 31), i420)
        val nv21 = ByteArray(12)
        YuvUtil.yuvI420ToNV21(i420, 4, 2, nv21)
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8, 30, 20, 31, 21), nv21)
    }

    @Test
    fun rotatesMirrorsScalesAndCrops() {
        val i420 = bytes(1, 2, 3, 4, 5, 6, 7, 8, 20, 21, 30, 31)
        val rotated = ByteArray(12)
        YuvUtil.yuvRotateI420(i420, 4, 2, rotated, 90)
        assertArrayEquals(bytes(5, 1, 6, 2, 7, 3, 8, 4, 20, 21, 30, 31), rotated)
        val mirrored = ByteArray(12)
        YuvUtil.yuvMirrorI420LeftRight(i420, 4, 2, mirrored)
        assertArrayEquals(bytes(4, 3, 2, 1, 8, 7, 6, 5, 21, 20, 31, 30), mirrored)
        val scaled = ByteArray(3)
        YuvUtil.yuvScaleI420(bytes(10, 10, 30, 30, 10, 10, 30, 30, 50, 60, 70, 80), 4, 2, scaled, 1, 1, 3)
        assertArrayEquals(bytes(20, 55, 75), scaled)
        val cropped = ByteArray(6)
        YuvUtil.yuvCropI420(i420, 4, 2, cropped, 2, 0, 2, 2)
        assertArrayEquals(bytes(3, 4, 7, 8, 21, 31), cropped)
    }

    @Test
    fun convertsNv21ToRgbaAndChecksSizes() {
        val rgba = ByteArray(4 * 2 * 4)
        YuvUtil.convertNv21ToRgba(bytes(128, 128, 128, 128, 128, 128, 128, 128, 200, 128, 128, 128), rgba, 4, 2)
        assertArrayEquals(bytes(226, 77, 128, 255), rgba.copyOfRange(0, 4))
        assertArrayEquals(bytes(128, 128, 128, 255), rgba.copyOfRange(8, 12))
        YuvUtil.convertNv21ToRgba(bytes(0, 0, 0, 0, 255, 255, 255, 255, 0, 0, 255, 255), rgba, 4, 2)
        assertArrayEquals("clamped, not wrapped", bytes(0, 179, 0, 255, 0, 179, 0, 255), rgba.copyOfRange(0, 8))
        assertArrayEquals(bytes(255, 77, 255, 255), rgba.copyOfRange(24, 28))
        for (sizes in listOf(ByteArray(11) to rgba, ByteArray(12) to ByteArray(31))) {
            try {
                YuvUtil.convertNv21ToRgba(sizes.first, sizes.second, 4, 2)
                throw AssertionError("accepted ${sizes.first.size} and ${sizes.second.size}")
            } catch (expected: IllegalArgumentException) {
            }
        }
    }
}
