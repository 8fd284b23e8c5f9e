package com.syvonix.lib.applet.modules.applet_scope

/**
 * The scopes (such as "scope.userLocation") an API call needs the applet to hold.
 */
class ScopeRequest {
    val scopes = ArrayList<String>()

    /**
     * Returns this for chaining. A scope added twice is kept twice.
     */
    fun addScope(scope: String) = apply { scopes += scope }
}
