/*
 * Sets up WebView with one client for navigation and errors and one for progress, both reporting
 * to the listener given to setWebListener. The listener is read at call time, so it may be set
 * after construction. The two clients share the failed flag, so an error seen by one changes what
 * the other reports.
 */
package co.ralbelix.common.presentation.components.custom.WebView

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The app's web view. It runs the pages' scripts, sends the driver's [token] with the pages it is
 * asked to load, hands links other apps handle to [setOnExternalLinkListener], and tells its
 * [Callbacks] how a load goes. A load that failed never reports 100%.
 */
class TaxibeatWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    interface Callbacks {
        fun onProgressChanged(progress: Int)

        fun onError(errorCode: Int)

        fun onSSLError()
    }

    var token: String? = null

    private var listener: Callbacks? = null
    private var externalLinkListener: ((String) -> Unit)? = null
    private var failed = false

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                failed = false
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                // Web links stay in this view. Any other scheme, such as tel: or mailto:, is
                // stopped here and passed on as a string, and is dropped when no external-link
                // listener is set.
                if (scheme == "http" || scheme == "https") return false
                externalLinkListener?.invoke(request.url.toString())
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors for images, scripts or frames inside the page are ignored, so they don't
                // mark the whole load as failed.
                if (request.isForMainFrame) {
                    failed = true
                    listener?.onError(error.errorCode)
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
                failed = true
                listener?.onSSLError()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Steps below 100 always pass; 100 passes only when no error callback fired since
                // the page started.
                if (newProgress < 100 || !failed) listener?.onProgressChanged(newProgress)
            }
        }
    }

    fun setWebListener(listener: Callbacks) {
        this.listener = listener
    }

    fun setOnExternalLinkListener(listener: (String) -> Unit) {
        externalLinkListener = listener
    }

    override fun loadUrl(url: String) {
        // Copied into a local so the mutable property can be smart-cast. Links followed inside the
        // page don't pass through this method, so they carry no header.
        val token = token
        if (token == null) super.loadUrl(url) else super.loadUrl(url, mapOf("Authorization" to "Bearer $token"))
    }
}
