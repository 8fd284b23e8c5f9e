package com.syvonix.lib.applet.sdk.event.helper

import android.view.ViewGroup
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Carries page events (an event name, its parameters and, for events that place something on the
 * page, the view to place it in) from the host to the handlers that extensions register.
 */
object ExtFinEventHelper {

    interface EventHandler {
        /** Returns true when the handler took the event. */
        fun onEvent(event: String, params: JSONObject, container: ViewGroup?): Boolean
    }

    /**
     * Copy-on-write, so handlers can register or unregister while an event is being sent.
     */
    private val handlers = CopyOnWriteArrayList<EventHandler>()

    fun registerEventHandler(handler: EventHandler) {
        // A handler already present is not added again. Earlier registrations see events first.
        handlers.addIfAbsent(handler)
    }

    fun unregisterEventHandler(handler: EventHandler) {
        handlers.remove(handler)
    }

    /** Hands the event to the registered handlers until one takes it; false when none did. */
    fun sendEvent(event: String, params: JSONObject, container: ViewGroup? = null): Boolean =
        handlers.any { it.onEvent(event, params, container) }
}
