/*
 * Declares a toll-fare dialog that is shown from a Receipt, filled with an amount string and
 * receipt items, can hide its list or amount, shows an explanation from the receipt, and is then
 * dismissed.
 */
package co.ralbelix.driver.presentation.screens;

import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.domain.common.models.state.Receipt;
import co.ralbelix.domain.common.models.state.ReceiptItem;

import java.util.ArrayList;

public interface TollFareDialogScreen extends BaseScreen {

    void show(Receipt receipt);

    void fillTollFareAmount(String amountStr);

    void fillTollFareItems(ArrayList<ReceiptItem> items);

    void hideTollFareList();

    void hideTollFareAmount();

    void fillTollDescription();

    void showExplanation(Receipt receipt);

    void dismiss();
}
