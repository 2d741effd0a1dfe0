/*
 * Maps a fare quote response into a FareCalculation by copying the search token, product id, total
 * amount, formatted total and ETA, then attaching a receipt built from the route details.
 */
package co.ralbelix.driver.data.entities.mappers.FareCalculation;

import androidx.annotation.Nullable;

import co.ralbelix.common.data.entities.responses.State.ReceiptRaw;
import co.ralbelix.domain.common.models.state.Receipt;
import co.ralbelix.driver.data.entities.responses.Fare.ServiceFare;
import co.ralbelix.driver.domain.models.FareCalculation;

public class FareCalculationMapper {

    public FareCalculation transform(ServiceFare serviceFare) {
        if (serviceFare == null) {
            return null;
        }

        FareCalculation fare = new FareCalculation();
        fare.setSearch_token(serviceFare.getSearchToken());
        fare.setIdProduct(serviceFare.getIdProduct());

        // Details, route, total and nav are dereferenced without checks, so a non-null response
        // must contain all of them.
        fare.setAmount(serviceFare.getDetails().getRoute().getTotal().getAmount());
        fare.setAmountFormated(serviceFare.getDetails().getRoute().getTotal().getFormatted());
        fare.setEta(serviceFare.getDetails().getNav().getEta());

        fare.setReceipt(this.receipt(serviceFare));

        return fare;
    }

    @Nullable
    private Receipt receipt(ServiceFare serviceFare) {
        // Delegates to ReceiptRaw.toReceipt and yields null when the route is absent.
        ReceiptRaw r = serviceFare.getDetails().getRoute();

        if (r != null) {
            return r.toReceipt();
        }

        return null;
    }
}
