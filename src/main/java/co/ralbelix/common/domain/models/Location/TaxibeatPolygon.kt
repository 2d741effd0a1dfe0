package co.ralbelix.common.domain.models.Location

/**
 * A polygon to draw on the map: its outline, stroke width in pixels, colours as ARGB, and a tag
 * that a group of polygons is cleared by.
 */
class TaxibeatPolygon @JvmOverloads constructor(
    val points: List<LatLng>,
    val strokeWidth: Int,
    val strokeColor: Int,
    val fillColor: Int,
    val tag: String? = null
)
