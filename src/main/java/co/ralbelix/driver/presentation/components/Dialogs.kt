/*
 * Shared dialog helpers that Java can call as static methods. The error and no-internet dialogs
 * are one-button OK dialogs. The waiting dialog is a single spinner that cannot be cancelled, kept
 * in this object's field, so only one exists at a time and closeWaitingDialog removes it from any
 * screen.
 */
package co.ralbelix.driver.presentation.components

import android.app.Dialog
import android.content.Context
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.driver.R

object Dialogs {

    /**
     * The progress dialog that a long request shows, if one is up.
     */
    private var waitingDialog: Dialog? = null

    @JvmStatic
    fun showErrorDialog(context: Context, message: String?) = showOkDialog(context, message ?: context.getString(R.string.somethingWentWrongKey))

    @JvmStatic
    fun simpleNoInternet(context: Context) = showOkDialog(context, context.getString(R.string.nointernet_label))

    @JvmStatic
    fun showWaitingDialog(context: Context) {
        // Closes any earlier spinner first, so two calls leave only one dialog.
        closeWaitingDialog()
        waitingDialog = Dialog(context).apply {
            setContentView(RotateLoading(context).apply { start() })
            // Back presses and outside taps cannot close it; only closeWaitingDialog or the next
            // showWaitingDialog does.
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun closeWaitingDialog() {
        // Dismisses only while showing; the field is cleared either way, so a second call does
        // nothing.
        waitingDialog?.takeIf { it.isShowing }?.dismiss()
        waitingDialog = null
    }

    /**
     * The message goes in as the dialog's title; the OK button just dismisses it.
     */
    private fun showOkDialog(context: Context, title: String) {
        TaxibeatDialog.Builder(context)
            .setTitle(title)
            .addButton()
            .setText(R.string.OK)
            .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
            .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                override fun onClick(dialog: Dialog) = dialog.dismiss()
            })
            .buildButton()
            .build()
            .show()
    }
}
