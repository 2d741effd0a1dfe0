/*
 * Turns deep-link input from a launch URI, a Branch session or a push Link into one pending
 * DeepLinkAction, which a caller consumes through executeDeepLinkAction. Launch URIs whose scheme
 * contains the Leanplum prefix are read from their view query parameter. Other URIs start a Branch
 * session, and its callback parses the referring parameters and also stores any uid as a referral
 * code. Every parser writes the same shared action, so the latest parsed link wins, and the action
 * is cleared after one processing.
 */
package co.ralbelix.common.presentation.utils

import android.app.Activity
import android.net.Uri

import co.ralbelix.common.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.common.domain.models.Link

import io.branch.referral.Branch

import org.json.JSONObject

import timber.log.Timber

object DeepLinkHandler {

    /**
     * data holds the whole Link only for surge pushes; every other action carries just an id.
     */
    class DeepLinkAction(val id: String, val data : Any? = null)

    //region Types
    interface Processor {
        fun process(action: DeepLinkAction)
    }
    //endregion

    //region Fields
    var action: DeepLinkAction? = null

    //endregion

    //region Public Methods
    fun handleFromLaunch(activity: Activity, data: Uri?) {
        Timber.i("Handle From Launch")
        when {
            data == null -> Timber.i("No Deep Link data found")
            // This uses contains rather than a prefix test, so any scheme with "lpbeat" anywhere
            // in it takes the Leanplum path.
            data.scheme?.contains(LEANPLUM_SCHEME_PREFIX) == true -> {
                Timber.i("Leanplum Deep Link Detected")
                parseLeanplumDeepLinkData(data)
            }
            else -> {
                Timber.i("BranchIO Deep Link Detected")
                initBranchIo(activity, data)
            }
        }
    }

    fun handleFromPush(link: Link?){
        Timber.i("Handle From Push")

        if(link != null){
            parsePushDeepLinkData(link)
        } else {
            Timber.i("No Deep Link data found")
        }
    }

    fun executeDeepLinkAction(processor: Processor) {
        // With nothing pending, the processor is not called; clearing after process makes a second
        // call a no-op.
        action?.let {
            processor.process(it)
            this.action = null
        }
    }
    //endregion

    //region Helper Methods
    private fun initBranchIo(activity: Activity, data: Uri) {
        Timber.i("Init Branch")
        // action changes only when the callback has no error and non-null params; otherwise any
        // earlier action stays.
        Branch.getInstance().initSession(Branch.BranchReferralInitListener { referringParams, error ->
            if (error == null && referringParams != null) {
                parseBranchIoDeepLinkData(referringParams)
            }
        }, data, activity)
    }

    private fun parseLeanplumDeepLinkData(data: Uri) {
        // A URI without a view parameter leaves action unchanged.
        data.getQueryParameter(VIEW)?.let {
            action = DeepLinkAction(it)
        }
    }

    @Suppress("CascadeIf")
    private fun parsePushDeepLinkData(link: Link){
        if(link.name == SURGE){
            if(link.base.contains(HTTP)){
                action = DeepLinkAction(link.name, link)
            }
        } else if(link.name == DRIVER_REFERRAL){
            //{"name":"driver_referral"}
            action = DeepLinkAction(link.name)
        }
    }

    internal fun parseBranchIoDeepLinkData(referringParams: JSONObject) {
        Timber.i("BranchIO Data: \n$referringParams")

        // optString with a null fallback yields null for a missing key, so the let is skipped; uid
        // is saved even when view is absent.
        referringParams.optString(UID, null)?.let {
            SharedPrefsRepository().writeToPreferences("referral_code", it)
        }

        referringParams.optString(VIEW, null)?.let {
            action = DeepLinkAction(it)
        }
    }
    //endregion

    //region Constants
    private const val LEANPLUM_SCHEME_PREFIX = "lpbeat"
    /**
     * Used both as the Leanplum query parameter name and as the Branch params key.
     */
    private const val VIEW = "view"
    private const val UID = "uid"
    private const val DRIVER_REFERRAL = "driver_referral"
    private const val SURGE = "surge"
    private const val HTTP = "http"
    //endregion
}
