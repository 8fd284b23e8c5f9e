package com.syvonix.lib.applet.sdk.location

/**
 * Coordinate systems a location can be asked in; the lower-case name is the one reported.
 */
enum class CoordType { WGS84, GCJ02, BD09LL }
