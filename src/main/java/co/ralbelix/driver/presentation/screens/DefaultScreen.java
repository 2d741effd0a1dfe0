/*
 * Declares the view contract for the main driver screen, grouped by section: bottom-bar tabs and
 * badges, the accepted-requests option, fragment switching, the passenger-cancel modal,
 * availability animations, dialogs, the driver map marker, blocked screens, surges, error panels,
 * heat-map polygons, the side menu and ride requests. It extends TabScreen, so an implementer also
 * carries that contract. Most members are void commands. The boolean and int queries, such as
 * getActiveTab, isCancelMessageShowing, isBlockedScreenVisible, getErrorStatus, isMenuOpened,
 * hasAcceptedRequests and isRatingModalShowing, let a caller read view state back before choosing
 * a command. Many commands come in show/hide, enable/disable or available/unavailable pairs.
 */
package co.ralbelix.driver.presentation.screens;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.ralbelix.common.domain.models.Location.LatLng;
import co.ralbelix.driver.domain.models.State.State;
import co.ralbelix.driver.domain.models.heatmaps.ZoneWithSurge;
import co.ralbelix.driver.presentation.presenters.DefaultPresenter;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DefaultScreen extends TabScreen {
    // BOTTOM BAR
    void createTabs(LinkedHashMap<Integer, String> tabsInfo);
    void selectBonusesTab();
    void selectEarningsTab();
    void selectReferralsTab();
    void showTabs();
    void hideTabs();
    /**
     * Badges are addressed by tab id (DefaultPresenter's TAB_ ids), and hiding one needs the same id
     * that was used to show it.
     */
    void showBadgeForTab(int tabPosition);
    void hideBadgeForTab(int tabPosition);
    void playAvailableSound();
    void playUnavailableSound();
    void setLightStyleOnBeatTablayout();
    void setDarkStyleOnBeatTablayout();
    void setBackGroundForCurrentTabWhenUnavailable();
    void setBackGroundForCurrentTabWhenAvailable();
    /**
     * Reads back the current tab as an int, which pairs with the select*Tab commands above.
     */
    int getActiveTab();
    void disableTabs();
    void enableTabs();


    // ACCEPTED REQUESTS OPTION IN STATUS TAB
    void hideAcceptedRequests();
    /**
     * The caller passes the count already formatted as a String, plus an int label resource, so
     * both the number and its wording are chosen by the caller.
     */
    void updateAcceptedRequests(String acceptedCount, int labelRes);
    void setAcceptedRequestsUI();
    void clickedWithdrawAllAcceptedRequests();
    void hideAcceptedRequestsLabelOnRibbon();
    void showAcceptedRequestsRibbon();
    void setUnavailableUIForStatus();
    void setAvailableUIForStatus();
    void setViewVisibilitiesForIncentives();

    // FRAGMENTS
    void switchToStatus(DefaultPresenter.Input input);
    void switchToEarnings();
    void switchToReferrals();
    void fadeInFragmentContainer();

    // REFERRAL SCREEN
    void manipulateReferralsView(boolean allow);
    void switchToIncentivesTab();

    // PASSENGER CANCEL MESSAGE
    void hideBlockAndRestoreViews();
    void animateHideCancelledMsgModal();
    void hideCancelMessageNoAnim();
    boolean isCancelMessageShowing();

    // VIEWS
    void setUnavailableViewsOnStatusAfterBlocked();
    /**
     * The flag chooses whether the gradient is animated with this switch; the reverse,
     * available-to-unavailable method takes no such flag.
     */
    void animateUnavailableToAvailableWhenNotInStatus(boolean animateGradient);
    void animateFromAvailableToUnavailableWhenNotInStatus();
    void animateToStatusTabAvailable();
    void animateToStatusTabUnavailable();
    void animateFromUnavailableToAvailableOnStatusTab();
    void animateFromAvailableToUnavailableOnStatusTab();
    void animateToStatusTabBlocked();
    void animateToReferallsTabUnavailable();
    void animateToReferralsTabAvailable();
    void animateToEarningsTabUnavailable();
    void animateToEarningsTabAvailable();
    void setGradientBackgroundWhenUnavailable();


    // DIALOGS
    void showMockGPSError();
    void showGPSProblemDialog();
    void showOpenGPSPrompt();
    void showOtherDeviceConnectedDialog();
    void showWrongVersionDialog();
    void showUpdateAvatarDialog();
    void forceLogout();

    /**
     * The driver name and avatar may be null. animateToPoint chooses whether the map moves to
     * startingPoint as the marker is placed. moveDriversMarker and removeDriversMarker act on this
     * same marker.
     */
    void initDriverMarker(LatLng startingPoint, float bearing, @Nullable String driverName, @Nullable String driverAvatar, boolean animateToPoint);
    void moveDriversMarker(LatLng position, float bearing);
    void removeDriversMarker();
    void recreate();
    /**
     * The zoom is a float passed along with the target point, so moving and zooming happen in one
     * call.
     */
    void moveMapToPosition(LatLng point, float zoom);
    void removePreviousStateFromIntent();
    void disableAnimProtector();
    void enableAnimProtector();
    boolean isBlockedScreenVisible();

    // NIGHT MODE
    void toggleNightMode(@Nullable View view);

    /**
     * The icon must be a drawable resource, as the annotation requires. Separate transition names
     * are given for the modal and for its icon.
     */
    void animateShowPassengerCancelledModal(String title, String subtitle, @DrawableRes int iconRes, String modalTransitionName, String iconTransitionName);

    // BLOCKED SCREENS

    void initBlockedViews();
    void emptyBlockingViews();
    /**
     * The timed block takes the remaining time as an int count of seconds. The forever,
     * criminal-records and invoicing variants take only text.
     */
    void showBlockedTimerScreen(int secondsUntilRelease, String reason, String blockMessage);
    void showBlockedForeverScreen(String title, String message);
    void showBlockedForCriminalRecordsScreen(String title, String detailsBlocked);
    /**
     * Both strings are annotated NonNull, unlike the other blocked-screen methods, which carry no
     * annotation.
     */
    void showBlockedForMissingInvoicingDetailsScreen(@NonNull String title, @NonNull String detailsBlocked);
    // END BLOCKED SCREENS

    // SURGES
    void updateSurgesMarkers();
    void hideSurgesMarkers();

    // ERROR PANELS

    void showSelectedErrorPanel(int panelId);
    void clearSelectedErrorPanel(int panelId);
    /**
     * Each error panel is addressed by an int id. This query reads the state of the panel with
     * that id, which showSelectedErrorPanel and clearSelectedErrorPanel set and clear.
     */
    boolean getErrorStatus(int panelId);
    void forceHideAnimationErrorPanel(int panelId);
    /**
     * Shows the panel panelId while another panel is showing.
     */
    void forceAnimateInternetError(int panelId);

    // HEAT_MAP
    void drawPolygons(@NotNull List<ZoneWithSurge> zones);
    /**
     * This is the single-zone counterpart to drawPolygons. clearPolygons removes polygons by a
     * String tag rather than by zone.
     */
    void addPolygon(ZoneWithSurge zone);
    void clearPolygons(String tag);
    void finishScreen();
    void surgeOption(boolean haveSurgeOption);
    void closeMenu();
    void enableMenu();
    void openMenu();
    boolean isMenuOpened();
    /**
     * Back with no menu or modal open: the screen's own back.
     */
    void handleBackPressed();

    void setMapPadding();

    /**
     * This does what setMapTopPadding does and also recenters the map; both take the top padding
     * as an int.
     */
    void setMapTopPaddingValueAndCenterMap(int topPadding);

    void setMapTopPadding(int topPadding);

    // RIDE REQUEST

    void showRequestActions();

    void destroyRequest();

    boolean hasAcceptedRequests();

    boolean isRatingModalShowing();

    /**
     * The signature matches RideScreen's showPassengerRatingModal, which takes a State and a map
     * position.
     */
    void showPassengerRatingModal(State state, LatLng position);
    void hidePassengerRating();

}
