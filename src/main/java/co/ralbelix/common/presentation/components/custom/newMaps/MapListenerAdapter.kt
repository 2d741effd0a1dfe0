/*
 * Empty defaults let a screen override just the map events it handles.
 */
package co.ralbelix.common.presentation.components.custom.newMaps

/**
 * What a screen hears from its TaxibeatMap; override only what it needs.
 */
open class MapListenerAdapter {
    open fun onMapReady() {}

    /**
     * The driver moved the camera with a gesture.
     */
    open fun onMapMovedByUser() {}
}
