/*
 * Extends the AppCompat edit text so that, when the input method fires the search action, the
 * current text is handed to a single registered listener; all other editor actions get only the
 * default handling.
 */
package com.syvonix.mop.plugins.maps.widget

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText

/**
 * 输入法触发IME_ACTION_SEARCH时，将当前输入文本回调给搜索监听
 */
class SearchEditText : AppCompatEditText {

    /**
     * Null until setOnSearchListener is called, and each later call replaces the earlier listener.
     */
    private var searchListener: ((String) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onEditorAction(actionCode: Int) {
        super.onEditorAction(actionCode)
        when (actionCode) {
            // An empty field still triggers the listener, with an empty string.
            EditorInfo.IME_ACTION_SEARCH -> searchListener?.invoke(text.toString())
        }
    }

    fun setOnSearchListener(listener: (String) -> Unit) {
        searchListener = listener
    }

    companion object
}
