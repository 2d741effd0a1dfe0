// Stand-in for the calling part of Sinch's Android SDK, which is not served: just the types and
// members SinchService uses (see com.sinch.android.rtc.Sinch).
package com.sinch.android.rtc.calling

import com.sinch.android.rtc.PushPair

interface Call {
    fun answer()
    fun hangup()
    fun addCallListener(listener: CallListener)
    fun removeCallListener(listener: CallListener)
    fun getRemoteUserId(): String
    fun getDetails(): CallDetails
}

interface CallDetails {
    fun getEndCause(): CallEndCause
}

interface CallClient {
    fun setRespectNativeCalls(respect: Boolean)
    fun addCallClientListener(listener: CallClientListener)
    fun callUser(userId: String): Call
}

interface CallClientListener {
    fun onIncomingCall(callClient: CallClient, call: Call)
}

interface CallListener {
    fun onCallProgressing(call: Call)
    fun onCallEstablished(call: Call)
    fun onCallEnded(call: Call)
    fun onShouldSendPushNotification(call: Call, pushPairs: List<@JvmSuppressWildcards PushPair>)
}

enum class CallEndCause { NONE, TIMEOUT, DENIED, NO_ANSWER, FAILURE, HUNG_UP, CANCELED, OTHER_DEVICE_ANSWERED }
