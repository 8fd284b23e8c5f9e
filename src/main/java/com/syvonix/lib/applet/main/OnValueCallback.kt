/*
 * Generic one-method callback that delivers a single value of type T.
 */
package com.syvonix.lib.applet.main

interface OnValueCallback<T> {
    fun onReceiveValue(value: T)
}
