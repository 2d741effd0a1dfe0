/*
 * Holds SIM and operator readiness with a network country code; the defaults mean nothing is
 * ready.
 */
package co.ralbelix.common.domain.models

data class TelephonyInfo(
    val simReady: Boolean = false,
    val operatorAvailable: Boolean = false,
    val networkCountryISO: String = ""
) {

    fun noCarrierCountryFound(): Boolean {
        // With the defaults this is true: a false simReady alone decides it.
        return !this.simReady or !this.operatorAvailable or (this.networkCountryISO == ISO_NO_CARRIER)
    }

    companion object {
        const val ISO_NO_CARRIER = "NO CARRIER"
    }
}
