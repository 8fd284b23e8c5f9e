/*
 * Hides the soft keyboard from whichever view has focus in an activity, or focuses an EditText and
 * asks for the keyboard on it, both through the InputMethodManager system service.
 */
package com.syvonix.mop.plugins.maps.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    fun hideKeyboard(activity: Activity) {
        // Without a focused view there is no window token to hide from, so nothing happens.
        val view = activity.currentFocus ?: return
        inputMethods(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        inputMethods(editText.context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun inputMethods(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
