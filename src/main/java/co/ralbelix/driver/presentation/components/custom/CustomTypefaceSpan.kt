/*
 * A TypefaceSpan that puts its own Typeface on the paint both when measuring and when drawing, so
 * layout and drawing use the same face. With a null typeface neither override changes the paint.
 */
package co.ralbelix.driver.presentation.components.custom

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Sets a span's text in the given typeface; with none, the text keeps its own.
 */
class CustomTypefaceSpan(family: String, private val typeface: Typeface?) : TypefaceSpan(family) {

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: TextPaint) {
        typeface?.let { paint.typeface = it }
    }
}
