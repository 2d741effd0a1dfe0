/*
 * Base screen that shows a web page under a custom toolbar and hands navigation and load state to
 * a presenter that each subclass supplies. onCreate inflates the layout, wires the toolbar back
 * action, and then calls initPresenter before initViews. The presenter must therefore be assigned
 * there, before the page listener and the subclass hooks are set up. A page reaching 100% progress
 * clears offline mode, any load error sets it, and SSL errors are forwarded. Back presses from the
 * toolbar or the system go to the presenter, while canGoBack, goBack and finishScreen expose the
 * web view's history and closing.
 */
package co.ralbelix.common.presentation.components.activities.webviews

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import co.ralbelix.common.R
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.CenterToast
import co.ralbelix.common.presentation.components.custom.CustomToolbar
import co.ralbelix.common.presentation.components.custom.WebView.TaxibeatWebView
import co.ralbelix.common.presentation.presenters.webviews.WebViewPresenter
import co.ralbelix.common.presentation.screens.webviews.WebViewScreen
import co.ralbelix.common.presentation.utils.ContextUtils

abstract class WebViewActivity<T : WebViewPresenter> : AppCompatActivity(), WebViewScreen {

    /**
     * Assigned only by the subclass's initPresenter; reading it before that throws.
     */
    protected lateinit var presenter : T

    protected val webView : TaxibeatWebView by ContextUtils.bind(this, R.id.webview)
    private val toolbar : CustomToolbar by ContextUtils.bind(this, R.id.toolbar)


    override fun getScreenContext(): WebViewActivity<T> {
        return this
    }

    override fun getServerTitle() : String {
        // Gives an empty string while the page has no title.
        return webView.title ?: ""
    }

    abstract fun initPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp_webview)
        initToolBar()
        // Must come before initViews, whose listener callbacks call the presenter.
        initPresenter()
        initViews()
    }

    private fun initViews() {
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        webView.clearCache(true)
        configureJavascriptInterface()
        configureListener()
        configureHelpers()
    }

    override fun setTitle(title: String) {
        toolbar.setTitle(title)
    }

    abstract fun configureJavascriptInterface()

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    private fun configureListener() {
        webView.setWebListener(object: TaxibeatWebView.Callbacks {
            override fun onProgressChanged(progress: Int) {
                // Only a complete load ends offline mode; partial progress leaves the mode
                // unchanged.
                if(progress == 100) {
                    presenter.setInOfflineMode(false)
                }
            }

            // The error code is ignored, so every kind of error enters offline mode.
            override fun onError(errorCode : Int) {
                presenter.setInOfflineMode(true)
            }

            override fun onSSLError() {
                presenter.onSSLError()
            }
        })
    }

    override fun showNoInternetError() {}

    override fun showSimpleError(error: Error) {}


    private fun initToolBar() {
        toolbar.setLeftActionClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@WebViewActivity.onBackPressed()
            }
        })
    }

    /**
     * Skips the default behaviour, so pressing back never closes the activity here; the presenter
     * decides what happens.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun getAppContext(): Context? {
        return applicationContext
    }

    override fun setToolbarLeftAction(iconFont: String) {
        toolbar.setLeftActionText(iconFont)
    }

    override fun finishScreen() {
        // Reports RESULT_OK to the calling activity before closing.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    override fun goBack() {
        webView.goBack()
    }

    override fun showApplicationNotFoundError() {
        CenterToast.makeText(this, "a", resources.getString(R.string.appNotInstalledErrorKey), 2000).show()
    }

    abstract fun configureHelpers()
}
