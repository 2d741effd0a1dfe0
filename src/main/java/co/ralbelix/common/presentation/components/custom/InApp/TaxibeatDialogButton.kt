/*
 * Describes one dialog button: its text, one of three styles and an optional click listener.
 * Buttons are made through a nested Builder chained from TaxibeatDialog.Builder.
 */
package co.ralbelix.common.presentation.components.custom.InApp

import android.app.Dialog
import androidx.annotation.StringRes

/**
 * A button of a [TaxibeatDialog]. A click does not dismiss the dialog by itself.
 */
class TaxibeatDialogButton(val text: CharSequence, val style: ButtonStyle, val listener: OnClickListener?) {

    /**
     * NEGATIVE closes, NEUTRAL dismisses, SUCCESS goes on.
     */
    enum class ButtonStyle { NEGATIVE, NEUTRAL, SUCCESS }

    interface OnClickListener {
        fun onClick(dialog: Dialog)
    }

    class Builder(private val dialogBuilder: TaxibeatDialog.Builder) {
        /**
         * A button left unset has empty text and the NEUTRAL style.
         */
        private var text: CharSequence = ""
        private var style = ButtonStyle.NEUTRAL
        private var listener: OnClickListener? = null

        fun setText(@StringRes text: Int) = apply { this.text = dialogBuilder.context.getString(text) }

        fun setText(text: String) = apply { this.text = text }

        fun setStyle(style: ButtonStyle) = apply { this.style = style }

        fun setOnClickListener(listener: OnClickListener) = apply { this.listener = listener }

        /**
         * Adds the finished button to the dialog builder and returns that builder, so the dialog
         * chain can continue.
         */
        fun buildButton(): TaxibeatDialog.Builder = dialogBuilder.addButton(TaxibeatDialogButton(text, style, listener))
    }
}
