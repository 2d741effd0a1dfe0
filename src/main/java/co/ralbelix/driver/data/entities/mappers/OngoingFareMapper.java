/*
 * Maps an in-progress fare response into an OnGoingFare that carries its search token and, when
 * details exist, a receipt.
 */
package co.ralbelix.driver.data.entities.mappers;

import androidx.annotation.Nullable;

import co.ralbelix.common.data.entities.responses.State.ReceiptRaw;
import co.ralbelix.domain.common.models.state.Receipt;
import co.ralbelix.driver.data.entities.responses.Fare.ServiceOnGoingFaresResponse;
import co.ralbelix.driver.domain.models.OnGoingFare;

public class OngoingFareMapper {


    public OnGoingFare transform(ServiceOnGoingFaresResponse fares) {
        // Returns null when the response or its fare is missing. A fare without details still
        // yields an object, but with no receipt.
        if (fares == null || fares.getServiceFare() == null) {
            return null;
        }

        OnGoingFare ongoingFare = new OnGoingFare();
        ongoingFare.setSearchToken(fares.getServiceFare().getSearchToken());

        if (fares.getServiceFare().getDetails() != null) {
            ongoingFare.setReceipt(this.receipt(fares));
        }

        return ongoingFare;
    }

    @Nullable
    private Receipt receipt(ServiceOnGoingFaresResponse fares) {
        // Relies on transform having checked getDetails for null, so only the route can be missing
        // here.
        ReceiptRaw r = fares.getServiceFare().getDetails().getRoute();

        if (r != null) {
            return r.toReceipt();
        }

        return null;
    }
}
