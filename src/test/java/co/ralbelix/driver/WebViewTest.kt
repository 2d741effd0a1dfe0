/*
 * Robolectric tests for the in-app web screen. Most tests open it through Navigator from a plain
 * host activity, then build the started intent into an InternalWebViewActivity, as the system
 * would. Each test then drives the screen through the shadows of its TaxibeatWebView: it feeds
 * load progress to the chrome client and errors, certificate failures or links to the web client.
 * The tests check the loaded URL and Authorization header, the toolbar title and left icon, the
 * loading and error views, back handling and the result code. For BankAccountWebViewActivity they
 * check that back runs the page's own history script.
 */
package co.ralbelix.driver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.TextView
import co.ralbelix.common.presentation.components.activities.webviews.InternalWebViewActivity
import co.ralbelix.common.presentation.components.custom.WebView.TaxibeatWebView
import co.ralbelix.common.presentation.components.navigation.Navigator
import co.ralbelix.driver.presentation.components.activities.BankAccountWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh host and
     * no started intents carry over between tests.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Never fetched: Robolectric's web view only records the URL it was asked to load.
     */
    private val page = "http://127.0.0.1:8080/rides/42.html"

    /** Opens the screen the Navigator asked for, as Android would. */
    private fun opened(): InternalWebViewActivity {
        // Takes, and so consumes, the intent Navigator started from the host; building the screen
        // from that same intent mirrors the system launching it.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(InternalWebViewActivity::class.java.name, started.intent.component?.className)
        return Robolectric.buildActivity(InternalWebViewActivity::class.java, started.intent).setup().get()
    }

    private fun InternalWebViewActivity.web() = findViewById<TaxibeatWebView>(R.id.webview)
    private fun InternalWebViewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun InternalWebViewActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Calls the chrome client that the screen installed, as if the page reported this percentage;
     * the tests use 100 for a finished load.
     */
    private fun InternalWebViewActivity.progress(value: Int) =
        shadowOf(web()).webChromeClient.onProgressChanged(web(), value)
    /**
     * The client the screen set on its web view, so the tests can call its error, certificate and
     * link callbacks directly, as the platform would.
     */
    private fun InternalWebViewActivity.client(): WebViewClient = shadowOf(web()).webViewClient

    /**
     * A main-frame GET with a user gesture for the given URL, which is all the client's error and
     * link callbacks are given here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aRidePageOpensWithTheTokenUnderItsTitle() {
        Navigator.navigateToInternalWebView(host, page, "Ride details", "driver-token", null, false, 0)
        // Peeking leaves the intent for opened() to take, and shows that the trailing 0 became the
        // request code.
        assertEquals(0, shadowOf(host).peekNextStartedActivityForResult().requestCode)
        val screen = opened()

        assertEquals(page, shadowOf(screen.web()).lastLoadedUrl)
        // A token goes out as a Bearer Authorization header; the untitled test, which passes no
        // token, shows that no extra headers are sent then.
        assertEquals(mapOf("Authorization" to "Bearer driver-token"), shadowOf(screen.web()).lastAdditionalHttpHeaders)
        assertEquals("Ride details", screen.text(R.id.toolbarTitleText))
        assertEquals(screen.getString(R.string.iconClose), screen.text(R.id.toolbarLeftActionText))
        // The loading view stays up until progress reaches 100.
        assertTrue(screen.shown(R.id.webviewLoading))

        screen.progress(100)
        assertFalse(screen.shown(R.id.webviewLoading))
        // A title given by the caller is kept after the load, unlike the untitled case, which
        // takes the page's title.
        assertEquals("Ride details", screen.text(R.id.toolbarTitleText))
    }

    @Test
    fun withoutATitleTheToolbarTakesThePagesOwnOnceItHasLoaded() {
        Navigator.navigateToInternalWebView(host, page)
        val screen = opened()
        assertEquals(null, shadowOf(screen.web()).lastAdditionalHttpHeaders)
        // With only the URL given, the left action shows the back arrow instead of the close icon.
        assertEquals(screen.getString(R.string.iconBackArrow), screen.text(R.id.toolbarLeftActionText))

        screen.progress(60)
        // At 60 percent the title is still empty; it takes the web view's title only at 100.
        assertEquals("", screen.text(R.id.toolbarTitleText))
        screen.progress(100)
        assertEquals(screen.web().title, screen.text(R.id.toolbarTitleText))
    }

    @Test
    fun backWalksThePagesHistoryThenClosesTheScreenWithOk() {
        Navigator.navigateToInternalWebView(host, page, "Surge", null, null, null, 100)
        val screen = opened()
        // Robolectric's web view has no real history, so the test sets whether it can go back.
        shadowOf(screen.web()).setCanGoBack(true)
        // With history, back steps back in the page and the screen stays open.
        screen.onBackPressed()
        assertEquals(1, shadowOf(screen.web()).goBackInvocations)
        assertFalse(screen.isFinishing)

        shadowOf(screen.web()).setCanGoBack(false)
        // With no history left, the toolbar's left action finishes the screen with RESULT_OK.
        screen.findViewById<View>(R.id.toolbarLeftActionText).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aPageThatFailsToLoadShowsNoInternetAndBackThenCloses() {
        Navigator.navigateToInternalWebView(host, page, "Blog")
        val screen = opened()
        screen.client().onReceivedError(screen.web(), request(page), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // Completing the load after the error hides the loading view but keeps the no-internet
        // text.
        screen.progress(100)

        assertTrue(screen.shown(R.id.webviewErrorText))
        assertEquals(screen.getString(R.string.nointernet_label), screen.text(R.id.webviewErrorText))
        assertFalse(screen.shown(R.id.webviewLoading))
        // After an error, back ignores the page's history: goBack is never called and the screen
        // closes.
        shadowOf(screen.web()).setCanGoBack(true)
        screen.onBackPressed()
        assertEquals(0, shadowOf(screen.web()).goBackInvocations)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anUntrustedCertificateIsRefusedWithItsMessage() {
        Navigator.navigateToInternalWebView(host, page, "Blog")
        val screen = opened()
        var cancelled = false
        // Records only whether the screen cancelled the request.
        val handler = object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }
        // SSL_UNTRUSTED for the test page; none of the certificate's fields are checked.
        val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate("page", "nobody", "", ""), page)
        screen.client().onReceivedSslError(screen.web(), handler, error)

        assertTrue(cancelled)
        assertEquals(screen.getString(R.string.sslErrorKey), screen.text(R.id.webviewErrorText))
    }

    @Test
    fun linksForOtherAppsLeaveThePageAndAMissingAppIsToldInAToast() {
        Navigator.navigateToInternalWebView(host, page, "Help")
        val screen = opened()
        // An ordinary https link stays in the web view: returning false lets it load there.
        assertFalse(screen.client().shouldOverrideUrlLoading(screen.web(), request("https://ralbelix.co/help")))

        // A tel: link is taken over and sent to the dialer as ACTION_DIAL with the same URI.
        assertTrue(screen.client().shouldOverrideUrlLoading(screen.web(), request("tel:2101234567")))
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:2101234567", dial.dataString)

        // Makes Robolectric resolve started intents, so a scheme that no installed app handles
        // fails to start and the screen shows its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        screen.client().shouldOverrideUrlLoading(screen.web(), request("viber://chat?number=2101234567"))
        val toast = ShadowToast.getLatestToast()
        assertEquals(screen.getString(R.string.appNotInstalledErrorKey),
            toast.view!!.findViewById<TextView>(R.id.centerToastText).text.toString())
        // Two seconds of main-looper time pass, within which the screen has cancelled its own
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(shadowOf(toast).isCancelled)
    }

    @Test
    fun theBankAccountPageGoesBackThroughItsScriptThenCloses() {
        // The shared calling intent, pointed at the bank account subclass, builds that screen
        // directly instead of going through Navigator.
        val intent = InternalWebViewActivity.getCallingIntent(host, page, "Bank account", "driver-token", true)
            .setClass(host, BankAccountWebViewActivity::class.java)
        val screen = Robolectric.buildActivity(BankAccountWebViewActivity::class.java, intent).setup().get()
        val web = screen.findViewById<TaxibeatWebView>(R.id.webview)
        assertEquals(page, shadowOf(web).lastLoadedUrl)

        shadowOf(web).setCanGoBack(true)
        screen.onBackPressed()
        // With history, back runs window.history.back() in the page instead of calling the web
        // view's goBack.
        assertEquals("window.history.back()", shadowOf(web).lastEvaluatedJavascript)
        assertEquals(0, shadowOf(web).goBackInvocations)
        assertFalse(screen.isFinishing)

        shadowOf(web).setCanGoBack(false)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
