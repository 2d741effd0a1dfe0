/*
 * The Gson model of the settings block, read by the section mappers into domain settings. Sections
 * the app only tests for presence use the empty Section, while the nested classes hold the few
 * values that are read. The wire names are snake case, so most camel-case properties carry a
 * serialized name. These classes have no no-arg constructor, so Gson builds them without running
 * one, and a Boolean flag missing from the answer reads as false.
 */
package co.ralbelix.driver.data.entities.responses

import com.google.gson.annotations.SerializedName

/**
 * The settings a login answer embeds (scope "settings"). Addresses and views are always sent. The
 * feature flags and pages the screens read from the preferences come under the preferences' names.
 */
class Settings(
    val endpoints: Section?,
    val currency: Section?,
    val billing: Section?,
    val addresses: Addresses,
    val views: Views,
    @SerializedName("communication_way") val communicationWay: String?,
    @SerializedName("voip_settings") val voipSettings: VoipSettings?,
    @SerializedName("privacy_settings") val privacySettings: Section?,
    val device: Device?,
    val version: Version?,
    val registrations: Registrations?,
    val support: Support?,
    @SerializedName("send_call_driver_message_when_no_mic_permission")
    val sendCallDriverMessageWhenNoMicPermission: Enabled?,
    @SerializedName("auto_block_after_soat_update_enabled") val isAutoBlockAfterSOATUpdateEnabled: Boolean,
    @SerializedName("stats_enabled") val statsEnabled: Boolean,
    @SerializedName("show_native_my_balance") val showNativeMyBalance: Boolean,
    @SerializedName("tax_id_enabled") val taxIdEnabled: Boolean,
    @SerializedName("avatar_update_enabled") val avatarUpdateEnabled: Boolean,
    @SerializedName("soat_update_enabled") val soatUpdateEnabled: Boolean,
    @SerializedName("criminal_update_enabled") val criminalUpdateEnabled: Boolean,
    @SerializedName("tag_update_enabled") val tagUpdateEnabled: Boolean,
    @SerializedName("night_mode_allowed") val nightModeAllowed: Boolean,
    @SerializedName("car_color") val carColor: Boolean,
    @SerializedName("blog_menu_url") val blogMenuUrl: String?,
    val tips: String?
) {
    /**
     * A section of which the app reads no field.
     */
    class Section

    /**
     * The Sinch application the voice calls go through.
     */
    class VoipSettings(val key: String?, val secret: String?, val environment: String?)

    /**
     * Only the geocoding section is read, and GeocodingServiceMapper turns it into a domain
     * object.
     */
    class Addresses(val geocoding: Section?)

    /**
     * ScreenSettingsMapper takes this whole block. fareScreen goes separately to
     * FareScreenSettingsMapper.
     */
    class Views(
        @SerializedName("upload_avatar") val uploadAvatar: UploadAvatar,
        @SerializedName("fare_screen") val fareScreen: Section?
    )

    /**
     * The flag for the avatar upload screen; it reads as false when absent.
     */
    class UploadAvatar(@SerializedName("gallery_enabled") val galleryEnabled: Boolean)

    class Device(val gps: Gps?)

    /**
     * accuracy is nullable, so a missing value stays null instead of becoming zero.
     */
    class Gps(val accuracy: Int?)

    class Version(val android: String?)

    /**
     * Both flags read as false when the answer lacks them.
     */
    class Registrations(@SerializedName("fleet_building") val fleetBuilding: Boolean, val blocked: Boolean)

    class Support(val phone: String?)

    /**
     * The flag is nullable here, so an absent value and false stay distinct.
     */
    class Enabled(val enabled: Boolean?)
}
