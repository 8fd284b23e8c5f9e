/*
 * A zoomable image view that plays GIF data: bytes go to a GifAdapter, and each decoded frame
 * bitmap comes back through a listener and replaces the shown image. setGif loads the data,
 * playGif and pauseGif drive the adapter, and detaching from the window releases it. Touch events
 * are checked for a quick tap (down, no move beyond touch slop, up within 200 ms) and then always
 * passed on to the superclass, so zoom and pan keep working.
 */
package com.syvonix.lib.applet.externallib.subscaleview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.syvonix.lib.applet.externallib.felipecsl.gifimageview.library.GifAdapter
import com.syvonix.lib.applet.externallib.felipecsl.gifimageview.library.GifView

class SubsamplingScaleGifImageView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : SubsamplingScaleImageView(context, attr), GifView {

    private val gifAdapter: GifAdapter by lazy { GifAdapter() }

    /**
     * Lazy so that the ViewConfiguration lookup uses the context only when the first move event
     * needs it.
     */
    private val scaledTouchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    }

    override val gifHeight: Int
        get() = gifAdapter.height()
    override val gifWidth: Int
        get() = gifAdapter.width()

    private var downX: Float = 0f
    private var downY: Float = 0f
    /**
     * Set on each down and cleared once movement passes the slop, so one drag cancels the tap
     * until the next down.
     */
    private var tapPending = false

    init {
        gifAdapter.setListener(object : GifAdapter.FrameListener {
            override fun onFrame(bm: Bitmap) {
                // Every frame replaces the whole image source, so playback speed depends on how
                // fast setImage handles a new bitmap.
                setImage(ImageSource.bitmap(bm))
            }
        })
    }

    private var onTapListener: OnTapListener? = null

    override fun playGif() {
        gifAdapter.play()
    }

    override fun pauseGif() {
        gifAdapter.pause()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The superclass runs its detach first, and then the adapter is released.
        gifAdapter.release()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                tapPending = true
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // The slop is checked per axis, so moving 10 px on x with a slop of 8 cancels the
                // tap even if y never changes.
                if (Math.abs(event.x - downX) > scaledTouchSlop
                    || Math.abs(event.y - downY) > scaledTouchSlop
                ) {
                    tapPending = false
                }
            }
            MotionEvent.ACTION_UP -> {
                // Both times are in milliseconds, so an up 150 ms after an unmoved down fires
                // onTap, and one at 250 ms does not.
                if (event.eventTime - event.downTime < 200 && tapPending) {
                    onTapListener?.onTap()
                }
            }
        }

        // The tap check never consumes the event; the superclass result is what is returned.
        return super.onTouchEvent(event)
    }

    override fun setGif(data: ByteArray) {
        gifAdapter.setData(data)
    }

    fun setOnTapListener(onTapListener: OnTapListener) {
        this.onTapListener = onTapListener
    }

    interface OnTapListener {
        fun onTap()
    }
}
