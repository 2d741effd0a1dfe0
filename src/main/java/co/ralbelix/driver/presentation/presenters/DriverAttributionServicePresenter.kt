/*
 * Adapts the shared attribution presenter to the driver app. When the flag
 * `has_sent_singular_attribution` is false, it registers a subscriber, maps values from the
 * application context and runs a general analytics use case. Ending the integration only closes
 * the screen.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.domain.interactors.GeneralAnalyticsUseCase
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.AttributionServicePresenter
import co.ralbelix.common.presentation.screens.AttributionScreen
import co.ralbelix.driver.data.repository.Analytics.GeneralAnalyticsRepository
import co.ralbelix.driver.presentation.components.DriverApplication

class DriverAttributionServicePresenter(screen: AttributionScreen) : AttributionServicePresenter(screen) {
    override fun stopIntegration() {
        // Ending the integration just closes the attached screen.
        screen.close()
    }

    /**
     * This getter builds a fresh `SharedPrefsUseCase` on every access instead of keeping one
     * instance.
     */
    override val prefs: SharedPrefsUseCase
        get() = SharedPrefsUseCase()

    override fun sendSingularAttribution() {
        // If the flag is already true, nothing below runs, so no event is sent.
        val hasSentAttribution = prefs.getBooleanPref("has_sent_singular_attribution")
        if (!hasSentAttribution) {
            // The subscriber is registered before the use case executes, so it is in place while
            // the use case runs.
            registerSingularSubscriber()
            val values = mapValues(DriverApplication.getInstance().applicationContext)
            executeUseCase(GeneralAnalyticsUseCase(values, GeneralAnalyticsRepository.getInstance()))
        }
    }
}
