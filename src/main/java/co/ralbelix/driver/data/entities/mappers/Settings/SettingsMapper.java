/*
 * Assembles the domain Settings from a raw settings response. Each section is delegated to a
 * freshly created sub-mapper, and scalar flags are copied directly. Optional sections are read
 * only when present, leaving the Settings defaults otherwise. Addresses and views are read without
 * checks, so they must be present.
 */
package co.ralbelix.driver.data.entities.mappers.Settings;

import co.ralbelix.driver.data.entities.mappers.FareScreenSettingsMapper;
import co.ralbelix.driver.data.entities.mappers.PrivacySettingsMapper;
import co.ralbelix.driver.domain.models.OAuth.Settings.CommunicationWay;
import co.ralbelix.driver.domain.models.OAuth.Settings.Settings;

public class SettingsMapper {

    public Settings transform(co.ralbelix.driver.data.entities.responses.Settings settings) {
        if (settings == null) {
            return null;
        }

        Settings s = new Settings();
        // Sub-mapper instances are created on every call and hold no state between calls.
        s.setEndpoints(new EndpointsMapper().transform(settings.getEndpoints()));
        s.setCurrency(new CurrencyMapper().transform(settings.getCurrency()));
        s.setBilling(new BillingMapper().transform(settings.getBilling()));
        s.setAddressGeocodingService(new GeocodingServiceMapper().transform(settings.getAddresses().getGeocoding()));
        s.setScreenSettings(new ScreenSettingsMapper().transform(settings.getViews()));
        // The communication way text is resolved through CommunicationWay.fromString instead of a
        // mapper.
        s.setCommunicationWay(CommunicationWay.fromString(settings.getCommunicationWay()));
        s.setSinchSettings(new SinchSettingsMapper().transform(settings.getVoipSettings()));
        s.setPrivacySettings(new PrivacySettingsMapper().transform(settings.getPrivacySettings()));

        if (settings.getDevice() != null && settings.getDevice().getGps() != null) {
            s.setAccuracyLimit(settings.getDevice().getGps().getAccuracy());
        }

        if (settings.getVersion() != null) {
            s.setAndroidVersion(settings.getVersion().getAndroid());
        }

        // Fleet building and registration blocking both come from the registrations section, and
        // each is set only when that section exists.
        if (settings.getRegistrations() != null) {
            s.setFleetBuilding(settings.getRegistrations().getFleetBuilding());
        }

        if (settings.getRegistrations() != null) {
            s.setRegistration_blocked(settings.getRegistrations().getBlocked());
        }

        if (settings.getSupport() != null) {
            s.setTelephoneContact(settings.getSupport().getPhone());
        }

        // Both the wrapper and its enabled value must be non-null; otherwise the Settings default
        // stays.
        if (settings.getSendCallDriverMessageWhenNoMicPermission() != null &&
                settings.getSendCallDriverMessageWhenNoMicPermission().getEnabled() != null) {
            s.sendCallMeMessageWhenNoMicPermission(
                    settings.getSendCallDriverMessageWhenNoMicPermission().getEnabled()
            );
        }

        s.setAutoBlockAfterSOATUpdateEnabled(settings.isAutoBlockAfterSOATUpdateEnabled());
        // Views and its upload-avatar section are dereferenced without checks, like the earlier
        // getViews call.
        s.setCanUploadAvatarFromGallery(settings.getViews().getUploadAvatar().getGalleryEnabled());
        s.setFareScreenSettings(
                new FareScreenSettingsMapper().transform(settings.getViews().getFareScreen()));

        return s;
    }
}
