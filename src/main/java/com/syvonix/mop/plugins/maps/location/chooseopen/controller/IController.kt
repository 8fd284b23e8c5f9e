package com.syvonix.mop.plugins.maps.location.chooseopen.controller

import android.os.Bundle
import com.syvonix.mop.plugins.maps.base.MapActivityBase
import com.syvonix.mop.plugins.maps.location.chooseopen.BaseMapFragment

/**
 * What LocationActivity shows in one mode: its layout, which holds mapLayout for the map, and what
 * it does with the map once that has loaded.
 */
interface IController {
    /**
     * The layout resource of the screen.
     */
    fun createView(): Int

    /**
     * Expects the createView layout to be set already, since controllers look up its views here.
     */
    fun init(activity: MapActivityBase, savedInstanceState: Bundle?)

    /**
     * Gets the map only once it has loaded. Until then, controllers keep any point to show later.
     */
    fun attach(mapFragment: BaseMapFragment<*>)

    /**
     * True when the controller took the back press itself.
     */
    fun handleBackPressed() = false

    fun onResume() {}

    fun onDestroy() {}
}
