/*
 * Declares the view contract for an in-ride driver screen. It covers the navigation bar, fare and
 * payment labels, tolls and discounts, pickup, destination and driver markers with route
 * polylines, back-to-back rides, passenger contact (calls, notify countdown and messages), action
 * menus, the towards, en route and won panels, and sound cues. The four REQUEST_ constants are
 * distinct int codes from 0 to 3, for driver messages, address search, fare and itinerary. Queries
 * such as canMakePhoneCall, hasPhoneCallPermission and canShowRequestPermissionRationale let a
 * caller check phone-call readiness before calling makePhoneCall, requestPhoneCallPermission,
 * showNoPhoneCallPermissionDialog or goToSettings.
 */
package co.ralbelix.driver.presentation.screens;

import android.graphics.Rect;

import co.ralbelix.common.domain.models.Location.LatLng;
import co.ralbelix.common.domain.models.Location.Venue;
import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.domain.common.models.state.Receipt;
import co.ralbelix.driver.domain.models.ExternalApp;
import co.ralbelix.driver.domain.models.State.Message;
import co.ralbelix.driver.domain.models.State.State;
import co.ralbelix.driver.domain.models.State.States;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface RideScreen extends BaseScreen {

    /**
     * Interface fields are implicitly public static final. Each code has a distinct value, so
     * callers can tell the four requests apart.
     */
    int REQUEST_DRIVER_MESSAGES = 0;
    int REQUEST_SEARCH_ADDRESS = 1;
    int REQUEST_FARE = 2;
    int REQUEST_ITINERARY = 3;

    void disableFareClick();

    void enableFareClick();

    void changeToNavigationBar();

    void minimizeNavigationBar();

    void maximizeNavigationBar();

    void setNavigationAddress(String address, Venue venue);

    void showNavigationEdit();

    void hideNavigationEdit();

    void setPassengerRideActionIconVisibility(boolean visible);

    void removePassengerMarker();

    void setTotalFare(String totalFareLabel);

    void setFare(String fareLabel);

    void setDiscountLabel(String discountRequestLabel);

    void setDiscountFare(String discountFareLabel);

    void setDiscount(String discountLabel);

    void setTolls(String tollsLabel, String tollsURL);

    /**
     * This overload adds an explanation String to the label and URL taken by the two-argument
     * form.
     */
    void setTolls(String tollsLabel, String tollsURL, String explanation);

    void setTollsInfoVisibility(boolean visible);

    void setTollsDisclaimerVisibility(boolean visible);

    /**
     * showDiscount and showStrickenPrice are separate flags, so a discount can be shown with or
     * without the stricken price.
     */
    void setPaymentFareText(String fareLabel, boolean showDiscount, boolean showStrickenPrice);

    /**
     * The time left and the delay are both longs. showCountDown lets the caller set the button
     * text without displaying the countdown.
     */
    void setNotifyCountDownTime(long notifyCountDownTimeLeft, long delay, String notifyButtonText, boolean showCountDown);

    void setPassengerRideAvatarUrl(String url);

    void setPassengerRideTitle(String title);

    void setPassengerRideAvatarForAffiliateHotel();

    void setPaymentMeanCard();

    void setPaymentMeanCash();

    void setPassengerNotes(String notes);

    /**
     * The pickup pin and the destination pin each have an ETA setter and a no-ETA counterpart,
     * together with a location text.
     */
    void setEtaPassengerPickupPin(String eta, String passengerLocation);

    void setNoEtaPassengerPickupPin();

    void setEtaDestinationPin(String eta, String destinationLocation);

    void setNoEtaDestinationPin();

    void fitMarkers();

    void setPassengerPickupMarker(LatLng startingPoint);

    void setDestinationMarker(LatLng latLng);

    void setPolylineDirections(ArrayList<LatLng> coordinates);

    void showFareInfoIcon();

    void hideFareInfoIcon();

    void showFareDialog(Receipt receipt);

    void requestPhoneCallPermission();

    void setPassengerRideActionIcon(String title, String link);

    void setSecondPassengerRideActionIconVisibility(boolean visible);

    void setSecondsPassengerAvatar(String pickupAvatar);

    void setSecondsPassengerDefaultAvatar();

    void showLiveLocIndicator();

    void showPassengerLiveMarker(LatLng passengerPoint);

    /**
     * The three flags are independent, so tolls, discounts and the receipt part of the breakdown
     * can each be shown or hidden separately.
     */
    void setBreakdownVisibility(boolean showTollsTotal, boolean showDiscountsTotal, boolean showRecipe);

    void initializeViews();

    void finishScreen();

    void setFarePaymentMeanDescription(String paymentMeanDescription);

    /**
     * The bearing is an int here, while DefaultScreen's driver-marker methods take a float
     * bearing.
     */
    void setDriverMarker(int locationMarkerRes, LatLng initialPoint, int bearing);

    void moveDriverMarker(LatLng position, int bearing);

    boolean canMakePhoneCall();

    boolean hasPhoneCallPermission();

    void makePhoneCall(String number);

    void setFarePaymentMeanCredit();

    void setFarePaymentMeanCash();

    void animateFitMarkers();

    void hidePassengerLiveMarker();

    void removeDestinationMarker();

    /**
     * The back-to-back animation needs a non-null Rect as its start point.
     */
    void backToBackRequestRideAnimationSequence(@NotNull Rect startPoint);

    void closeActionsMenu(boolean animate);

    void openActionsMenu();

    /**
     * Each panel call takes separate animate and reset flags, so a panel can be switched instantly
     * or with its state kept.
     */
    void showTowardsPanel(boolean animate, boolean reset);

    void showEnroutePanel(boolean animate, boolean reset);

    void showWonPanel(boolean animate, boolean reset);

    boolean isActionsMenuOpened();

    void initPassengerCancelAnimations();

    void cancelNotifyTimer();

    void setLocationButtonVisible(boolean visible);

    /**
     * The screen is given a States value to swap its presenter, so the presenter can follow the
     * ride state.
     */
    void changePresenter(States states);

    boolean canShowRequestPermissionRationale();

    void goToSettings();

    void stopMediaPlayer();

    void showNoPhoneCallPermissionDialog();

    void showCannotMakePhoneCallError();

    void showNotifyPanel();

    void showNotifyButton();

    void showCallPassengerDialog(State state);

    void setEnterFareActionButton();

    void playNotifySound();

    void showCallPassengerNoServiceDialog(String state);

    void showNotifyPassengerForCallMeAlert();

    void showToast(String to, String passengerNotifiedNoSuccess);

    void showCallBeatNoServiceDialog(String service);

    boolean isNotifyButtonVisible();

    void showCallBeatDialog(String service);

    /**
     * The check takes the position to test against, so the answer depends on where the driver is.
     */
    boolean areDirectionsValid(LatLng lastPosition);

    void showPassengerMessage(Message newestMessage, String passengerName);

    void playPreNotifyEnteredSound();

    /**
     * The signature matches DefaultScreen's showPassengerRatingModal, which takes a State and a
     * position.
     */
    void showPassengerRatingModal(State state, LatLng position);

    void showLiveLocTooltip(boolean show);

    void setSafetyButtonVisible(boolean visible);

    void showPreNotifyMessage();

    void openItinerary(States states);

    void setDiscountWarning();

    void playPassengerBoardedSound();

    void resetHideLoading();

    void playDestinationAddedSound();

    void showDestinationChangedDialog(String title, String message, boolean showCancel);


    void playDestinationChangedSound();

    void playClaimedSound();

    void playRideEndSound();

    void playPassengerCancelNotificationForB2BRide();

    /**
     * Back-to-back rides keep their own pickup marker and polyline, which are set, cleared and
     * removed apart from the main ones.
     */
    void setBackToBackPickupMarker(LatLng startingPoint);

    void showNavigationAppsAlert(ArrayList<ExternalApp> externalApps, LatLng position, LatLng destination, boolean b);

    void restoreViewsInCaseOfBackToBackRide();

    void setBackToBackPolylineDirections(ArrayList<LatLng> coordinates);

    void removeBackToBackPickupPinMarker();

    void clearBackToBackPolylineDirections();

    void clearPolylineDirections();

    void updateMapPadding();

    void interruptAnimationsAndStartViewRestoration();

    void hideActionButton();

    boolean isLoading();

    void hideWonPanel();

    void hideTooltip();

    void showTollsAnalysisDialog(Receipt receipt);

    void resetActionMenus();

    /**
     * resetActionMenus and addActionMenuButton let the actions menu be rebuilt one int option at a
     * time.
     */
    void addActionMenuButton(int option);

    void setEndRideActionButton();

    void setPaymentFareColorNormal();

    void hideLiveLocIndicator();

    boolean isWonPanelVisible();

    void showFarePanel();

    void showDiscountPanel();

    void setPaymentFareColorDisabled();

    void openSearchAddress(LatLng addressLatLng, boolean isPickup);

    void showActionButton();

    void setStateOnPassengersDetailsButton(boolean show);

    void showEmergencyCallDialog(String emergencyNumber);
}
