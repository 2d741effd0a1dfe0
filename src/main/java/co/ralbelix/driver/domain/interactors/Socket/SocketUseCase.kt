/*
 * Holds one process-wide connected flag behind INSTANCE. The private constructor prevents any
 * second instance, so every reader and writer shares the same value.
 */
package co.ralbelix.driver.domain.interactors.Socket

/**
 * The state of the driver's socket session, which SocketService keeps.
 */
class SocketUseCase private constructor() {
    @Volatile
    private var connected = false

    fun isConnected() = connected

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    companion object {
        @JvmField
        val INSTANCE = SocketUseCase()
    }
}
