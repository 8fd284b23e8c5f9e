package com.syvonix.mop.plugins.maps.map

/**
 * The maps on the pages, by mapId.
 */
enum class MapManager {
    /**
     * The single constant gives one registry for the process.
     */
    INSTANCE;

    private val maps = LinkedHashMap<String, MapInstance>()

    fun getMap(mapId: String): MapInstance? = maps[mapId]

    /** A map under the same mapId is replaced and taken off its page. */
    fun addMap(map: MapInstance) {
        // put hands back the map it displaced.
        maps.put(map.mapId, map)?.destroy()
    }

    fun removeMap(mapId: String) {
        maps.remove(mapId)?.destroy()
    }

    fun destroy() {
        maps.values.forEach { it.destroy() }
        maps.clear()
    }
}
