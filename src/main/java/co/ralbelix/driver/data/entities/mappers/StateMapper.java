/*
 * Converts a driver response into the domain States list by mapping each raw state in turn through
 * the single-state transform. Each state copies its id, service, type and modification time. It
 * then takes failure, affiliate, payment, receipt, booking, customer, message, safety-kit and
 * property data from the payload, and finally the state's own polling and search-token properties.
 * Nested objects go to BookingMapper, CustomerMapper and MessageMapper, or to the raw types' own
 * conversion methods.
 */
package co.ralbelix.driver.data.entities.mappers;

import androidx.annotation.Nullable;

import co.ralbelix.common.data.entities.responses.State.ReceiptRaw;
import co.ralbelix.common.presentation.utils.HelperData;
import co.ralbelix.domain.common.models.state.Receipt;
import co.ralbelix.driver.data.entities.responses.DriverResponse;
import co.ralbelix.driver.data.entities.responses.State.StatePayload;
import co.ralbelix.driver.domain.models.State.State;
import co.ralbelix.driver.domain.models.State.States;

import java.util.ArrayList;

public class StateMapper {

    public States transform(DriverResponse driverResponse) {
        // Returns null when the response or its state list is missing, while an empty list gives
        // an empty States.
        if (driverResponse == null || driverResponse.getStates() == null) {
            return null;
        }

        ArrayList<State> states = new ArrayList<>();
        // Order is preserved. A null raw entry becomes a null element, because the single-state
        // transform returns null for it.
        for (co.ralbelix.driver.data.entities.responses.State.State state : driverResponse.getStates()) {
            states.add(this.transform(state));
        }

        return new States(states);
    }

    public State transform(co.ralbelix.driver.data.entities.responses.State.State rawValue) {
        if (rawValue == null) {
            return null;
        }

        State state = new State();
        state.setId(rawValue.getId());
        state.setService(rawValue.getService());
        state.setType(rawValue.getType());
        state.setModifiedAt(rawValue.getModifiedAt());

        // Every payload-derived field keeps its default when the payload is absent.
        if (rawValue.getPayload() != null) {
            StatePayload payload = rawValue.getPayload();
            // The reason is copied even when it is null, while the responsible entity is set only
            // when present.
            state.setFailedReason(payload.getReason());

            if (payload.getResponsibleEntity() != null) {
                state.setFailedCulpable(payload.getResponsibleEntity());
            }

            if (payload.getAffiliate() != null) {
                state.setAffiliateCode(payload.getAffiliate().getCode());
            }

            if (payload.getPayment() != null) {
                state.setCash(payload.getPayment().getCash());
            }

            // Booking, customer and messages are passed to their mappers even when null, so those
            // mappers decide how to handle a missing section.
            state.setReceipt(this.receipt(payload));
            state.setBooking(new BookingMapper().transform(payload.getBooking()));
            state.setCustomer(new CustomerMapper().transform(payload.getCustomer()));
            state.setPassengerMessages(new MessageMapper().transform(payload.getMessages()));

            if (payload.getSafetyKit() != null) {
                state.setSafetyKit(payload.getSafetyKit().toSafetyKit());
            }

            if (payload.getProperties() != null) {
                state.setPropertyTollFare(payload.getProperties().isTollFare());
                state.setPropertyDeliveryCode(payload.getProperties().isDeliveryCode());
            }
        }

        // These properties belong to the state itself, separate from the payload properties read
        // above.
        if (rawValue.getProperties() != null) {
            state.setPollingFrequency(HelperData.getIntegerValue(rawValue.getProperties().getPollingFrequency()));

            if (rawValue.getProperties().getRequestSearchToken() != null) {
                state.setRequestSearchToken(rawValue.getProperties().getRequestSearchToken());
            }
        }


        // The countdown is set only when the payload, its properties and the value all exist, so
        // any missing one keeps the default.
        if (rawValue.getPayload() != null && rawValue.getPayload().getProperties() != null &&
                rawValue.getPayload().getProperties().getCountdown() != null) {
            state.setCountDownTime(rawValue.getPayload().getProperties().getCountdown());
        }

        return state;
    }

    @Nullable
    private Receipt receipt(StatePayload payload) {
        // Returns null when the payload carries no receipt; otherwise ReceiptRaw.toReceipt builds
        // it.
        ReceiptRaw r = payload.getReceipt();

        if (r != null) {
            return r.toReceipt();
        }

        return null;
    }
}
