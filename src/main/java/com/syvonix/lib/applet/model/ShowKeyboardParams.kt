package com.syvonix.lib.applet.model

/**
 * Keyboard options: password masks input, type is kept as a string.
 */
data class ShowKeyboardParams(
    val password: Boolean,
    val type: String):ShowParams()
