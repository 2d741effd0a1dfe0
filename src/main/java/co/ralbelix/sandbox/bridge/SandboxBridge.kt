/*
 * Fetches a SharedProfile for this app's package from a bound service in another package and
 * delivers it through a listener. getSharedProfile gives connectApi a success and an error
 * callback. connectApi binds by action and package, converts the binder to SandboxApi, runs the
 * success callback and then unbinds. The listener receives null if binding is refused or the
 * remote call throws RemoteException.
 */
package co.ralbelix.sandbox.bridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException

internal object SandboxBridge {
    private const val ACTION_BIND = "co.ralbelix.sandbox.BIND"
    private const val SERVICE_PACKAGE = "co.ralbelix.sandbox"

    fun getSharedProfile(
        context: Context,
        listener: OnSharedProfileReceivedListener
    ) {
        connectApi(
            context = context,
            onConnectionSuccess = {
                listener.onSharedProfileReceived(it.getSharedProfile(context.packageName))
            },
            onConnectionError = { listener.onSharedProfileReceived(null) }
        )
    }

    private fun connectApi(
        context: Context,
        onConnectionSuccess: (SandboxApi) -> Unit,
        onConnectionError: () -> Unit
    ) {
        // Setting the package limits the bind to that one package's service rather than any
        // handler of the action.
        val intent = Intent()
            .setAction(ACTION_BIND)
            .setPackage(SERVICE_PACKAGE)

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                try {
                    val api: SandboxApi = SandboxApi.Stub.asInterface(service)
                    onConnectionSuccess(api)
                    // Unbinding right after the single call makes each request a short-lived
                    // connection, so onServiceDisconnected has nothing to clean up.
                    context.unbindService(this)
                } catch (e: RemoteException) {
                    onConnectionError()
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // no-op
            }
        }

        val bindSuccessful = context.bindService(
            intent,
            connection,
            Context.BIND_AUTO_CREATE
        )
        // When bindService returns false no connection callback will arrive, so the error is
        // reported at once.
        if (!bindSuccessful) {
            onConnectionError()
        }
    }
}
