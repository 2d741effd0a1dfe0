/*
 * Stateless helpers that build intents and start them from the given context. The web-view path
 * goes through InternalWebViewActivity's calling intent; the external path picks an action by URL
 * scheme and reports whether anything handled it.
 */
package co.ralbelix.common.presentation.components.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.ralbelix.common.presentation.components.activities.webviews.InternalWebViewActivity

/**
 * Opens the screens every app shares: the in-app web view, and other apps for the links it can't
 * show itself.
 */
object Navigator {

    /**
     * Opens [url] in the in-app web view. The toolbar shows [title], or the page's own title when
     * it is null; [token] goes with the request as the driver's authorisation; [extras] reach the
     * screen's intent; [showBackArrow] false puts a close icon on the toolbar instead of the back
     * arrow. An Activity gets the result under [requestCode].
     */
    @JvmOverloads
    fun navigateToInternalWebView(
        context: Context,
        url: String,
        title: String? = null,
        token: String? = null,
        extras: Bundle? = null,
        showBackArrow: Boolean? = null,
        requestCode: Int = -1
    ) {
        // A null showBackArrow means the back arrow.
        val intent = InternalWebViewActivity.getCallingIntent(context, url, title, token, showBackArrow ?: true)
        // Added after the calling intent is built, so an extra with the same key as one the
        // calling intent set replaces it.
        extras?.let { intent.putExtras(it) }
        // From an Activity the screen starts for a result. The default code -1 is negative, so no
        // result comes back.
        if (context is Activity) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
    }

    /**
     * The blog's address: the menu's blog link, else the tips page, else null when neither is set.
     */
    fun blogUrl(blogMenuUrl: String?, tips: String?): String? =
        blogMenuUrl?.takeIf { it.isNotBlank() } ?: tips?.takeIf { it.isNotBlank() }

    /**
     * Hands [url] to the app that handles it: a tel: link to the dialer, others to their viewer.
     * Returns false when no installed app handles it.
     */
    fun navigateToExternalAction(context: Context, url: String): Boolean {
        // ACTION_DIAL opens the dialer with the number filled in, and the user places the call.
        val action = if (url.startsWith("tel:")) Intent.ACTION_DIAL else Intent.ACTION_VIEW
        return try {
            context.startActivity(Intent(action, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
