/*
 * A Dialog whose content comes from its Builder and is laid out in onCreate. Callers chain Builder
 * setters and call addButton to get a TaxibeatDialogButton.Builder. Each button is finished with
 * buildButton, which returns the dialog builder, and build comes last. onCreate reads the
 * builder's fields to fill the image, title, message and one inflated view per button.
 */
package co.ralbelix.common.presentation.components.custom.InApp

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.driver.R

/**
 * The app's message dialog: an optional image, a title, a message and a row of buttons.
 */
class TaxibeatDialog private constructor(private val builder: Builder) : Dialog(builder.context) {

    enum class TaxibeatDialogStyle { NEUTRAL }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_taxibeat)
        setCancelable(builder.canCancel)
        findViewById<ImageView>(R.id.dialogImage).apply {
            // A resource id wins over a drawable when both are set. A drawable also gets a
            // wrap-content width, and with neither the image view is removed from the layout.
            if (builder.image != 0) setImageResource(builder.image)
            else if (builder.imageDrawable != null) setImageDrawable(builder.imageDrawable).also { layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT }
            else visibility = View.GONE
        }
        findViewById<TaxibeatTextView>(R.id.dialogTitle).apply {
            text = builder.title
            gravity = builder.titleGravity
            // A null or empty title or message hides its view, so a dialog with only a message
            // shows no blank title row.
            visibility = if (builder.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TaxibeatTextView>(R.id.dialogMessage).apply {
            text = builder.message
            builder.messageColor?.let { setTextColor(it) }
            visibility = if (builder.message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        val buttons = findViewById<LinearLayout>(R.id.dialogButtons)
        builder.buttons.forEach { button ->
            val view = layoutInflater.inflate(R.layout.dialog_taxibeat_button, buttons, false) as TaxibeatTextView
            view.text = button.text
            // Both tables are indexed by ButtonStyle ordinal. SUCCESS (2) gets button_success with
            // white text, and NEGATIVE (0) gets button_negative with navy text. A new style needs
            // an entry at the same position in each table.
            view.setBackgroundResource(BUTTON_BACKGROUNDS[button.style.ordinal])
            view.setTextColor(context.getColor(BUTTON_TEXT_COLORS[button.style.ordinal]))
            // The listener receives this dialog and must dismiss it itself; a button without a
            // listener does nothing.
            view.setOnClickListener { button.listener?.onClick(this) }
            buttons.addView(view)
        }
        // Set after the content so the dialog spans the full screen width and is only as tall as
        // its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    class Builder(val context: Context) {
        internal var title: String? = null
        internal var message: String? = null
        internal var titleGravity = Gravity.START
        internal var image = 0
        internal var imageDrawable: Drawable? = null
        internal var messageColor: Int? = null
        internal var canCancel = true
        internal var style = TaxibeatDialogStyle.NEUTRAL
        internal val buttons = ArrayList<TaxibeatDialogButton>()

        fun setTitle(title: String) = apply { this.title = title }

        /**
         * The string is resolved at once with the builder's context.
         */
        fun setMessage(@StringRes message: Int) = apply { this.message = context.getString(message) }

        fun setMessage(message: String) = apply { this.message = message }

        fun setStyle(style: TaxibeatDialogStyle) = apply { this.style = style }

        fun setCanCancel(canCancel: Boolean) = apply { this.canCancel = canCancel }

        fun setTitleGravity(gravity: Int) = apply { this.titleGravity = gravity }

        fun setImageResource(@DrawableRes image: Int) = apply { this.image = image }

        fun setImage(image: Drawable) = apply { this.imageDrawable = image }

        fun setMessageColor(@ColorInt color: Int) = apply { this.messageColor = color }

        fun addButton() = TaxibeatDialogButton.Builder(this)

        internal fun addButton(button: TaxibeatDialogButton) = apply { buttons.add(button) }

        fun build() = TaxibeatDialog(this)
    }

    companion object {
        private val BUTTON_BACKGROUNDS = intArrayOf(R.drawable.button_negative, R.drawable.button_neutral, R.drawable.button_success)
        private val BUTTON_TEXT_COLORS = intArrayOf(R.color.navy, R.color.white, R.color.white)
    }
}
