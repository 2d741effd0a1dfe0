/*
 * Each constant carries its literal key, so callers send key, not the constant's name.
 */
package co.ralbelix.driver.domain.models

/**
 * Parameter names sent with FirebaseAnalyticsEvents.
 */
enum class FirebaseAnalyticsParameters(val key: String) {
    BONUSES_TYPE("bonuses_type"),
    BONUSES_STATUS("bonuses_status"),
}
