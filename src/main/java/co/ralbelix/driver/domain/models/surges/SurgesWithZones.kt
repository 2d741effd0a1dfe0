/*
 * Gson-read surge map answer; the JSON zones array fills surgesWithZones.
 */
package co.ralbelix.driver.domain.models.surges

import co.ralbelix.driver.domain.models.heatmaps.ZoneWithSurge
import com.google.gson.annotations.SerializedName

class SurgesWithZones(@SerializedName("zones") val surgesWithZones: List<ZoneWithSurge>)
