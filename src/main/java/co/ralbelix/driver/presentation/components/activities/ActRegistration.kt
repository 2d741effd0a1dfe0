/*
 * Runs driver registration as a web page inside a WebView, with the presenter between the page and
 * the app. The page calls in through Page, whose methods move each call onto the main thread
 * before it reaches the presenter. The presenter answers by having callPage run a named function
 * in the page. The loading view shows until the page reports full progress or fails, and both the
 * system back key and the toolbar's left action go to the presenter rather than finishing the
 * screen.
 */
package co.ralbelix.driver.presentation.components.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.CustomToolbar
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.WebView.TaxibeatWebView
import co.ralbelix.common.presentation.components.navigation.Navigator
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.presenters.RegistrationPresenter
import co.ralbelix.driver.presentation.screens.RegistrationScreen
import co.ralbelix.driver.presentation.utils.bind
import org.json.JSONObject

/**
 * The registration page. The page calls the presenter through [Page], and hears how its uploads go
 * through its own functions named as the screen's status methods.
 */
class ActRegistration : TBActivity(), RegistrationScreen {

    private val webView: TaxibeatWebView by bind(R.id.webview)
    private val toolbar: CustomToolbar by bind(R.id.toolbar)
    private val loading: View by bind(R.id.webviewLoading)

    /**
     * Built on first use in onCreate and passed the common Navigator object.
     */
    private val presenter by lazy { RegistrationPresenter(this, Navigator) }

    /**
     * Built once on first show and then reused, so hidePickImageDialog dismisses the same dialog.
     * Its buttons only notify the presenter and never dismiss it themselves.
     */
    private val pickImageDialog: TaxibeatDialog by lazy {
        TaxibeatDialog.Builder(this)
            .setTitle(getString(R.string.photoPickKey))
            .addButton()
            .setText(R.string.photoCameraKey)
            .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                override fun onClick(dialog: Dialog) = presenter.clickedOpenCamera()
            })
            .buildButton()
            .addButton()
            .setText(R.string.photoGalleryKey)
            .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                override fun onClick(dialog: Dialog) = presenter.clickedOpenLibrary()
            })
            .buildButton()
            .build()
    }

    /**
     * The page's way to the app, as window.Android; a call arrives off the main thread and is
     * handed to the presenter on it.
     */
    inner class Page {
        /**
         * Only methods with this annotation can be reached from the page, and the activity's other
         * methods stay hidden from it.
         */
        @JavascriptInterface
        fun clickedUploadDocument(slot: Int, slotName: String) = runOnUiThread { presenter.clickedUploadDocument(slot, slotName) }

        @JavascriptInterface
        fun clickedUploadDoc(slotName: String, docPart: Int) = runOnUiThread { presenter.clickedUploadDoc(slotName, docPart) }

        @JavascriptInterface
        fun clickedUploadPhoto() = runOnUiThread { presenter.clickedUploadPhoto() }

        @JavascriptInterface
        fun clickedUploadAvatar() = runOnUiThread { presenter.clickedUploadAvatar() }

        @JavascriptInterface
        fun finishedRegistration() = runOnUiThread { presenter.finishedRegistration() }

        @JavascriptInterface
        fun onTokenExpired() = runOnUiThread { presenter.onTokenExpired() }

        @JavascriptInterface
        fun viewRendered(hasHistory: Boolean) = runOnUiThread { presenter.viewRendered(hasHistory) }

        @JavascriptInterface
        fun navigateToExternalDialer(url: String) = runOnUiThread { presenter.navigateToExternalDialer(url) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp_webview)
        // The toolbar's left action acts as the back key, so both go through the presenter.
        toolbar.setLeftActionClickListener(View.OnClickListener { onBackPressed() })
        // Added before the presenter starts and before any page loads, since an interface added to
        // a WebView is only seen by pages loaded after it.
        webView.addJavascriptInterface(Page(), PAGE_INTERFACE)
        webView.setWebListener(object : TaxibeatWebView.Callbacks {
            override fun onProgressChanged(progress: Int) {
                // Loading is hidden only at full progress, and intermediate updates leave it
                // shown.
                if (progress == 100) hideLoading()
            }

            override fun onError(errorCode: Int) {
                hideLoading()
                showNoInternetError()
            }

            // An SSL failure takes the same path as any other load error, with 0 as its code.
            override fun onSSLError() = onError(0)
        })
        presenter.initialize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleResult(requestCode, resultCode, data)
    }

    /**
     * The superclass is not called, so back never finishes the activity by itself, and what
     * happens is up to the presenter.
     */
    override fun onBackPressed() = presenter.backPressed()

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun loadRegistrationURL(url: String) = webView.loadUrl(url)

    override fun goBack() = webView.goBack()

    override fun getWebViewTitle(): String = webView.title ?: ""

    override fun showStatusAvatarUpload(flag: String) = callPage("showStatusAvatarUpload", flag)

    override fun showStatusPhotoUpload(flag: String) = callPage("showStatusPhotoUpload", flag)

    override fun showStatusDocumentUpload(slotName: String, flag: String) = callPage("showStatusDocumentUpload", slotName, flag)

    override fun changeStep(slotName: String) = callPage("changeStep", slotName)

    /**
     * Builds a call such as showStatusDocumentUpload("a","ok") from the function name and its
     * quoted arguments. JSONObject.quote escapes quotes and backslashes, so an argument cannot
     * break the script. The function's return value is ignored.
     */
    private fun callPage(function: String, vararg args: String) =
        webView.evaluateJavascript(args.joinToString(",", "$function(", ")") { JSONObject.quote(it) }, null)

    override fun showPickImageDialog() = pickImageDialog.show()

    override fun hidePickImageDialog() = pickImageDialog.dismiss()

    override fun setToolbarBackIcon() = toolbar.setLeftActionText(getString(R.string.iconBackArrow))

    override fun setToolbarXIcon() = toolbar.setLeftActionText(getString(R.string.iconClose))

    override fun finishScreen() = finish()

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    override fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
    }

    override fun showSimpleError(error: Error) = Dialogs.showErrorDialog(this, error.message)

    override fun showNoInternetError() = Dialogs.simpleNoInternet(this)

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it always ends the screen.
     */
    override fun showNoInternetErrorAndExit() {
        TaxibeatDialog.Builder(this)
            .setTitle(getString(R.string.nointernet_label))
            .setCanCancel(false)
            .addButton()
            .setText(R.string.OK)
            .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
            .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    finishScreen()
                }
            })
            .buildButton()
            .build()
            .show()
    }

    override fun getCurrentPresenter() = presenter

    companion object {
        const val PAGE_INTERFACE = "Android"
    }
}
