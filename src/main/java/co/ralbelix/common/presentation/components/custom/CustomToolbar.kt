/*
 * A compound view that inflates its own layout and exposes setters for the left glyph, its click
 * action, the title and the background.
 */
package co.ralbelix.common.presentation.components.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import co.ralbelix.common.R
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView

/**
 * The screens' top bar: a left action (an icon-font glyph) and a title.
 */
class CustomToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val leftAction: TaxibeatTextView
    private val title: TaxibeatTextView

    init {
        // attachToRoot true makes the inflated views children of this FrameLayout before the
        // lookups below.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_toolbar, this, true)
        leftAction = findViewById(R.id.toolbarLeftActionText)
        title = findViewById(R.id.toolbarTitleText)
        // The View constructor has already applied any XML background, so navy is used only when
        // none was given.
        if (background == null) setBackgroundResource(R.color.navy)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setLeftActionText(iconFont: String) {
        leftAction.text = iconFont
    }

    fun setLeftActionClickListener(listener: View.OnClickListener) {
        leftAction.setOnClickListener(listener)
    }

    fun setToolbarBackgroundColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }
}
