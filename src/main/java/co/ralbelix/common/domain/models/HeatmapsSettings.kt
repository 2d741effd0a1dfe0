package co.ralbelix.common.domain.models

import com.google.gson.annotations.SerializedName

/**
 * The version of the surge zones the server has, and whether the surge map is on.
 */
class HeatmapsSettings(
    @SerializedName("last_version_code") val lastVersionCode: String,
    @SerializedName("heatmaps_switch_on") val isHeatmapsSwitchOn: Boolean
)
