package com.syvonix.lib.applet.main.host

import androidx.fragment.app.FragmentActivity

/**
 * The screen an applet runs in, as the APIs see it.
 */
class Host(val activity: FragmentActivity)
