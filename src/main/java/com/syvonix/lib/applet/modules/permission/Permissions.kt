package com.syvonix.lib.applet.modules.permission

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.syvonix.lib.applet.main.FinAppEnv
import java.util.concurrent.atomic.AtomicInteger

fun askForPermissions(activity: ComponentActivity, vararg permissions: String) = PermissionRequest(activity, permissions)

/**
 * Answers once with onGranted when every permission is held or granted, onDenied with the refused
 * ones, or onDisallowByApplet when permissions are missing and the SDK may not ask
 * (FinAppConfig.isDisableRequestPermissions). The answer of the system dialog comes back through
 * the activity's result registry.
 */
class PermissionRequest internal constructor(private val activity: ComponentActivity, private val permissions: Array<out String>) {
    private var granted: () -> Unit = {}
    private var denied: (List<String>) -> Unit = {}
    private var disallowed: () -> Unit = {}

    fun onGranted(block: () -> Unit) = apply { granted = block }

    fun onDenied(block: (List<String>) -> Unit) = apply { denied = block }

    fun onDisallowByApplet(block: () -> Unit) = apply { disallowed = block }

    fun go() {
        // Only permissions not yet held are requested, or reported as refused.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        when {
            missing.isEmpty() -> granted()
            // Checked only when something is missing, so held permissions still succeed when
            // asking is disabled.
            FinAppEnv.finAppConfig.isDisableRequestPermissions -> disallowed()
            else -> {
                // lateinit so the result callback can unregister its own launcher.
                lateinit var launcher: ActivityResultLauncher<Array<String>>
                // A unique key per request keeps overlapping requests on one activity from
                // replacing each other's callback. Because the registry is used directly, without
                // a lifecycle owner, registering after onStart is allowed.
                launcher = activity.activityResultRegistry.register("askForPermissions#${ids.incrementAndGet()}",
                    ActivityResultContracts.RequestMultiplePermissions()) { result ->
                    launcher.unregister()
                    // A permission missing from the result counts as refused.
                    val refused = missing.filter { result[it] != true }
                    if (refused.isEmpty()) granted() else denied(refused)
                }
                launcher.launch(missing.toTypedArray())
            }
        }
    }

    private companion object {
        val ids = AtomicInteger()
    }
}
