package com.syvonix.mop.plugins.maps

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.sdk.event.helper.ExtFinEventHelper
import com.syvonix.mop.plugins.maps.apis.location.LocationPlugin
import com.syvonix.mop.plugins.maps.apis.map.MapPlugin
import com.syvonix.mop.plugins.maps.location.simulateFix
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Runs the maps plug-in: an applet host in Robolectric, driven by lines (README: "Start").
 */
@RunWith(RobolectricTestRunner::class)
class HostConsole {
    private var screen: Activity? = null
    private var requestCode = 0

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = FrameLayout(activity).also { activity.setContentView(it) }
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = LocationPlugin(Host(activity))
        val map = MapPlugin(Host(activity)).apply { onCreate() }
        val plugins = location.apis().associateWith { location } + map.apis().associateWith { map }
        val callback = object : ICallback {
            override fun onSuccess(result: JSONObject?) = println("  success $result")

            override fun onFail() = onFail(null)

            override fun onFail(result: JSONObject?) = println("  fail ${result ?: ""}")

            override fun startActivityForResult(intent: Intent, requestCode: Int) {
                println("  started for result: ${describe(intent)}")
                this@HostConsole.requestCode = requestCode
                @Suppress("UNCHECKED_CAST")
                screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            }
        }
        println("API {json} | insertMap {json} | tap ID [ITEM] | back; EOF ends")
        for (line in System.`in`.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $line")
            val (name, json) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrNull(1) }
            val shown = screen
            when {
                name == "insertMap" -> println("  inserted: ${ExtFinEventHelper.sendEvent(name, JSONObject(json!!), page)}")
                name == "tap" && shown != null -> tap(shown, json!!.split(" "))
                name == "back" && shown != null -> shown.onBackPressed()
                name in plugins -> plugins.getValue(name).invoke("demo", name, JSONObject(json ?: "{}"), callback)
                else -> println("  unknown")
            }
            settle(activity)
            for (started in generateSequence { shadowOf(activity).nextStartedActivity }) println("  started: ${describe(started)}")
            if (shown != null && shown.isFinishing) {
                screen = null
                location.onActivityResult(requestCode, shadowOf(shown).resultCode, shadowOf(shown).resultIntent, callback)
            }
        }
        location.onDestroy()
        map.onDestroy()
    }

    private fun settle(activity: Activity) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let {
            println("  scope dialog: ${shadowOf(it).message} -> allow")
            it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            looper.idle()
        }
        simulateFix(activity, 27.8150, 114.9120) {
            altitude = 60.0
            accuracy = 5f
        }
        looper.idle()
    }

    private fun tap(screen: Activity, args: List<String>) {
        val view = screen.findViewById<android.view.View>(screen.resources.getIdentifier(args[0], "id", screen.packageName))
        val item = args.getOrNull(1)?.toInt()
        (if (item == null) view else (view as RecyclerView).findViewHolderForAdapterPosition(item)!!.itemView)!!.performClick()
    }

    private fun describe(intent: Intent) =
        "${intent.component?.shortClassName} " + intent.extras?.keySet()?.sorted()?.joinToString(", ") { "$it=${intent.extras!!.get(it)}" }
}
