// Stand-in for Sinch's Android SDK (com.sinch.android.rtc), which is not served: just the types
// and members SinchService uses. The clients it builds talk to the in-process cloud
// co.ralbelix.stubs.sinch.SinchCloud, where a run plays the other party.
package com.sinch.android.rtc

import android.content.Context
import co.ralbelix.stubs.sinch.SinchCloud
import com.sinch.android.rtc.calling.CallClient

object Sinch {
    @JvmStatic
    fun getSinchClientBuilder() = SinchClientBuilder()
}

class SinchClientBuilder {
    private var userId: String? = null
    private var key: String? = null
    private var secret: String? = null
    private var host: String? = null

    /**
     * The context is ignored here, whereas the SDK's builder keeps it for the client it builds.
     */
    fun context(context: Context) = this

    fun userId(userId: String?) = apply { this.userId = userId }

    fun applicationKey(key: String?) = apply { this.key = key }

    fun applicationSecret(secret: String?) = apply { this.secret = secret }

    fun environmentHost(host: String?) = apply { this.host = host }

    fun build(): SinchClient = SinchCloud.Client(userId.orEmpty(), key.orEmpty(), secret.orEmpty(), host.orEmpty())
}

interface SinchClient {
    fun setSupportCalling(supportCalling: Boolean)
    fun addSinchClientListener(listener: SinchClientListener)
    fun setSupportActiveConnectionInBackground(support: Boolean)
    fun getCallClient(): CallClient
    fun start()
    fun isStarted(): Boolean
    fun startListeningOnActiveConnection()
    fun stopListeningOnActiveConnection()
    fun terminate()
}

interface SinchClientListener {
    fun onClientStarted(client: SinchClient)
    fun onClientStopped(client: SinchClient)
    fun onClientFailed(client: SinchClient, error: SinchError)
    fun onRegistrationCredentialsRequired(client: SinchClient, registration: ClientRegistration)
    fun onLogMessage(level: Int, area: String, message: String)
}

interface SinchError {
    fun getMessage(): String
}

interface ClientRegistration

interface PushPair
