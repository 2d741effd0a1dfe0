package co.ralbelix.common.presentation.utils

/**
 * Window insets in pixels.
 */
data class Insets(val left: Int, val top: Int, val right: Int, val bottom: Int)
