package com.syvonix.lib.applet.tbs

/**
 * Represents an HTTP authentication request; the response should be
 * either proceed() or cancel().
 */
interface HttpAuthHandler {
    /**
     * Cancel the authentication request.
     */
    fun cancel()

    /**
     * Proceed with the authentication with the given credentials.
     */
    fun proceed(username: String, password: String)

    /**
     * Gets whether the stored credentials will be used automatically.
     */
    fun useHttpAuthUsernamePassword(): Boolean
}
