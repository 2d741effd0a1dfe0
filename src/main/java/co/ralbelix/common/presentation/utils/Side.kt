/*
 * Chooses which sides CustomInsetsListener pads, combined in an EnumSet.
 */
package co.ralbelix.common.presentation.utils

enum class Side { LEFT, TOP, RIGHT, BOTTOM }
