/*
 * Receives the padding CustomInsetsListener has just set on its view.
 */
package co.ralbelix.common.presentation.utils

interface OnApplyWindowInsetsListener {
    fun onInsetsApplied(insets: Insets)
}
