/*
 * Runs a one-time attribution send. A stored flag decides whether to look up the device
 * advertising ID through Google Play services and then call the subclass's
 * sendSingularAttribution. An anonymous subscriber registered by initialize waits on the bus for
 * the analytics success or error event. Either event saves the flag, unregisters the subscriber
 * and calls stopIntegration, so initialize must run before startIntegration or the reply is not
 * caught.
 */
package co.ralbelix.common.presentation.presenters

import android.content.Context

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.domain.interactors.UseCase
import co.ralbelix.common.domain.models.analytics.GeneralAnalyticsSuccess
import co.ralbelix.common.domain.models.errors.analytics.GeneralAnalyticsError
import co.ralbelix.common.presentation.screens.AttributionScreen
import co.ralbelix.common.presentation.utils.PhoneUtils

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.squareup.otto.Subscribe

import java.io.IOException

abstract class AttributionServicePresenter(val screen: AttributionScreen) {

    /**
     * Stays "" when Play services is unavailable, when no info comes back, or when limit ad
     * tracking is on.
     */
    private var advertisingId: String = ""
    /**
     * Set before the lookup starts, so a second startIntegration on the same instance does
     * nothing.
     */
    private var hasRetrievedAdvertisingId: Boolean = false
    /**
     * If this is read before setSingularSubscriber runs, it throws
     * UninitializedPropertyAccessException, which the try blocks below catch and print.
     */
    private lateinit var singularAttributionsSubscriber: Any

    abstract val prefs: SharedPrefsUseCase

    fun initialize() {
        registerSingularSubscriber()
    }

    fun startIntegration() {
        // A true flag skips the lookup and the send, and goes straight to stopIntegration.
        if(!prefs.getBooleanPref("has_sent_singular_attribution")) {
            startAdIDIntegration()
        } else {
            stopIntegration()
        }
    }

    fun registerSingularSubscriber() {
        // Each call builds a new object, and the field keeps only the latest one, so that is the
        // one unregistered later.
        setSingularSubscriber()

        try {
            BusProvider.getRestBusInstance().register(singularAttributionsSubscriber)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unRegisterSingularSubscriber() {
        try {
            BusProvider.getRestBusInstance().unregister(singularAttributionsSubscriber)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setSingularSubscriber() {
        // Otto finds the @Subscribe methods by reflection on this object's class, so the presenter
        // itself is never registered on the bus.
        singularAttributionsSubscriber = object {
            @Subscribe
            fun onGeneralAnalyticsSuccess(success: GeneralAnalyticsSuccess) {
                onAnalyticsResponse(true)
            }

            @Subscribe
            fun onGeneralAnalyticsError(error: GeneralAnalyticsError) {
                onAnalyticsResponse(false)
            }
        }
    }

    private fun onAnalyticsResponse(success: Boolean) {
        // An error saves false, so a later startIntegration tries again; a success saves true and
        // later calls skip the send.
        prefs.savePref("has_sent_singular_attribution", success)
        unRegisterSingularSubscriber()
        stopIntegration()
    }

    private fun startAdIDIntegration() {
        if(hasRetrievedAdvertisingId) return

        hasRetrievedAdvertisingId = true

        // When Play services is not available, nothing is sent and stopIntegration is not called.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(screen.screenContext) == ConnectionResult.SUCCESS) {
            try {
                // getAdvertisingIdInfo blocks while it talks to Play services, so the calling
                // thread waits for it.
                val adInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(screen.screenContext)

                adInfo?.let{
                    advertisingId = it.id
                    // With limit ad tracking on, the ID is blanked, so mapValues sends "" instead
                    // of the real value.
                    if (adInfo.isLimitAdTrackingEnabled) {
                        advertisingId = ""
                    }
                }

                sendSingularAttribution()
            } catch (e: IOException) {
                sendSingularAttribution()
            } catch (e: GooglePlayServicesNotAvailableException) {
                sendSingularAttribution()
            } catch (e: GooglePlayServicesRepairableException) {
                sendSingularAttribution()
            }
        }
    }

    /**
     * advertisingId is read at call time, so this returns "" for AD_ID before the lookup finishes.
     */
    fun mapValues(context: Context): Map<String, String> {
        return mapOf(
            UDID to PhoneUtils.getUDIDIMEI(context),
            AD_ID to advertisingId
        )
    }

    fun executeUseCase(useCase: UseCase){
        useCase.execute()
    }

    abstract fun sendSingularAttribution()
    abstract fun stopIntegration()

    companion object {
        const val AD_ID = "ad_id"
        const val UDID = "udid"
    }
}
