/*
 * Shared helper of the map vendors' location and place-search stand-ins (not a vendor's code): the
 * place data shipped in stubs/resources/mapstandin/places.tsv (GCJ-02), searched nearest first by
 * keyword and page, and run as a network service would be, on the main thread later and only online.
 */
package mapstandin

import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

class Place(val name: String, val address: String, val city: String, val latitude: Double, val longitude: Double)

object Places {
    private val all: List<Place> by lazy {
        Places::class.java.getResourceAsStream("places.tsv")!!.bufferedReader().readLines()
            .map { it.split('\t') }
            .map { Place(it[0], it[1], it[2], it[3].toDouble(), it[4].toDouble()) }
    }

    /** Places within [radius] metres of a GCJ-02 point whose name or address holds [keyword] (all for ""), nearest first; [page] counts from 1. */
    fun search(keyword: String, latitude: Double, longitude: Double, radius: Int, page: Int, size: Int): List<Place> {
        val distance = FloatArray(1)
        return all.filter { keyword in it.name || keyword in it.address }
            .map { Location.distanceBetween(latitude, longitude, it.latitude, it.longitude, distance); it to distance[0] }
            .filter { it.second <= radius }
            .sortedBy { it.second }
            .drop((page - 1).coerceAtLeast(0) * size).take(size)
            .map { it.first }
    }

    /** Runs [answer] on the main thread later, with false when there is no network (no context: taken as online). */
    fun later(context: Context?, answer: (online: Boolean) -> Unit) {
        val online = context == null ||
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
        Handler(Looper.getMainLooper()).post { answer(online) }
    }
}
