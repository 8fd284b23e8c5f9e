/*
 * Builds a horizontal bar from three children: a blank square on the left, the title taking the
 * remaining width by weight, and a square icon button on the right. The button stays hidden until
 * an icon is set.
 */
package com.syvonix.lib.applet.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A title bar: the title in the middle and an optional icon button on the right.
 */
class NavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 17f
    }
    private val rightButton = ImageView(context).apply {
        visibility = View.GONE
        scaleType = ImageView.ScaleType.CENTER
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The 48 is in dp, converted to pixels; at density 2.0, for example, both squares are 96
        // px.
        val size = (48 * resources.displayMetrics.density).toInt()
        // While the button is visible, this blank view balances its width so the title text sits
        // at the bar's true centre.
        addView(View(context), LayoutParams(size, size))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightButton, LayoutParams(size, size))
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setRightButtonIcon(resId: Int) {
        rightButton.setImageResource(resId)
        rightButton.visibility = View.VISIBLE
    }

    fun setOnRightButtonClickListener(listener: View.OnClickListener) {
        rightButton.setOnClickListener(listener)
    }
}
