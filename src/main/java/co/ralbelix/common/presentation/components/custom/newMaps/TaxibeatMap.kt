/*
 * Holds the GoogleMap that getMapAsync delivers and the Marker and Polygon handles it returns, so
 * later calls can move, hide or remove exactly what was drawn. onReady is the one point where
 * stored settings reach the map and listeners are told. Every other call goes through the nullable
 * map.
 */
package co.ralbelix.common.presentation.components.custom.newMaps

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.common.domain.models.Location.TaxibeatPolygon
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.LatLng as MapsLatLng

/**
 * The app's map over the layout's SupportMapFragment: the driver's marker, polygons, text labels,
 * camera and padding. Drawing asked for before the map is ready is dropped, except the padding and
 * the buildings setting, which apply once it is.
 */
class TaxibeatMap private constructor() {

    /**
     * When false, clearPolygons leaves the drawn polygons in place.
     */
    var shouldClearPolygons = true

    var shouldShowBuildings = true
        set(value) {
            field = value
            map?.isBuildingsEnabled = value
        }

    private var map: GoogleMap? = null
    private val listeners = ArrayList<MapListenerAdapter>()
    /**
     * Each drawn polygon is kept with its model, whose tag and points clearPolygons and
     * animatePolygonFitMarkers read.
     */
    private val polygons = ArrayList<Pair<TaxibeatPolygon, Polygon>>()
    private val labels = ArrayList<Marker>()
    private var driver: Marker? = null
    /**
     * Left, top, right, bottom in pixels, kept so onReady can apply padding set before the map
     * existed.
     */
    private var padding = intArrayOf(0, 0, 0, 0)

    private fun onReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.isBuildingsEnabled = shouldShowBuildings
        googleMap.setPadding(padding[0], padding[1], padding[2], padding[3])
        // Only user gestures are reported; camera moves started by this class's own calls are not.
        googleMap.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) listeners.forEach { it.onMapMovedByUser() }
        }
        // Listeners added after this point never hear onMapReady, so screens must add theirs
        // first.
        listeners.forEach { it.onMapReady() }
    }

    fun addListener(listener: MapListenerAdapter) {
        listeners.add(listener)
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
        map?.setPadding(left, top, right, bottom)
    }

    /**
     * Returns a copy, so callers can't change the stored padding without going through setPadding.
     */
    fun getPadding(): IntArray = padding.copyOf()

    fun addPolygon(polygon: TaxibeatPolygon) {
        // When the map isn't ready, the polygon is neither drawn nor recorded, so later clears and
        // fits don't see it.
        map?.addPolygon(PolygonOptions().addAll(polygon.points.map { it.toMaps() })
            .strokeWidth(polygon.strokeWidth.toFloat()).strokeColor(polygon.strokeColor).fillColor(polygon.fillColor))
            ?.let { polygons.add(polygon to it) }
    }

    /**
     * Removes the polygons tagged [tag].
     */
    fun clearPolygons(tag: String?) {
        if (!shouldClearPolygons) return
        // filter builds a separate list, so removing from polygons inside forEach is allowed. A
        // null tag removes exactly the polygons whose tag is null.
        polygons.filter { it.first.tag == tag }.forEach {
            it.second.remove()
            polygons.remove(it)
        }
    }

    /**
     * Fits the camera to every polygon drawn, [padding] pixels inside the map's edges.
     */
    fun animatePolygonFitMarkers(padding: Int) {
        val points = polygons.flatMap { it.first.points }
        // LatLngBounds.Builder.build throws when no point was included, so with nothing drawn the
        // camera stays put.
        if (points.isEmpty()) return
        val bounds = LatLngBounds.builder().apply { points.forEach { include(it.toMaps()) } }.build()
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
    }

    fun moveCamera(position: LatLng, zoom: Float, animate: Boolean) {
        val update: CameraUpdate = CameraUpdateFactory.newLatLngZoom(position.toMaps(), zoom)
        if (animate) map?.animateCamera(update) else map?.moveCamera(update)
    }

    fun showDriver(position: LatLng, bearing: Float, title: String?) {
        // Removing first keeps at most one driver marker. A flat marker lies on the map, so its
        // rotation is measured against the map rather than the screen.
        removeDriver()
        driver = map?.addMarker(MarkerOptions().position(position.toMaps()).rotation(bearing).flat(true).title(title))
    }

    fun moveDriver(position: LatLng, bearing: Float) {
        // Does nothing when showDriver placed no marker, including when the map wasn't ready at
        // that time.
        driver?.apply {
            this.position = position.toMaps()
            rotation = bearing
        }
    }

    fun removeDriver() {
        driver?.remove()
        driver = null
    }

    /**
     * Replaces the text labels with [texts], each at its position.
     */
    fun setLabels(texts: List<Pair<LatLng, String>>) {
        labels.forEach { it.remove() }
        labels.clear()
        // Markers the map couldn't add are skipped, so labels may hold fewer entries than texts.
        texts.forEach { (position, text) -> map?.addMarker(MarkerOptions().position(position.toMaps()).title(text))?.let { labels.add(it) } }
    }

    fun setLabelsVisible(visible: Boolean) = labels.forEach { it.isVisible = visible }

    private fun LatLng.toMaps() = MapsLatLng(latitude, longitude)

    companion object {
        /**
         * The map of [activity]'s SupportMapFragment [fragmentId]; listeners hear onMapReady once it
         * is drawn.
         */
        @JvmStatic
        fun init(activity: FragmentActivity, @IdRes fragmentId: Int) = TaxibeatMap().also { map ->
            (activity.supportFragmentManager.findFragmentById(fragmentId) as SupportMapFragment).getMapAsync { map.onReady(it) }
        }
    }
}
