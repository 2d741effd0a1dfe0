/*
 * Declares the view commands for a final-fare screen: total and tariff fare labels, toll details
 * (single toll, joined tolls, info panel, add-tolls panel and toll fare dialog), the discount
 * breakdown, card and cash payment warnings, a loading state, and the screen title and layout.
 * Fare amounts arrive as ready Strings, so formatting stays with the caller, and most visibility
 * changes come as show/hide pairs.
 */
package co.ralbelix.driver.presentation.screens;

import android.text.SpannableStringBuilder;

import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.domain.common.models.state.Receipt;

public interface FinalFareScreenLeg extends BaseScreen {
    void setTotalFareInButton(String totalFareLabel);

    void setBreakdownTariffFare(String tariffFareLabel);

    void showTollBreakDownInfoButton();

    void hideTollBreakDownInfoButton();

    void hideTollsLayout();

    void showTollsLayout();

    void showFareLoading();

    void hideFareLoading();

    void showFullBreakDownLayout();

    void hideFullBreakDownLayout();

    void showTollInfoPanel(SpannableStringBuilder spannableFareText);

    void hideTollsBtn();

    void showTariffLayout();

    void showSingleTollLayout();

    void hideSingleTollLayout();

    /**
     * This takes the count of joined tolls rather than text, so the implementation builds the
     * wording.
     */
    void setTollDescription(int tollsJoined);

    void setTolllFare(String tollFareLabel);

    void showSelectedPaymentWithCardWarning();

    void showSelectedPaymentWithCashWarning();

    void setRoundedFareLabelVisibility(boolean show);

    void finishScreen();

    /**
     * The layout and the title in setScreenTitle are both given as ints rather than as inflated
     * views or text.
     */
    void initScreenWithLayout(int layout);

    void setScreenTitle(int title);

    void showDiscountLayout();

    void hideDiscountLayout();

    void setBreakdownDiscount(String discount);

    void setBreakdownTotalFareAfterDiscount(String totalFareLabel);

    void showSingleTollDescription(String description);

    void showPrepaidLabel();

    void showTollFareDialog(Receipt receipt);

    void showAddTollsPanel();

}
