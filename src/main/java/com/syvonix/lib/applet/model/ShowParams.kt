package com.syvonix.lib.applet.model

/**
 * Base of the parameters that a show request carries.
 */
open class ShowParams
