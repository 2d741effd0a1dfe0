/*
 * Wraps the parsed "data" array of days and turns each day into DailyIncentives. Every day gets
 * the server time read from the inherited meta.
 */
package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.driver.data.entities.responses.DriverResponse

import com.google.gson.annotations.SerializedName

data class IncentivesResponseRaw(
    @SerializedName("data")
    val incentives: List<IncentiveRaw> = ArrayList()
) : DriverResponse() {

    fun currentTime(): String? {
        return meta.server_time
    }

    fun toDailyIncentivesList(): List<DailyIncentives> {
        // currentTime() is called once for each day. An empty data list yields an empty result.
        return incentives.map { it.toDailyIncentive(currentTime()) }
    }
}
