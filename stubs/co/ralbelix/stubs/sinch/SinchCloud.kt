// Stand-in for Sinch's cloud, which can't be had: it keeps, in this process, the applications a
// run registers and the clients that started with them, carries each call between an app's client
// and the other party, whom the run plays (ring, answer, hang up, fail, time out), and tells the
// client's listeners on the main thread, as the SDK does.
package co.ralbelix.stubs.sinch

import android.os.Handler
import android.os.Looper
import com.sinch.android.rtc.SinchClient
import com.sinch.android.rtc.SinchClientListener
import com.sinch.android.rtc.SinchError
import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallClient
import com.sinch.android.rtc.calling.CallClientListener
import com.sinch.android.rtc.calling.CallDetails
import com.sinch.android.rtc.calling.CallEndCause
import com.sinch.android.rtc.calling.CallListener

object SinchCloud {

    private class Application(val secret: String, val host: String)

    private val applications = HashMap<String, Application>()

    private fun post(task: () -> Unit) {
        Handler(Looper.getMainLooper()).post(task)
    }

    /**
     * The clients that started and registered, by user id.
     */
    val clients = LinkedHashMap<String, Client>()

    /**
     * Every call, in the order it began.
     */
    val calls = ArrayList<Session>()

    /**
     * Lets clients with this application key, secret and environment host register.
     */
    fun addApplication(key: String, secret: String, host: String) {
        applications[key] = Application(secret, host)
    }

    fun reset() {
        applications.clear()
        clients.clear()
        calls.clear()
    }

    /**
     * The other party [from] calls [to]: the call rings on [to]'s client when it is started and
     * listening, and fails otherwise.
     */
    fun call(from: String, to: String): Session {
        val client = clients[to]?.takeIf { it.isStarted() && it.listening && it.supportsCalling }
        val session = Session(from, to, appIsCaller = false)
        calls.add(session)
        if (client == null) {
            session.end(CallEndCause.FAILURE)
        } else {
            session.state = State.PROGRESSING
            post { client.callClientListeners.toList().forEach { it.onIncomingCall(client, session.appCall) } }
        }
        return session
    }

    class Client internal constructor(val userId: String, val key: String, val secret: String, val host: String) :
        SinchClient, CallClient {
        var supportsCalling = false
            private set
        var respectsNativeCalls = false
            private set
        var listening = false
            private set
        private var started = false
        private val listeners = ArrayList<SinchClientListener>()
        internal val callClientListeners = ArrayList<CallClientListener>()

        override fun setSupportCalling(supportCalling: Boolean) {
            supportsCalling = supportCalling
        }

        override fun addSinchClientListener(listener: SinchClientListener) {
            listeners.add(listener)
        }

        override fun setSupportActiveConnectionInBackground(support: Boolean) {
            listening = support
        }

        override fun getCallClient(): CallClient = this

        override fun start() {
            post {
                val application = applications[key]
                if (userId.isNotEmpty() && application != null && application.secret == secret && application.host == host) {
                    started = true
                    clients[userId] = this
                    listeners.toList().forEach { it.onClientStarted(this) }
                } else {
                    val error = object : SinchError {
                        override fun getMessage() = "registration refused for user '$userId' with key '$key' on '$host'"
                    }
                    listeners.toList().forEach { it.onClientFailed(this, error) }
                }
            }
        }

        override fun isStarted() = started

        override fun startListeningOnActiveConnection() {
            listening = true
        }

        override fun stopListeningOnActiveConnection() {
            listening = false
        }

        override fun terminate() {
            started = false
            clients.remove(userId)
            post { listeners.toList().forEach { it.onClientStopped(this) } }
        }

        override fun setRespectNativeCalls(respect: Boolean) {
            respectsNativeCalls = respect
        }

        override fun addCallClientListener(listener: CallClientListener) {
            callClientListeners.add(listener)
        }

        /**
         * A client that is not started or does not support calling gets a call that fails.
         */
        override fun callUser(userId: String): Call {
            val session = Session(this.userId, userId, appIsCaller = true)
            calls.add(session)
            if (!started || !supportsCalling) {
                post { session.end(CallEndCause.FAILURE) }
            }
            return session.appCall
        }
    }

    enum class State { INITIATING, PROGRESSING, ESTABLISHED, ENDED }

    /**
     * A call between the app's client and the other party. The run acts for the other party through
     * [ring], [answer], [hangUp], [fail] and [timeOut]; the app acts through [appCall].
     */
    class Session internal constructor(val caller: String, val callee: String, val appIsCaller: Boolean) {
        var state = State.INITIATING
            internal set
        var endCause = CallEndCause.NONE
            private set
        private val listeners = ArrayList<CallListener>()

        val appCall: Call = object : Call {
            override fun answer() {
                check(!appIsCaller) { "the caller cannot answer" }
                establish()
            }

            override fun hangup() = hangUpBy(appSide = true)

            override fun addCallListener(listener: CallListener) {
                listeners.add(listener)
            }

            override fun removeCallListener(listener: CallListener) {
                listeners.remove(listener)
            }

            override fun getRemoteUserId() = if (appIsCaller) callee else caller

            override fun getDetails() = object : CallDetails {
                override fun getEndCause() = endCause
            }
        }

        /**
         * The other party's phone rings for the call the app placed.
         */
        fun ring() {
            check(appIsCaller && state == State.INITIATING) { "nothing to ring in state $state" }
            state = State.PROGRESSING
            tell { it.onCallProgressing(appCall) }
        }

        /**
         * The other party answers the call the app placed.
         */
        fun answer() {
            check(appIsCaller) { "the caller cannot answer" }
            establish()
        }

        /**
         * The other party hangs up: before an answer this denies the app's call or cancels its own.
         */
        fun hangUp() = hangUpBy(appSide = false)

        fun fail() = end(CallEndCause.FAILURE)

        fun timeOut() = end(CallEndCause.TIMEOUT)

        private fun establish() {
            check(state == State.INITIATING || state == State.PROGRESSING) { "cannot answer in state $state" }
            state = State.ESTABLISHED
            tell { it.onCallEstablished(appCall) }
        }

        private fun hangUpBy(appSide: Boolean) = end(when {
            state == State.ESTABLISHED -> CallEndCause.HUNG_UP
            appSide == appIsCaller -> CallEndCause.CANCELED
            else -> CallEndCause.DENIED
        })

        internal fun end(cause: CallEndCause) {
            if (state == State.ENDED) return
            state = State.ENDED
            endCause = cause
            tell { it.onCallEnded(appCall) }
        }

        private fun tell(event: (CallListener) -> Unit) {
            post { listeners.toList().forEach(event) }
        }
    }
}
