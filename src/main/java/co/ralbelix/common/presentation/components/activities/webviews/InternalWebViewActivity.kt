/*
 * Shows one web page, configured entirely from its launching intent. getCallingIntent packs the
 * URL, title, token and back-arrow choice as extras. initPresenter passes all but the token to a
 * WebViewPresenter, and configureHelpers gives the token and external-link handling to the web
 * view. The presenter then drives the loading and error views through the show and hide callbacks
 * here.
 */
package co.ralbelix.common.presentation.components.activities.webviews

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import co.ralbelix.common.R
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.presenters.webviews.WebViewPresenter
import co.ralbelix.common.presentation.utils.ContextUtils

/**
 * The in-app browser: one page, under the caller's title, loaded with the caller's token.
 */
open class InternalWebViewActivity : WebViewActivity<WebViewPresenter>() {

    private val loading: View by ContextUtils.bind(this, R.id.webviewLoading)
    private val errorText: TaxibeatTextView by ContextUtils.bind(this, R.id.webviewErrorText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialize needs the presenter from initPresenter to exist by the time super.onCreate
        // returns.
        presenter.initialize()
    }

    override fun initPresenter() {
        // A missing URL becomes an empty string, a missing title stays null, and the back arrow is
        // shown by default.
        presenter = WebViewPresenter(this, intent.getStringExtra(EXTRA_URL).orEmpty(), intent.getStringExtra(EXTRA_TITLE),
            intent.getBooleanExtra(EXTRA_SHOW_BACK_ARROW, true))
    }

    // Plain pages call no app code.
    override fun configureJavascriptInterface() {}

    override fun configureHelpers() {
        webView.token = intent.getStringExtra(EXTRA_TOKEN)
        webView.setOnExternalLinkListener { presenter.onExternalLink(it) }
    }

    override fun showLoading() {
        // Hides any earlier error so the spinner never shows over an old message; hideLoading
        // leaves the error text as it is.
        errorText.visibility = View.GONE
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
    }

    override fun showNoInternetError() {
        showError(getString(R.string.nointernet_label))
    }

    override fun showSimpleError(error: Error) {
        // Error.message defaults to empty, so an error without a message shows an empty but
        // visible text.
        showError(error.message)
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    companion object {
        const val EXTRA_URL = "webview_url"
        const val EXTRA_TITLE = "webview_title"
        const val EXTRA_TOKEN = "webview_token"
        const val EXTRA_SHOW_BACK_ARROW = "webview_show_back_arrow"

        @JvmStatic
        fun getCallingIntent(context: Context, url: String, title: String?, token: String?, showBackArrow: Boolean): Intent =
            Intent(context, InternalWebViewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_SHOW_BACK_ARROW, showBackArrow)
    }
}
