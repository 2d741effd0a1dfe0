/*
 * Applies the app-wide night mode from two shared preferences: a feature flag and a saved
 * selection. Values are applied through AppCompatDelegate's global default. In automatic mode it
 * first sets the mode from TwilightManager's current reading. It then registers itself with
 * AutoNightModeManager under screenId, whose callbacks switch the mode and recreate a TBActivity.
 * The owner must call onDestroy to undo that registration, and checkShouldResetNightModeSetting
 * rewrites the saved selection to off whenever the feature flag is off.
 */
package co.ralbelix.driver.presentation.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.presentation.components.activities.TBActivity

class NightModeDelegate(
        internal val context: Context,
        private val screenId: String
) : OnNightModeChangedListener {

    private val prefs = SharedPrefsUseCase(SharedPrefsRepository.getInstance())
    private var autoNightModeManager: AutoNightModeManager? = null

    fun setCurrentMode() {
        val featureNightModeEnabled = prefs.getBooleanPref("night_mode_allowed")
        // When the feature is off, the saved selection is ignored entirely, even if it says always
        // on.
        if (!featureNightModeEnabled) {
            disableNightMode()
            return
        }
        featureNightModeEnabledState()
    }

    private fun featureNightModeEnabledState() {
        // Saved selection: 0 = always on, 1 = off, 2 = automatic
        val currentSelectedNightMode = prefs.getIntPref("selected_night_mode", 2)
        // Any value outside 0 to 2 is treated like 1 and turns night mode off.
        when (currentSelectedNightMode) {
            2 -> {
                // The WebView is discarded at once; only its construction before the mode change
                // matters, and only for automatic and always-on modes.
                webViewHack()
                enableAutoNightMode()
            }
            0 -> {
                webViewHack()
                enableNightMode()
            }
            1 -> {
                disableNightMode()
            }
            else -> disableNightMode()
        }
    }

    private fun webViewHack() {
        // Creates a WebView on Android N and above before the night mode is applied
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) WebView(context)
    }

    private fun enableNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    private fun disableNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    private fun enableAutoNightMode() {
        // The initial state is set before registering, so the mode is correct before the first
        // change callback arrives.
        setInitialState()
        ensureAutoNightModeManager()
        // Registration uses the application context, so the manager is not handed the activity
        // context, while this delegate itself is passed as the listener.
        autoNightModeManager?.registerForChanges(screenId, this, context.applicationContext)
    }

    private fun setInitialState() {
        if (TwilightManager.getInstance(context).isNight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    fun isNightModeNowActive(): Boolean {
        // Only the night bits of uiMode are compared; undefined counts as day.
        return when (getNightModeConfiguration()) {
            Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_YES -> true
            else -> false
        }
    }

    /**
     * uiMode packs the UI type and the night flags together, and the mask keeps only the night
     * flags.
     */
    private fun getNightModeConfiguration() =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    /**
     * Returns 2, automatic, when nothing has been saved yet.
     */
    fun getCurrentNightModeType() = prefs.getIntPref("selected_night_mode", 2)

    fun checkShouldResetNightModeSetting() {
        if (shouldResetNightModeSetting()) forceDisableNightMode()
    }

    private fun shouldResetNightModeSetting(): Boolean {
        val savedNightModeType = prefs.getIntPref("selected_night_mode", 2)
        val featureNightModeEnabled = prefs.getBooleanPref("night_mode_allowed")
        // For example, feature off with saved 2 gives true and 1 is written; with saved 1 it gives
        // false and nothing is written.
        return !featureNightModeEnabled && savedNightModeType != 1
    }

    private fun forceDisableNightMode() {
        prefs.savePref("selected_night_mode", 1)
    }

    fun onDestroy() {
        // Does nothing if automatic mode was never enabled, since the manager is then still null.
        autoNightModeManager?.unregisterForChanges(screenId, context.applicationContext)
    }

    private fun ensureAutoNightModeManager() {
        // Reassigned on every enableAutoNightMode call rather than reused.
        autoNightModeManager = AutoNightModeManager.initialize(context.applicationContext)
    }

    override fun onNightModeChanged(night: Boolean) {
        if (night) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        (context as? TBActivity)?.recreate()
    }
}
