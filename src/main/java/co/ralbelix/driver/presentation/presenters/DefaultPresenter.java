/*
 * Runs the driver app's main screen. It turns Otto bus replies about the account, status changes,
 * position uploads, accepted requests and badges into calls on a DefaultScreen, and it starts and
 * stops the location, position-upload, socket and surge tasks. initialize must run first: it
 * registers on the bus, builds the tabs, requests the account and stores the Input that mapReady,
 * updateSurgeMarkersVisibility and clearRequestInput read later. Availability and blocking live in
 * the "available" and "blocked" shared preferences, which most branches consult. Status changes
 * and logout run as asynchronous steps, and each step continues in a @Subscribe handler when its
 * reply arrives.
 */
package co.ralbelix.driver.presentation.presenters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import co.ralbelix.common.domain.executors.BusProvider;
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase;
import co.ralbelix.common.domain.models.Location.LatLng;
import co.ralbelix.common.domain.models.Location.Location;
import co.ralbelix.common.domain.models.errors.Error;
import co.ralbelix.common.presentation.components.navigation.Navigator;
import co.ralbelix.common.presentation.presenters.Presenter;
import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.common.presentation.utils.DeepLinkHandler;
import co.ralbelix.common.presentation.utils.FutureTask;
import co.ralbelix.common.presentation.utils.SoundUtils;
import co.ralbelix.common.presentation.utils.location.LocationClientError;
import co.ralbelix.common.presentation.utils.location.LocationUpdater;
import co.ralbelix.driver.R;
import co.ralbelix.driver.data.repository.Account.AccountRepository;
import co.ralbelix.driver.data.repository.AvatarDialogSkipRepository;
import co.ralbelix.driver.data.repository.ReadBlogRepository;
import co.ralbelix.driver.data.repository.Requests.RequestsRepository;
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository;
import co.ralbelix.driver.data.repository.StatusRepository;
import co.ralbelix.driver.data.repository_cached.account.BonusesSettingsDataStatic;
import co.ralbelix.driver.data.repository_cached.account.DriverMenuDataStatic;
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase;
import co.ralbelix.driver.domain.interactors.Account.UpdateAccountUseCase;
import co.ralbelix.driver.domain.interactors.AddAvatarDialogSkipUseCase;
import co.ralbelix.driver.domain.interactors.ChangeStatusUseCase;
import co.ralbelix.driver.domain.interactors.ReadBlogUseCase;
import co.ralbelix.driver.domain.interactors.Requests.WithdrawAcceptedRequestsUseCase;
import co.ralbelix.driver.domain.interactors.Socket.SocketUseCase;
import co.ralbelix.driver.domain.models.Account.AccountResponse;
import co.ralbelix.driver.domain.models.Account.BlockStatus;
import co.ralbelix.driver.domain.models.Account.UpdateAccount;
import co.ralbelix.driver.domain.models.ChangeStatusResponse;
import co.ralbelix.driver.domain.models.CustomEvent.CustomEventChangeStatus;
import co.ralbelix.driver.domain.models.CustomEvent.CustomEventExitApp;
import co.ralbelix.driver.domain.models.CustomEvent.CustomEventNightModeChange;
import co.ralbelix.driver.domain.models.CustomEvent.CustomEventUpdatePresenter;
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents;
import co.ralbelix.driver.domain.models.Interceptors;
import co.ralbelix.driver.domain.models.OAuth.SuccessReLoginEvent;
import co.ralbelix.driver.domain.models.RequestsHandler;
import co.ralbelix.driver.domain.models.State.State;
import co.ralbelix.driver.domain.models.StatesStatus;
import co.ralbelix.driver.domain.models.UpdatePositionResponse;
import co.ralbelix.driver.domain.models.Vehicle;
import co.ralbelix.driver.domain.models.badges.GetBadgesResponse;
import co.ralbelix.driver.domain.models.errors.ChangeStatusError;
import co.ralbelix.driver.domain.models.errors.UpdateAccountError;
import co.ralbelix.driver.domain.models.errors.UpdatePositionError;
import co.ralbelix.driver.domain.models.errors.WithdrawAcceptedRequestsError;
import co.ralbelix.driver.domain.models.heatmaps.ZoneWithSurge;
import co.ralbelix.driver.domain.models.request.RequestExpired;
import co.ralbelix.driver.domain.models.request.RequestLost;
import co.ralbelix.driver.domain.models.successes.Requests.AcceptedRequestsResponse;
import co.ralbelix.driver.domain.models.successes.Requests.WithdrawAcceptedCalls;
import co.ralbelix.driver.presentation.components.Dialogs;
import co.ralbelix.driver.presentation.components.services.DriverService;
import co.ralbelix.driver.presentation.components.services.SocketService;
import co.ralbelix.driver.presentation.screens.DefaultScreen;
import co.ralbelix.driver.presentation.utils.AcceptedRequestsManager;
import co.ralbelix.driver.presentation.utils.DeepLinkProcessor;
import co.ralbelix.driver.presentation.utils.FormatUtils;
import co.ralbelix.driver.presentation.utils.NightModeDelegate;
import co.ralbelix.driver.presentation.utils.SurgeTaskDelegate;
import co.ralbelix.driver.presentation.utils.Values;

import com.leanplum.Leanplum;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DefaultPresenter extends BasePresenter implements Presenter {

    /**
     * Names set on ChangeStatusErrors built locally, so a closed GPS or a position without
     * coordinates, found before any server call, goes through the same bus handler as a server
     * error.
     */
    private static final String ERROR_NAME_GPS_CLOSED = "_ERROR_GPS_IS_CLOSED_";
    private static final String ERROR_NAME_INVALID_COORDINATES = "_ERROR_GPS_HAS_NO_COORDINATES_";
    /**
     * Passed with the surge web view so that screen's result can be told apart from other results.
     */
    public static final int REQUEST_CODE_SURGE = 100;

    /**
     * Block types compared in initBlockStatusTasks against BlockStatus.getType(). The SOAT and
     * avatar types send the driver to a forced update screen instead of the blocked screen.
     */
    public static final String BLOCKED_FOR_SOAT_REJECTED = "_DRIVER_BLOCKED_SOAT_REJECTED_ERROR_";
    public static final String BLOCKED_FOR_PAYMENT_ERROR = "_DRIVER_PAYMENT_ERROR_";
    public static final String BLOCKED_FOR_AVATAR_SKIPPED = "_DRIVER_BLOCKED_AVATAR_SKIPPED_ERROR_";

    /**
     * Tab ids. They are the keys of the map given to createTabs and of visibleBadges, and they are
     * compared with getActiveTab() and with the value passed to onTabSelected.
     */
    public static final int TAB_STATUS = 0;
    public static final int TAB_REFERRALS = 1;
    public static final int TAB_EARNINGS = 2;
    public static final int TAB_BONUSES = 3;
    private DefaultScreen screen;
    /**
     * Set while logoutChecksAndActions waits for a withdraw or a status change to finish. The
     * success handlers then call logout again, and onChangeStatusError clears the flag.
     */
    private boolean forceExit = false;
    /**
     * Counts network retries of the withdraw-all call. It allows at most 2 retries and is reset on
     * success or when the error is shown.
     */
    private int counterWithdrawAll = 0;
    /**
     * Latest location from LocationUpdater. It stays null until the first update, and until then
     * getDriverPosition falls back to values stored in shared preferences.
     */
    private Location driverPosition;
    private boolean onMapReady = false;
    /**
     * True once the driver has moved the map. While it is true, new locations move only the marker
     * and not the camera.
     */
    private boolean driverInteractedWithMap = false;
    /**
     * -1 means not measured yet. setViewsTopPadding accepts only the first value or a repeat of
     * that same value.
     */
    private int viewsTopPadding = -1;
    /**
     * Remembers that the surge page was opened from the button, so showCorrectScreenAfterRequest
     * can reopen it after a request flow.
     */
    private boolean surgeOpened;
    /**
     * Set by handleInput inside initialize. Methods that read it need initialize to have run
     * before them.
     */
    private Input input;
    /**
     * Keeps the avatar dialog from being shown again by later checkInterceptors runs during this
     * presenter's lifetime.
     */
    private boolean hasSeenAvatarDialog;
    /**
     * Latest AccountResponse from the bus, null until onAccountResponse runs. Anything that
     * reaches getBlockStatus or getAccountResponse().getAccount() needs it to be set.
     */
    private AccountResponse account;
    /**
     * Flags filled by the checkInterceptors chain. A fresh instance replaces it whenever a step
     * stops the chain.
     */
    private Interceptors interceptors;
    private RequestsHandler requestsHandler;
    private AcceptedRequestsManager requestsManager;
    private Navigator navigator;
    private State previousState;
    /**
     * Local record that the cancel message is shown. It is checked together with
     * screen.isCancelMessageShowing so the message is not dispatched twice.
     */
    private boolean isCancelMessageShowing = false;
    /**
     * Consecutive network failures of position uploads, capped at 6. Reaching 6 shows the network
     * panel, and any upload success sets it back to 0. For example, five failures in a row leave
     * the panel hidden and the sixth shows it.
     */
    private int networkErrorTries = 0;
    /**
     * Created lazily by startLocationService and set to null by stopLocationService, so repeated
     * starts never create a second updater.
     */
    private LocationUpdater locationUpdater;
    /**
     * Each location from LocationUpdater is passed to onLocationResponse. The callback returns
     * Unit.INSTANCE because it is a Kotlin function type.
     */
    private Function1<Location, Unit> locationCallback = new Function1<Location, Unit>() {
        @Override
        public Unit invoke(Location location) {
            onLocationResponse(location);
            return Unit.INSTANCE;
        }
    };

    private Function1<LocationClientError, Unit> errorCallback = new Function1<LocationClientError, Unit>() {
        @Override
        public Unit invoke(LocationClientError locationClientError) {
            return Unit.INSTANCE;
        }
    };

    /**
     * Runs any pending deep link action through DeepLinkHandler, with handlers bound to this
     * presenter's screen and account. No deep link runs while the "blocked" preference is set.
     */
    private void checkForDeepLink() {
        if (!getSharedPreferencesBoolean("blocked")) {
            DeepLinkProcessor.CustomDeepLinkHandler deepLinkHandler = new DeepLinkProcessor.CustomDeepLinkHandler() {
                @Override
                public void onBalance() {
                    // Balance links open the native balance screen when show_native_my_balance is
                    // set, and the account history web view otherwise.
                    analyticsFirebaseSendEvent(FirebaseAnalyticsEvents.BALANCE_SEEN_FROM_PUSH);
                    if (getSharedPreferencesBoolean("show_native_my_balance")) {
                        getNavigator().navigateToMyBalance(screen.getScreenContext());
                    } else {
                        getNavigator().navigateToAccountHistoryWebView(screen.getScreenContext());
                    }
                }

                @Override
                public void onChangeEmail() {
                    String email = account != null ? account.getAccount().getEmail() : null;
                    // An empty or missing email, or an account not loaded yet, is replaced by a
                    // placeholder label before opening the change-email screen.
                    if (email == null || email.isEmpty()) {
                        email = getString(R.string.profileNoEmailKey);
                    }
                    getNavigator().navigateToChangeEmail(screen.getScreenContext(), email, 0);
                }

                @Override
                public void onBlog() {
                    // navigator.blogUrl builds the address from the blog_menu_url and tips
                    // preferences. A null result shows the no-internet message instead of
                    // navigating.
                    String blogUrl = navigator.blogUrl(getSharedPreferencesString("blog_menu_url"), getSharedPreferencesString("tips"));
                    if (blogUrl == null) {
                        onBlogClickedWithoutUrl();
                    } else {
                        onBlogClickedWithUrl(blogUrl);
                    }
                }

                private void onBlogClickedWithoutUrl() {
                    Error error = new Error();
                    error.setMessage(getString(R.string.nointernet_label));
                    screen.showSimpleError(error);
                }

                private void onBlogClickedWithUrl(String blogUrl) {
                    navigator.navigateToInternalWebView(screen.getScreenContext(), blogUrl, getString(R.string.blogKey));
                    // The blog is marked as read only after the web view has been opened.
                    executeUseCase(new ReadBlogUseCase(ReadBlogRepository.getInstance()));
                }

                @Override
                public void onSurge() {
                    // Unlike onSurgeClicked, this does not set surgeOpened, so
                    // showCorrectScreenAfterRequest will not reopen the page.
                    navigateToSurge();
                }
            };

            DeepLinkProcessor deepLinkProcessor = new DeepLinkProcessor(screen.getScreenContext(), getNavigator(), deepLinkHandler);
            DeepLinkHandler.INSTANCE.executeDeepLinkAction(deepLinkProcessor);
        }
    }

    /**
     * Only stores the collaborators. Bus registration and service starts wait for initialize.
     */
    public DefaultPresenter(DefaultScreen screen, RequestsHandler requestsHandler, AcceptedRequestsManager requestsManager, Navigator navigator, SurgeTaskDelegate surgeTaskDelegate) {
        this.screen = screen;
        this.requestsHandler = requestsHandler;
        this.requestsManager = requestsManager;
        this.navigator = navigator;
        this.surgeTaskDelegate = surgeTaskDelegate;
    }

    public void initialize(Input input) {
        register();
        registerStateListener();
        setUpTabs();
        StatesStatus.getInstance().setLastStates(null);
        getAccount();
        checkNotifications();
        resetSoundNotificationFlag();
        if (!getSharedPreferencesBoolean("blocked")) {
            startSurgeTask();
            initAvailabilityViews();
            updatePositionService();
        }
        if (!input.hasIncomingRequest) {
            setAcceptedRequestsUI();
        }
        handleInput(input);
        checkForDeepLink();
        sendFirstTimeLeanplumStates();
    }

    /**
     * Starts the surge task only when heatmaps_enabled is set and the task is not already running,
     * so calls from initialize and refreshAccount never start it twice.
     */
    public void startSurgeTask() {
        if (getSharedPreferencesBoolean("heatmaps_enabled") && !surgeTaskDelegate.isTaskRunning()) {
            surgeTaskDelegate.initAndStartTask();
        }
    }

    private void initAvailabilityViews() {
        if (isAvailable()) {
            screen.setAvailableUIForStatus();
        } else {
            screen.setUnavailableUIForStatus();
        }
    }

    public void setAvailableUIForTabLayout() {
        if (isNightModeNowActive()) {
            screen.setDarkStyleOnBeatTablayout();
        } else {
            screen.setLightStyleOnBeatTablayout();
        }
    }

    /**
     * Builds a new NightModeDelegate on every call, keyed by the screen's class name, so no answer
     * is cached here.
     */
    public boolean isNightModeNowActive() {
        NightModeDelegate nightModeDelegate = new NightModeDelegate(screen.getScreenContext(), screen.getClass().getName());
        return nightModeDelegate.isNightModeNowActive();
    }

    /**
     * The panels are checked only while the driver is available. unavailableActions clears both
     * panels through clearNotifications.
     */
    private void checkNotifications() {
        if (isAvailable()) {
            checkNetworkNotification();
            checkGPSNotification();
        }
    }

    /**
     * Sends the Available state to Leanplum only for a first-time Input while the driver is
     * already available. Later changes are sent from availableActions and onChangeStatusSuccess.
     */
    private void sendFirstTimeLeanplumStates() {
        if (input.isFirstTime()) {
            if (isAvailable()) {
                leanplumAdvanceToState("Available");
            }
        }
    }

    /**
     * The previous state is stored after the full initialize. resume later decides whether it
     * becomes a rating or a cancellation message.
     */
    public void initialize(Input input, @NonNull State state) {
        initialize(input);
        handlePreviousState(state);
    }

    private void clearNotifications() {
        // Resetting the count means the network panel needs six new failures before it shows
        // again.
        resetNetworkErrorTries();
        // error panel 1 is the GPS panel, error panel 0 the network panel
        screen.clearSelectedErrorPanel(1);
        screen.clearSelectedErrorPanel(0);
    }

    private void resetNetworkErrorTries() {
        networkErrorTries = 0;
    }

    /**
     * Shows panel 1 when the position is outdated and hides it otherwise. The position may be live
     * or read back from preferences. The status checks stop a panel that is already in the wanted
     * state from being shown or cleared again.
     */
    private void checkGPSNotification() {
        if (getDriverPosition().isOutdated()) {
            if (!screen.getErrorStatus(1)) {
                screen.showSelectedErrorPanel(1);
            }
        } else {
            if (screen.getErrorStatus(1)) {
                screen.clearSelectedErrorPanel(1);
            }
        }
    }

    /**
     * When the GPS panel is already up, the network panel uses the force-animate and force-hide
     * calls instead of the plain show and clear. Nothing happens if panel 0 is already in the
     * wanted state.
     */
    private void checkNetworkNotification() {
        if (networkErrorTries >= 6) {
            if (!screen.getErrorStatus(0)) {
                if (screen.getErrorStatus(1)) {
                    screen.forceAnimateInternetError(0);
                } else {
                    screen.showSelectedErrorPanel(0);
                }
            }
        } else {
            if (screen.getErrorStatus(0)) {
                if (screen.getErrorStatus(1)) {
                    screen.forceHideAnimationErrorPanel(0);
                } else {
                    screen.clearSelectedErrorPanel(0);
                }
            }
        }
    }

    /**
     * Stopping at 6 keeps the counter at the threshold used by checkNetworkNotification. A single
     * upload success then brings it back to 0.
     */
    private void countNetworkErrorTries() {
        if (networkErrorTries < 6) {
            networkErrorTries++;
        }
    }

    public void handleLocationResponse(Location driverPosition) {
        setDriverPosition(driverPosition);
    }

    /**
     * The first call creates the stored Location. Later calls copy into that same object, so the
     * reference returned by getDriverPosition keeps seeing new values.
     */
    public void setDriverPosition(Location driverPosition) {
        if (this.driverPosition == null) {
            this.driverPosition = new Location(true);
        }

        this.driverPosition.copyFrom(driverPosition);
    }

    @Override
    protected BaseScreen getScreen() {
        return screen;
    }

    /**
     * Accepted requests come first: the menu, the rating and the cancel message are closed and the
     * previous state is dropped, so no post-trip modal appears while requests are pending.
     * Otherwise a cancellation message wins over a rating. Both need a previousState kept by
     * handlePreviousState.
     */
    @Override
    public void resume() {
        checkNotifications();
        if (hasAcceptedRequests()) {
            screen.closeMenu();
            dismissRatingModal();
            dismissPassCancelledMessage();
            clearPreviousState();
        } else {
            if (shouldShowPassengerCancelled()) {
                dispatchDisplayPassengerCancelled();
            } else {
                if (shouldShowPassengerRating()) {
                    dispatchDisplayRating(previousState);
                }
            }
        }
    }

    private boolean shouldShowPassengerRating() {
        return previousState != null && previousState.isFare();
    }

    @Override
    public void pause() {
        // If the rating modal is showing, dismissing it also drops previousState, so the next
        // resume does not show it again.
        dismissRatingModal();
    }

    @Override
    public void destroy() {
        // Stops what initialize and the location flow set up: the surge task, the bus
        // subscription, the state listener and the location updates, then the screen's request.
        surgeTaskDelegate.stopTask();
        unregister();
        unregisterStateListener();
        stopLocationService();
        screen.destroyRequest();
    }

    @Override
    public void onReloginError() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    public void onMenuClicked() {
        screen.openMenu();
    }

    /**
     * Replaces every polygon tagged "surge" with the given zones. Marker visibility is then
     * applied again, because it depends on whether an incoming request is shown.
     */
    public void drawPolygons(List<ZoneWithSurge> zones) {
        screen.clearPolygons("surge");
        for (ZoneWithSurge zoneWithSurge : zones) {
            screen.addPolygon(zoneWithSurge);
        }
        updateSurgeMarkersVisibility();
    }

    /**
     * Back is ignored while the rating modal or the cancellation message is up. Otherwise an open
     * menu closes before the screen handles the back press.
     */
    public void backPressed() {
        if (!screen.isRatingModalShowing() && !screen.isCancelMessageShowing()) {
            if (screen.isMenuOpened()) {
                screen.closeMenu();
            } else {
                screen.handleBackPressed();
            }
        }
    }

    /**
     * Launch options for the screen: which tab to open, whether to force a new status view, and
     * whether an incoming request is shown. Only the factories create it, and being Serializable
     * it can be put in an Intent extra.
     */
    public static class Input implements Serializable {
        /**
         * Copies of the outer tab ids. TAB_BONUSES has no copy here, so createForBonuses and
         * isTabBonuses use the outer value 3.
         */
        private static final int TAB_STATUS = 0;
        private static final int TAB_REFERRALS = 1;
        private static final int TAB_EARNINGS = 2;
        private boolean forceNew;
        private boolean hasIncomingRequest;
        private int tab;
        /**
         * No factory sets this. Callers set it with setFirstTime, and sendFirstTimeLeanplumStates
         * reads it.
         */
        private boolean firstTime;

        /**
         * Status tab with forceNew set. showCorrectScreenAfterRequest uses it to switch back to
         * status when requests have been accepted.
         */
        public static Input createForceStatus() {
            Input input = new Input();
            input.tab = TAB_STATUS;
            input.forceNew = true;
            return input;
        }

        public static Input createForStatus() {
            Input input = new Input();
            input.tab = TAB_STATUS;
            return input;
        }

        public static Input createForReferrals() {
            Input input = new Input();
            input.tab = TAB_REFERRALS;
            return input;
        }

        public static Input createForEarnings() {
            Input input = new Input();
            input.tab = TAB_EARNINGS;
            return input;
        }

        public static Input createForBonuses() {
            Input input = new Input();
            input.tab = TAB_BONUSES;
            return input;
        }

        /**
         * Opens on status with hasIncomingRequest true. That makes handleInput show the request
         * actions and skip tab selection.
         */
        public static Input createForIncomingRequest() {
            Input input = new Input();
            input.tab = TAB_STATUS;
            input.hasIncomingRequest = true;
            return input;
        }

        private Input() {
        }

        public boolean isForceNew() {
            return forceNew;
        }

        public boolean hasIncomingRequest() {
            return hasIncomingRequest;
        }

        /**
         * Also decides whether mapReady applies the default map padding and whether surge markers
         * show.
         */
        public void setHasIncomingRequest(boolean hasIncomingRequest) {
            this.hasIncomingRequest = hasIncomingRequest;
        }

        public boolean isTabStatus() {
            return tab == TAB_STATUS;
        }

        public boolean isTabReferrals() {
            return tab == TAB_REFERRALS;
        }

        public boolean isTabEarnings() {
            return tab == TAB_EARNINGS;
        }

        public boolean isTabBonuses() {
            return tab == TAB_BONUSES;
        }

        public void setFirstTime(boolean value) {
            firstTime = value;
        }

        public boolean isFirstTime() {
            return firstTime;
        }
    }

    /**
     * Unlike the deep link path, this sets surgeOpened, so the page can be reopened after a
     * request flow.
     */
    public void onSurgeClicked() {
        surgeOpened = true;
        navigateToSurge();
    }

    /**
     * Does nothing when the driver menu has no dynamic pricing URL. The Token preference and
     * REQUEST_CODE_SURGE go to the web view along with the URL.
     */
    private void navigateToSurge() {
        String url = DriverMenuDataStatic.getInstance().getDriverMenu().getDriverDynamicPricingUrl();
        if (url != null && !url.isEmpty()) {
            navigator.navigateToInternalWebView(screen.getScreenContext(), url, null,
                    getSharedPreferencesString("Token"), null, null, REQUEST_CODE_SURGE);
        }
    }

    public void getAccount() {
        // The reply arrives later on the bus, in onAccountResponse.
        executeUseCase(new AccountUseCase(AccountRepository.INSTANCE));
    }

    public AccountResponse getAccountResponse() {
        return this.account;
    }

    /**
     * Only valid after the account is loaded, because it reads through getAccountResponse().
     */
    private BlockStatus getBlockStatus() {
        return getAccountResponse().getAccount().getPropertyBlockStatus();
    }

    private void setAccount(AccountResponse account) {
        this.account = account;
    }

    /**
     * Toggles availability, and does nothing while requests are accepted. Off the status tab while
     * unavailable, it only starts the screen animation and returns. Otherwise it disables tabs and
     * shows loading, then runs local GPS and coordinate checks; a failing check posts a
     * ChangeStatusError and stops here. When the driver is going from available, the socket
     * service stops before the request, and onChangeStatusError restarts it if the change fails.
     */
    public void changeStatus(boolean isResumeAlive) {
        if (hasAcceptedRequests()) {
            return;
        }

        screen.enableAnimProtector();

        if (isOnStatus() || isAvailable()) {
            screen.disableTabs();
            screen.showLoading();
        } else {
            changeAvailabilityWhenNotInStatus(isResumeAlive);
            return;
        }

        if (handleGPSClosed()) return;

        if (handleInvalidCoordinates()) return;

        if (isAvailable()) {
            stopSocketService();
        }

        executeChangeStatusUseCase(isResumeAlive);
    }

    /**
     * Posting the error instead of showing it directly lets onChangeStatusError restore the tabs,
     * the loading view and the animation protector in the same way as for a server error.
     */
    private boolean handleGPSClosed() {
        if (isGPSClosed()) {
            ChangeStatusError changeStatusError = new ChangeStatusError();
            changeStatusError.setName(ERROR_NAME_GPS_CLOSED);
            getBusInstance().post(changeStatusError);
            return true;
        }
        return false;
    }

    /**
     * Only a non-null position that has no coordinates is rejected here.
     */
    private boolean handleInvalidCoordinates() {
        LatLng position = getDriverPosition().getPosition();
        if (position != null) {
            if (position.hasNoCoordinates()) {
                ChangeStatusError changeStatusError = new ChangeStatusError();
                changeStatusError.setName(ERROR_NAME_INVALID_COORDINATES);
                getBusInstance().post(changeStatusError);
                return true;
            }
        }
        return false;
    }

    /**
     * The requested state is the opposite of the stored flag: with "available" true the use case
     * gets false, and with it false it gets true. reason=user_action is added only when
     * isResumeAlive is true, and logout's changeStatus(true) passes true.
     */
    private void executeChangeStatusUseCase(boolean isResumeAlive) {
        LatLng position = getDriverPosition().getPosition();
        HashMap<String, String> fields = new HashMap<>();
        fields.put("lat", position.getLatString());
        fields.put("lng", position.getLonString());
        if (isResumeAlive) {
            fields.put("reason", "user_action");
        }

        executeUseCase(new ChangeStatusUseCase(!isAvailable(), fields, StatusRepository.getInstance()));
    }

    public void openGPSSettings() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        screen.getScreenContext().startActivity(gpsOptionsIntent);
    }

    /**
     * The ribbon is shown or hidden only off the status tab. The count is always refreshed as two
     * digits, with the singular string when exactly one request is accepted. checkForSurge then
     * sets the surge button, which it hides while requests are accepted.
     */
    private void setAcceptedRequestsUI() {
        if (!isOnStatus()) {
            if (hasAcceptedRequests()) {
                screen.showAcceptedRequestsRibbon();
                screen.surgeOption(false);
            } else {
                screen.hideAcceptedRequests();
            }
        }
        checkForSurge();
        screen.updateAcceptedRequests(FormatUtils.formatIntegerTwoDigits(requestsManager.getAcceptedRequestsNumber()), requestsManager.hasOneAccepted() ? R.string.requestSuccessToast : R.string.claimedRidesKey);
    }

    /**
     * Never returns null. Before the first location it builds a new Location from preferences on
     * every call, so changes made to that object are not kept.
     */
    @NonNull
    private Location getDriverPosition() {
        if (this.driverPosition != null) {
            return driverPosition;
        }

        return getLastFromPrefs();
    }

    /**
     * Rebuilds the last known position from the latitude, longtitude, speed, bearing and altitude
     * preferences.
     */
    private Location getLastFromPrefs() {
        Location location = new Location(true);
        LatLng latLng = new LatLng(getSharedPreferencesDouble("latitude"), getSharedPreferencesDouble("longtitude"));
        location.setPosition(latLng);
        location.setSpeed(getSharedPreferencesFloat("speed"));
        location.setBearing(getSharedPreferencesInt("bearing"));
        location.setAltitude(getSharedPreferencesFloat("altitude"));
        return location;
    }

    /**
     * The surge button shows only when the account is loaded, the dynamic pricing URL is
     * non-empty, the block status has no type and no requests are accepted. In every other case,
     * including no account yet, it is hidden.
     */
    public void checkForSurge() {
        boolean showSurgeOption = false;
        if (account != null) {
            String url = account.getDriverMenu().getDriverDynamicPricingUrl();
            if (!(url == null) && !url.isEmpty() && !getBlockStatus().hasType() && !hasAcceptedRequests()) {
                showSurgeOption = true;
            }
        }
        screen.surgeOption(showSurgeOption);
    }

    /**
     * The result comes back in onWithdrawAcceptedResponse or onWithdrawAcceptedError, and the
     * error handler may call this again to retry.
     */
    public void clickedRejectAll() {
        executeUseCase(new WithdrawAcceptedRequestsUseCase(RequestsRepository.getInstance()));
    }

    private void setForceExit(boolean forceExit) {
        this.forceExit = forceExit;
    }

    /**
     * The location updater always starts. The position upload service runs only while available;
     * when unavailable, the requests handler is cleared and uploads stop.
     */
    private void updatePositionService() {
        startLocationService();
        if (isAvailable()) {
            startUpdatePositionService();
        } else {
            requestsHandler.clear();
            stopUpdatePositionService();
        }
    }

    private void startLocationService() {
        if (locationUpdater == null) {
            locationUpdater = new LocationUpdater(screen.getScreenContext(), locationCallback, errorCallback);
            locationUpdater.initialize();
        }
    }

    private void stopLocationService() {
        if (locationUpdater != null) {
            locationUpdater.stopLocationUpdates();
            locationUpdater = null;
        }
    }

    /**
     * Stores the location first, so getDriverPosition returns it from here on. The camera follows
     * only if the driver has not moved the map, while the marker always moves with the bearing.
     */
    public void onLocationResponse(Location location) {
        handleLocationResponse(location);
        if (!hasDriverInteractedWithMap()) {
            screen.moveMapToPosition(location.getPosition(), getDefaultZoomLevel());
        }
        screen.moveDriversMarker(location.getPosition(), location.getBearing());
        // A mock location while the debug preference is off makes the driver unavailable, stops
        // uploads and shows an error. With debug on, mock locations are used like real ones.
        if (location.getIsMock()) {
            if (!getSharedPreferencesBoolean("debug")) {
                goUnavailable();
                stopUpdatePositionService();
                screen.showMockGPSError();
            }
        }
    }

    private void startUpdatePositionService() {
        DriverService.startUpdatingPosition(screen.getScreenContext(), 6000);
    }

    private void startSocketService() {
        SocketService.startSocketService(screen.getScreenContext());
    }

    private void stopSocketService() {
        SocketService.stop(screen.getScreenContext());
    }

    private void stopUpdatePositionService() {
        DriverService.stop(screen.getScreenContext());
    }

    public void goToPlayStore() {
        getNavigator().navigateToPlayStoreExteral(screen.getScreenContext(), screen.getAppContext().getResources().getString(R.string.MARKET_LINK));
    }

    public void goUnavailable() {
        // Acts only while available. The socket stops before the rest of the unavailable steps
        // run.
        if (isAvailable()) {
            stopSocketService();
            unavailableActions();
        }
    }

    /**
     * The measured top padding and the unavailable UI are applied only when padding is known, the
     * driver is unavailable and not blocked. Then the marker is set and the camera moves to the
     * current position.
     */
    public void mapReady() {
        onMapReady = true;
        if (getViewsTopPadding() != -1 && !isAvailable() && !getSharedPreferencesBoolean("blocked")) {
            screen.setMapTopPadding(getViewsTopPadding());
            screen.setUnavailableUIForStatus();
        }
        setUpMarker();
        screen.moveMapToPosition(getDriverPosition().getPosition(), getDefaultZoomLevel());
        checkForRequestAndSetMapPaddings();
    }

    private void checkForRequestAndSetMapPaddings() {
        // The default padding call is skipped while an incoming request is shown.
        if (!input.hasIncomingRequest()) {
            screen.setMapPadding();
        }
    }

    /**
     * The old marker is removed first, so repeated calls on each account reply do not stack
     * markers. A missing vehicle gives null for product type and color.
     */
    private void initMarker() {
        screen.removeDriversMarker();
        Vehicle vehicle = getAccountResponse().getVehicle();
        screen.initDriverMarker(getDriverPosition().getPosition(), getDriverPosition().getBearing(), vehicle != null ? vehicle.getProductType() : null, vehicle != null ? vehicle.getColorHex() : null, !isGreece());
    }

    public void setDriverInteractedWithMap(boolean driverInteractedWithMap) {
        this.driverInteractedWithMap = driverInteractedWithMap;
    }

    public boolean hasDriverInteractedWithMap() {
        return driverInteractedWithMap;
    }

    /**
     * Resets the interaction flag, so later locations move the camera again, and snaps camera and
     * marker to the current position.
     */
    public void centerDriverOnMap() {
        setDriverInteractedWithMap(false);
        Location location = getDriverPosition();
        screen.moveMapToPosition(location.getPosition(), getDefaultZoomLevel());
        screen.moveDriversMarker(location.getPosition(), location.getBearing());
    }

    /**
     * The marker needs the account's vehicle. Without an account, one is requested here, and
     * onAccountResponse calls this again when it arrives.
     */
    public void setUpMarker() {
        if (getAccountResponse() != null) {
            initMarker();
        } else {
            getAccount();
        }
    }

    /**
     * Runs after the server confirms available. It starts uploads, starts the socket only when it
     * is not connected, drops the map's top padding to 0, recenters the map and tells other
     * subscribers through CustomEventChangeStatus.
     */
    private void availableActions() {
        screen.hideLoading();
        startUpdatePositionService();
        if (!getSocketInstance().isConnected()) {
            startSocketService();
        }
        screen.playAvailableSound();
        setDriverInteractedWithMap(false);
        screen.setMapTopPadding(0);
        screen.moveMapToPosition(getDriverPosition().getPosition(), getDefaultZoomLevel());
        getBusInstance().post(new CustomEventChangeStatus());
        leanplumAdvanceToState("Available");
    }

    /**
     * Shared by the status reply, goUnavailable and blockedDriverActions. It clears both error
     * panels and the requests handler, stops uploads, restores the top padding from
     * setViewsTopPadding and recenters the map.
     */
    public void unavailableActions() {
        clearNotifications();
        setDriverInteractedWithMap(false);
        requestsHandler.clear();
        stopUpdatePositionService();
        screen.playUnavailableSound();
        screen.setMapTopPadding(getViewsTopPadding());
        screen.moveMapToPosition(getDriverPosition().getPosition(), getDefaultZoomLevel());
        checkFragmentAndSetUnavailableUI();
        getBusInstance().post(new CustomEventChangeStatus());
    }


    /**
     * True if either the GPS provider or the network provider is disabled, so a status change
     * needs both turned on.
     */
    private boolean isGPSClosed() {
        LocationManager lm = ((LocationManager) screen.getScreenContext().getSystemService(Context.LOCATION_SERVICE));
        return !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    /**
     * Availability is read from the "available" preference and not held in this presenter, so
     * every method sees the last stored value.
     */
    public boolean isAvailable() {
        return getSharedPreferencesBoolean("available");
    }

    private boolean isOnStatus() {
        return screen.getActiveTab() == TAB_STATUS;
    }

    private boolean isForceExit() {
        return forceExit;
    }

    public boolean hasAcceptedRequests() {
        return requestsManager.hasAccepted();
    }

    private void changeAvailabilityWhenNotInStatus(boolean isBackButtonClicked) {
        // Only shows loading and starts the screen's animation for a status change made from
        // another tab.
        screen.showLoading();
        screen.animateUnavailableToAvailableWhenNotInStatus(isBackButtonClicked);
    }

    private void checkAvailabilityForTabStatus() {
        if (isAvailable()) {
            onTabChangeToStatusAvailable();
        } else {
            onTabChangeToStatusUnavailable();
        }
    }

    private void checkAvailabilityForTabReferrals() {
        screen.fadeInFragmentContainer();
        if (isAvailable()) {
            onTabChangeToReferralsAvailable();
        } else {
            onTabChangeToReferralsUnavailable();
        }
    }

    private void checkAvailabilityForTabEarnings() {
        screen.fadeInFragmentContainer();
        if (isAvailable()) {
            onTabChangeToEarningsAvailable();
        } else {
            onTabChangeToEarningsUnavailable();
        }
    }

    /**
     * While available on the Earnings tab, the accepted-requests ribbon replaces the surge button.
     * With no accepted requests, checkForSurge decides instead.
     */
    private void onTabChangeToEarningsAvailable() {
        if (hasAcceptedRequests()) {
            screen.showAcceptedRequestsRibbon();
            screen.surgeOption(false);
        } else {
            checkForSurge();
        }
        screen.animateToEarningsTabAvailable();
    }

    private void onTabChangeToEarningsUnavailable() {
        screen.animateToEarningsTabUnavailable();
    }

    /**
     * Same ribbon and surge rule as the Earnings tab.
     */
    private void onTabChangeToReferralsAvailable() {
        if (hasAcceptedRequests()) {
            screen.showAcceptedRequestsRibbon();
            screen.surgeOption(false);
        } else {
            checkForSurge();
        }
        screen.animateToReferralsTabAvailable();
    }

    private void onTabChangeToReferralsUnavailable() {
        screen.animateToReferallsTabUnavailable();
    }


    private void onTabChangeToStatusUnavailable() {
        screen.animateToStatusTabUnavailable();
    }

    /**
     * On the status tab, only the ribbon's label is hidden while requests are accepted.
     */
    private void onTabChangeToStatusAvailable() {
        if (hasAcceptedRequests()) {
            screen.hideAcceptedRequestsLabelOnRibbon();
        }
        screen.animateToStatusTabAvailable();
    }

    /**
     * The animation to unavailable is needed only when the status tab is not active.
     */
    private void checkFragmentAndSetUnavailableUI() {
        if (!isOnStatus()) {
            onAvailabilityChangeToUnavailableWhenNotInStatus();
        }
    }

    private void onAvailabilityChangeToUnavailableWhenNotInStatus() {
        screen.animateFromAvailableToUnavailableWhenNotInStatus();
    }

    /**
     * Both update outcomes reach the screen only in debug mode, through checkRetrivePrimaryEmail.
     */
    @Subscribe
    public void onUpdateAccountResponse(UpdateAccount account) {
        checkRetrivePrimaryEmail(account.getAccount().getEmail());
    }

    @Subscribe
    public void onUpdateAccountError(UpdateAccountError error) {
        checkRetrivePrimaryEmail(error.getMessage());
    }

    /**
     * New settings after a relogin clear AccountUseCase and request the account again, which leads
     * to onAccountResponse.
     */
    @Subscribe
    public void onNewSettingsReceived(SuccessReLoginEvent event) {
        AccountUseCase.clear();
        executeUseCase(new AccountUseCase(AccountRepository.INSTANCE));
    }

    /**
     * setAccount must come first, because every later step reads the account. Interceptors may
     * navigate away or block the driver. The tabs are then rebuilt and the remembered badges
     * applied again, and the marker and surge button are set. Other subscribers get the account
     * through CustomEventUpdatePresenter.
     */
    @Subscribe
    public void onAccountResponse(AccountResponse data) {
        setAccount(data);
        connectUidWithLeanplum();
        checkInterceptors();
        checkDevicePrimaryEmail();
        if (getBlockStatus() != null && getBlockStatus().isWrongVersionStageRollout()) {
            screen.showWrongVersionDialog();
        }
        setUpTabs();
        showBadges();
        setUpMarker();
        CustomEventUpdatePresenter customEventUpdatePresenter = new CustomEventUpdatePresenter();
        customEventUpdatePresenter.setAccount(account);
        getBusInstance().post(customEventUpdatePresenter);
        checkForSurge();
    }

    /**
     * Links Leanplum to the account's Leanplum user id.
     */
    private void connectUidWithLeanplum() {
        Leanplum.setUserId(account.getAccount().getLeanplumUserId());
    }

    @Subscribe
    public void onChangeStatusSuccess(ChangeStatusResponse changeStatusResponse) {
        if (changeStatusResponse.isAvailable()) {
            availableActions();
        } else {
            unavailableActions();
            leanplumAdvanceToState("Unavailable");
        }
        // Stored on every reply. forceUnavailable reads it back to build its own reply.
        storeSharedPreferences("min_fare", changeStatusResponse.getMinFare());
        // During logout, this status change was one step of logoutChecksAndActions, which runs
        // again to continue.
        if (isForceExit()) {
            logoutChecksAndActions();
            screen.hideLoading();
        }
    }

    /**
     * Undoes the UI lock set by changeStatus and ends any logout in progress by clearing
     * forceExit. The first matching case wins: version, block, closed GPS, missing coordinates,
     * then a plain error.
     */
    @Subscribe
    public void onChangeStatusError(ChangeStatusError changeStatusError) {
        screen.disableAnimProtector();
        screen.enableTabs();
        screen.hideLoading();
        setForceExit(false);
        if (changeStatusError.hasWrongVersion() || changeStatusError.isWrongVersionStageRollout()) {
            forceUpdate();
        } else if (changeStatusError.isBlocked() || changeStatusError.isBlockedForAvatarRejected()) {
            blockedDriverActions();
        } else if (changeStatusError.isGPSClosed()) {
            screen.showOpenGPSPrompt();
        } else if (changeStatusError.hasNoCoordinatesError()) {
            screen.showGPSProblemDialog();
        } else {
            // changeStatus stopped the socket before asking to go unavailable. If the change
            // failed while the driver is still available, the socket is started again.
            if (isAvailable()) {
                startSocketService();
            }
            screen.showSimpleError(changeStatusError);
        }
    }

    @Subscribe
    public void onUpdatePositionSuccess(UpdatePositionResponse response) {
        // A successful upload re-checks the panels and resets the network count, so the network
        // panel can clear.
        checkNotifications();
        resetNetworkErrorTries();
    }

    @Subscribe
    public void onUpdatePositionError(UpdatePositionError updatePositionError) {
        if (updatePositionError.isNetworkTypeError()) {
            countNetworkErrorTries();
            checkNotifications();
        } else {
            if (updatePositionError.hasWrongVersion() || updatePositionError.isWrongVersionStageRollout()) {
                forceUpdate();
                forceUnavailable();
            } else if (updatePositionError.isBlocked() || updatePositionError.hasPaymentIssues() || updatePositionError.hasMissingInvoicingDetails()) {
                blockedDriverActions();
            } else if (updatePositionError.isLoggedInAlreadyInAnotherDevice()) {
                screen.showOtherDeviceConnectedDialog();
                forceUnavailable();
            } else if (updatePositionError.hasClosedGPS()) {
                screen.showOpenGPSPrompt();
                forceUnavailable();
            }
        }
    }

    /**
     * Writes available=false, then builds a ChangeStatusResponse shaped like a server reply, with
     * the stored min fare, and passes it to postToUI.
     */
    public void forceUnavailable() {
        storeSharedPreferences("available", false);
        ChangeStatusResponse changeStatusResponse = new ChangeStatusResponse();
        changeStatusResponse.setAvailable(false);
        changeStatusResponse.setMinFare(getSharedPreferencesDouble("min_fare"));
        postToUI(changeStatusResponse);
    }

    private void forceUpdate() {
        screen.showWrongVersionDialog();
    }

    @Subscribe
    public void onGetBadgesResponse(GetBadgesResponse response) {
        // The referrals badge shows only while that tab is not active, and the choice is kept in
        // visibleBadges.
        if (response.hasBadgeReferrals()) {
            if (screen.getActiveTab() != TAB_REFERRALS) {
                showBadgeFor(TAB_REFERRALS);
            }
        }
    }

    @Subscribe
    public void onGetCustomEventNightModeChangeResponse(CustomEventNightModeChange response) {
        // Recreating the screen lets it redraw in the new night mode.
        screen.recreate();
    }

    @Subscribe
    public void onWithdrawAcceptedResponse(WithdrawAcceptedCalls withdrawAcceptedCalls) {
        counterWithdrawAll = 0;
        requestsManager.clear();
        if (isForceExit()) {
            logoutChecksAndActions();
        } else {
            screen.hideLoading();
        }
        checkForSurge();
    }

    @Subscribe
    public void onWithdrawAcceptedError(WithdrawAcceptedRequestsError withdrawAcceptedRequestsError) {
        if (withdrawAcceptedRequestsError.isNetworkTypeError()) {
            if (counterWithdrawAll < 2) {
                counterWithdrawAll++;
                clickedRejectAll();
            } else {
                Dialogs.closeWaitingDialog();
                counterWithdrawAll = 0;
                screen.showSimpleError(withdrawAcceptedRequestsError);
            }
        } else {
            Dialogs.closeWaitingDialog();
            if (withdrawAcceptedRequestsError.getMessage() != null) {
                counterWithdrawAll = 0;
            }
            screen.showSimpleError(withdrawAcceptedRequestsError);
        }
    }

    @Subscribe
    public void onRequestLost(RequestLost requestLost) {
        requestsManager.decrease();
        setAcceptedRequestsUI();
    }

    @Subscribe
    public void onRequestExpired(RequestExpired requestExpired) {
        requestsManager.decrease();
        setAcceptedRequestsUI();
    }

    @Subscribe
    public void onAcceptedRequestsResponse(AcceptedRequestsResponse acceptedRequestsResponse) {
        if ((acceptedRequestsResponse != null) && (acceptedRequestsResponse.getAcceptedRequests() > 0)) {
            requestsManager.setAcceptedRequestsNumber(acceptedRequestsResponse.getAcceptedRequests());
            if (!isOnStatus()) {
                screen.showAcceptedRequestsRibbon();
                screen.surgeOption(false);
            }
            screen.updateAcceptedRequests(FormatUtils.formatIntegerTwoDigits(acceptedRequestsResponse.getAcceptedRequests()), acceptedRequestsResponse.getAcceptedRequests() == 1 ? R.string.requestSuccessToast : R.string.claimedRidesKey);
        } else {
            requestsManager.clear();
            if (!isOnStatus()) {
                screen.hideAcceptedRequests();
            }
            checkForSurge();
        }
    }

    @Subscribe
    public void onCustomEventExitApp(CustomEventExitApp customEventExitApp) {
        logoutChecksAndActions();
    }

    /**
     * Logout in steps. With accepted requests, it withdraws them first. If still available, it
     * asks to go unavailable. Each success handler sees forceExit and calls this again. Only when
     * neither is pending are the cached account, uploads and socket stopped and the screen
     * finished.
     */
    public void logoutChecksAndActions() {
        stopLocationService();
        if (hasAcceptedRequests()) {
            setForceExit(true);
            clickedRejectAll();
        } else {
            if (isAvailable()) {
                setForceExit(true);
                changeStatus(true);
            } else {
                AccountUseCase.clear();
                stopUpdatePositionService();
                stopSocketService();
                screen.finishScreen();
            }

        }
    }

    /**
     * Every bus post in this class goes to the UI bus from BusProvider.
     */
    private Bus getBusInstance() {
        return BusProvider.getUIBusInstance();
    }

    private SocketUseCase getSocketInstance() {
        return SocketUseCase.INSTANCE;
    }

    public void statusHapticFeedback() {
        // Available drivers get the error vibration pattern and unavailable ones the success
        // pattern.
        if (isAvailable()) {
            SoundUtils.startVibrator(getScreen().getScreenContext(), Values.HAPTIC_FEEDBACK_ERROR);
        } else {
            SoundUtils.startVibrator(getScreen().getScreenContext(), Values.HAPTIC_FEEDBACK_SUCCESS);
        }
    }

    /**
     * Keeps the first measured padding and ignores different later values. For example, 120 first
     * is stored; a later 120 applies it again; 80 is ignored. The padding reaches the map only
     * once the map is ready and the driver is unavailable.
     */
    public void setViewsTopPadding(int padding) {
        if ((getViewsTopPadding() == -1) || (getViewsTopPadding() == padding)) {
            viewsTopPadding = padding;
            if (onMapReady) {
                if (!isAvailable()) {
                    screen.setMapTopPadding(viewsTopPadding);
                    centerDriverOnMap();
                }
            }
        }
    }

    public int getViewsTopPadding() {
        return this.viewsTopPadding;
    }

    public void resetViewInStatusConstainer() {
        screen.fadeInFragmentContainer();
        screen.setGradientBackgroundWhenUnavailable();
        centerDriverOnMap();
    }

    public void showCorrectScreenAfterRequest() {
        // With accepted requests, it returns to status and forgets the surge page. Otherwise it
        // reopens the surge page if the driver had opened it before.
        if (requestsManager.hasAccepted()) {
            screen.switchToStatus(Input.createForceStatus());
            surgeOpened = false;
        } else {
            if (surgeOpened) {
                onSurgeClicked();
            }
        }
    }

    public void updateSurgeMarkersVisibility() {
        // Surge markers stay hidden while an incoming request is shown.
        if (!input.hasIncomingRequest()) {
            screen.updateSurgesMarkers();
        } else {
            screen.hideSurgesMarkers();
        }
    }

    public void clearRequestInput() {
        input.setHasIncomingRequest(false);
    }

    public void restoreBackgroundForCurrentTab() {
        // The available background is used only when available with no accepted requests. Accepted
        // requests get the unavailable background even while available.
        if (isAvailable() && !hasAcceptedRequests()) {
            screen.setBackGroundForCurrentTabWhenAvailable();
        } else {
            screen.setBackGroundForCurrentTabWhenUnavailable();
        }
    }

    public void completeInvoicingDetailsClicked() {
        getNavigator().navigateToInvoicingDetails(screen.getScreenContext(), false);
    }

    /**
     * Builds the tab map in insertion order: Status always, then Earnings, Bonuses and Referrals
     * when their flags allow. For example, with stats off and bonuses and referrals on, the map
     * holds 0, 3, 1. During an active referrals campaign, the referrals label includes the stored
     * amount.
     */
    private void setUpTabs() {
        boolean referralsEnabled = getSharedPreferencesBoolean("referrals_enabled");
        boolean statsEnabled = getSharedPreferencesBoolean("stats_enabled");
        boolean bonusesEnabled = isBonusesVisible();
        LinkedHashMap<Integer, String> tabs = new LinkedHashMap<>();
        tabs.put(TAB_STATUS, getString(R.string.homeKey));
        if (statsEnabled) {
            tabs.put(TAB_EARNINGS, getString(R.string.statsDetailsEarnings));
        }
        if (bonusesEnabled) {
            tabs.put(TAB_BONUSES, getString(R.string.bonusesKey));
        }
        if (referralsEnabled) {
            String label;
            boolean hasReferralsCampaign = getSharedPreferencesBoolean("active_referrals_campaign");
            if (hasReferralsCampaign) {
                String referralsAmount = getSharedPreferencesString("referrals_ammount");
                label = getString(R.string.getReferralsAmountKey, referralsAmount);
            } else {
                label = getString(R.string.referralsKey);
            }
            tabs.put(TAB_REFERRALS, label);
        }
        screen.createTabs(tabs);
    }

    /**
     * False until BonusesSettingsDataStatic has settings loaded.
     */
    private boolean isBonusesVisible() {
        BonusesSettingsDataStatic dataStatic = BonusesSettingsDataStatic.INSTANCE;
        if (dataStatic.hasSettings()) {
            return dataStatic.getSettings().getBonusesScreenEnabled();
        }
        return false;
    }

    public void onTabSelected(int position) {
        // Values other than the four tab ids do nothing. Selecting referrals also hides its badge
        // and records that.
        if (position == TAB_STATUS) {
            checkAvailabilityForTabStatus();
        } else if (position == TAB_REFERRALS) {
            checkAvailabilityForTabReferrals();
            hideBadgeFor(TAB_REFERRALS);
        } else if (position == TAB_EARNINGS) {
            checkAvailabilityForTabEarnings();
        } else if (position == TAB_BONUSES) {
            showIncentivesTab();
        }
    }

    private void showIncentivesTab() {
        // While available, the ribbon or surge button is updated. Otherwise the tab bar style
        // follows night mode and the map recenters on the driver.
        boolean isAvailable = isAvailable();
        screen.fadeInFragmentContainer();
        screen.setViewVisibilitiesForIncentives();
        if (isAvailable) {
            updateClaimedAndSurgeViews();
        } else {
            setAvailableUIForTabLayout();
            centerDriverOnMap();
        }
        screen.switchToIncentivesTab();
    }

    private void updateClaimedAndSurgeViews() {
        if (hasAcceptedRequests()) {
            screen.showAcceptedRequestsRibbon();
            screen.surgeOption(false);
        } else {
            checkForSurge();
        }
    }

    /**
     * Remembers shown or hidden badges per tab id, so showBadges can apply them again after
     * onAccountResponse rebuilds the tabs.
     */
    private HashMap<Integer, Boolean> visibleBadges = new HashMap<>();

    private void showBadgeFor(int position) {
        visibleBadges.put(position, true);
        screen.showBadgeForTab(position);
    }

    private void hideBadgeFor(int position) {
        visibleBadges.put(position, false);
        screen.hideBadgeForTab(position);
    }

    /**
     * Applies each remembered state again; that writes the same value back into the map.
     */
    private void showBadges() {
        for (Map.Entry<Integer, Boolean> entry : visibleBadges.entrySet()) {
            if (entry.getValue()) {
                showBadgeFor(entry.getKey());
            } else {
                hideBadgeFor(entry.getKey());
            }
        }
    }

    /**
     * Stores the input first for later readers. With an incoming request, the map counts as moved
     * by the driver, so locations stop moving the camera, and request actions show instead of a
     * tab. Otherwise referrals and bonuses open only when enabled, earnings always opens, and
     * anything else goes to the status tab with this input.
     */
    private void handleInput(Input input) {
        this.input = input;
        if (this.input.hasIncomingRequest()) {
            setDriverInteractedWithMap(true);
            screen.showRequestActions();
        } else {
            if (this.input == null) {
                this.input = Input.createForStatus();
            }
            if (this.input.isTabReferrals() && getSharedPreferencesBoolean("referrals_enabled")) {
                screen.selectReferralsTab();
            } else if (this.input.isTabEarnings()) {
                screen.selectEarningsTab();
            } else if (this.input.isTabBonuses() && isBonusesVisible()) {
                screen.selectBonusesTab();
            } else {
                screen.switchToStatus(this.input);
            }
        }
    }

    /**
     * Runs the full initialize again, then re-enables the menu and tabs. Tabs are shown unless an
     * incoming request is displayed.
     */
    public void onNewInput(Input input) {
        initialize(input);
        screen.enableMenu();
        screen.enableTabs();
        if (!input.hasIncomingRequest) screen.showTabs();
    }

    public void onPreviousStateReceived(@NonNull State previousState) {
        handlePreviousState(previousState);
    }

    /**
     * With no previous state, any rating or cancel message still on screen is removed.
     */
    public void onPreviousStateWasNull() {
        dismissRatingModal();
        dismissPassCancelledMessage();
        clearPreviousState();
    }

    public void dismissPassCancelledMessage() {
        // Hides the message without animation and clears the local flag only if the screen reports
        // it showing.
        if (screen.isCancelMessageShowing()) {
            screen.hideCancelMessageNoAnim();
            isCancelMessageShowing = false;
        }
    }

    public void dismissRatingModal() {
        // Dropping previousState here stops the next resume from showing the rating again.
        if (screen.isRatingModalShowing()) {
            screen.hidePassengerRating();
            previousState = null;
        }
    }

    public void clearPreviousState() {
        // Drops the state here and has the screen remove it from its Intent too.
        screen.removePreviousStateFromIntent();
        previousState = null;
    }

    public void onCancelledMsgOkClicked() {
        // The cancel message's OK button closes it with animation and forgets the previous state
        // in both places.
        screen.animateHideCancelledMsgModal();
        previousState = null;
        screen.removePreviousStateFromIntent();
        isCancelMessageShowing = false;
    }

    @Override
    public String getAnalyticsScreenName() {
        return null;
    }

    /**
     * Clears the state right after showing, so the rating appears once for each state received.
     */
    private void dispatchDisplayRating(@NonNull State previousState) {
        screen.showPassengerRatingModal(previousState, getDriverPosition().getPosition());
        clearPreviousState();
    }

    /**
     * Driver-swap failures get their own texts, icon and view ids. Every other case uses the
     * passenger-cancelled ones. The local flag is set before the animation so resume does not
     * dispatch the message again.
     */
    private void dispatchDisplayPassengerCancelled() {
        isCancelMessageShowing = true;
        String title;
        String subTitle;
        String mainMsgId;
        String imageId;
        int icon;

        if (previousState.isFailedReasonDriverSwap()) {
            title = getString(R.string.driverSwapCancelledKey);
            subTitle = getString(R.string.driverSwapCancelledSubtextKey);
            mainMsgId = "swapMsgView";
            imageId = "swapRideIcon";
            icon = R.drawable.driver_swap_cancel_icon;
        } else {
            title = getString(R.string.passengerCancelledKey);
            subTitle = getString(R.string.passengerCancelledSubtextKey);
            mainMsgId = "cancelMsgView";
            imageId = "cancelRideIcon";
            icon = R.drawable.general_cancel_icon;
        }

        screen.animateShowPassengerCancelledModal(title, subTitle, icon, mainMsgId, imageId);
    }

    private void handlePreviousState(State previousState) {
        // Keeps only fare states and failures for cancel, no-show or driver swap. Any other state
        // leaves the earlier previousState as it was.
        if (previousState.isFare() || (previousState.isFailed() && previousState.isFailedReasonCanceled()) || previousState.isFailedReasonNoShow() || previousState.isFailedReasonDriverSwap()) {
            this.previousState = previousState;
        }
    }

    private boolean shouldShowPassengerCancelled() {
        // Requires a failed state with one of the three reasons, and no cancel message showing
        // either on screen or by the local flag.
        return this.previousState != null && this.previousState.isFailed() && (this.previousState.isFailedReasonCanceled() || this.previousState.isFailedReasonNoShow() || this.previousState.isFailedReasonDriverSwap()) && !screen.isCancelMessageShowing() && !isCancelMessageShowing;
    }

    /**
     * Location updates stop first. The block steps run directly on the status tab or when the
     * blocked screen is already up. On other tabs, the screen animates to its blocked status view
     * instead.
     */
    private void checkFragmentAndBlockDriver() {
        stopLocationService();
        if ((isOnStatus() || screen.isBlockedScreenVisible())) {
            initBlockStatusTasks();
        } else {
            screen.animateToStatusTabBlocked();
        }
    }

    private void sentSavedRegPosition() {
        // Sends the registration position stored in preferences as reg_lat and reg_lng, but only
        // when it has coordinates.
        if (!getSharedPreferencesLatLng("users_registration_position").hasNoCoordinates()) {
            Map<String, String> fields = new HashMap<>();
            fields.put("reg_lat", getSharedPreferencesLatLng("users_registration_position").getLatString());
            fields.put("reg_lng", getSharedPreferencesLatLng("users_registration_position").getLonString());
            new UpdateAccountUseCase(AccountRepository.INSTANCE).updateAccount(fields);
        }
    }

    private void checkIfDriverHasSentRegPosition() {
        // Copies the server's flag for whether the registration position is saved.
        interceptors.setHasSentRegPosition(getAccountResponse().getAccount().isRegPositionSaved());
    }

    private void goToUpdateSoat() {
        surgeTaskDelegate.stopTask();
        unregister();
        getNavigator().navigateToChangeSoatForceQuit(screen.getScreenContext());
        futureRegister();
    }

    private void checkSoatUpdateObligation() {
        // Copies the account's SOAT update obligation into the interceptors.
        interceptors.setHasSoatChangeObligation(getAccountResponse().getAccount().hasUpdateSoatObligation());
    }

    private void checkIfDriverIsBlocked() {
        // Any block type counts as blocked.
        interceptors.setIsBlocked(getBlockStatus().hasType());
    }

    private void createUpdateAvatarDialog() {
        hasSeenAvatarDialog = true;
        screen.showUpdateAvatarDialog();
    }

    private void checkAvatarChangeObligation() {
        // Shows the dialog only once per presenter. When shown, the avatar obligation stops the
        // chain.
        if (!hasSeenAvatarDialog) {
            if (getAccountResponse().getAccount().hasUpdateAvatarObligation()) {
                interceptors.setHasAvatarChangeObligation(true);
                createUpdateAvatarDialog();
            }
        }
    }

    private void checkTermsAndConditions() {
        // The terms screen opens as part of the check, so the chain stops with the driver on that
        // screen.
        if (!getAccountResponse().getAccount().hasAcceptedTerms()) {
            interceptors.setHasNotSeenTermsAndConditions(true);
            getNavigator().navigateToPasswordTerms(screen.getScreenContext());
        }
    }

    private void checkIfVehicleColorExists() {
        // With the car_color flag off, no prompt is needed. With it on, a vehicle without a color
        // opens the color picker and stops the chain.
        boolean colorEnabled = getSharedPreferencesBoolean("car_color");
        if (!colorEnabled) {
            interceptors.driverShouldBePromptedToChooseVehicleColor(false);
        } else {
            boolean hasColor = getAccountResponse().getVehicle().hasColor();
            if (!hasColor) {
                interceptors.driverShouldBePromptedToChooseVehicleColor(true);
                getNavigator().navigateToVehicleColorPicker(screen.getScreenContext(), getAccountResponse().getVehicle());
            } else {
                interceptors.driverShouldBePromptedToChooseVehicleColor(false);
            }
        }
    }

    /**
     * An ordered chain run on each account reply: SOAT obligation, block, terms, vehicle color,
     * avatar, then registration position. The first step that triggers resets the flags to a fresh
     * Interceptors and stops the chain, so later steps wait for the next run. Not being blocked
     * also restores the views and clears the "blocked" preference. Needs the account to be loaded.
     */
    public void checkInterceptors() {
        if (interceptors == null) {
            interceptors = new Interceptors();
        }

        checkSoatUpdateObligation();
        if (interceptors.hasSoatChangeObligation()) {
            interceptors = new Interceptors();
            goToUpdateSoat();
            return;
        }

        checkIfDriverIsBlocked();
        if (interceptors.isBlocked()) {
            interceptors = new Interceptors();
            checkFragmentAndBlockDriver();
            return;
        } else {
            restoreViewsActionsAfterBlocked();
        }

        checkTermsAndConditions();
        if (interceptors.getHasNotSeenTermsAndConditions()) {
            interceptors = new Interceptors();
            return;
        }

        checkIfVehicleColorExists();
        if (interceptors.shouldDriverBePromptedToChooseVehicleColor()) {
            interceptors = new Interceptors();
            return;
        }

        checkAvatarChangeObligation();
        if (interceptors.hasAvatarChangeObligation()) {
            interceptors = new Interceptors();
            return;
        }

        checkIfDriverHasSentRegPosition();
        if (!interceptors.hasSentRegPosition()) {
            interceptors = new Interceptors();
            sentSavedRegPosition();
        }
    }

    public void sentDialogSkiped() {
        // Records the skip, then runs the chain again. Because hasSeenAvatarDialog is already
        // true, the avatar step cannot stop it this time.
        executeUseCase(new AddAvatarDialogSkipUseCase(AvatarDialogSkipRepository.getInstance()));
        checkInterceptors();
    }

    public void goToChangeAvatar() {
        // Appends &token= and the Token preference to the driver menu's avatar URL. Needs the
        // account to be loaded.
        getNavigator().navigateToChangeAvatar(screen.getScreenContext(), true, account.getDriverMenu().getDriverChangeAvatarUrl() + "&token=" +
                getSharedPreferencesString("Token"));
    }

    /**
     * Marks the driver blocked, stops the socket and runs the unavailable steps, then stores
     * available=false. The account is requested again, so onAccountResponse and checkInterceptors
     * can show the matching block screen.
     */
    private void blockedDriverActions() {
        storeSharedPreferences("blocked", true);
        stopSocketService();
        unavailableActions();
        storeSharedPreferences("available", false);
        refreshAccount();
        getBusInstance().post(new CustomEventUpdatePresenter());
    }

    public void restoreViewsActionsAfterBlocked() {
        // Location updates start again and the "blocked" preference is cleared. Views are restored
        // only if the blocked screen is currently visible.
        startLocationService();
        storeSharedPreferences("blocked", false);
        if (screen.isBlockedScreenVisible()) {
            screen.hideBlockAndRestoreViews();
            screen.setDarkStyleOnBeatTablayout();
            screen.setUnavailableViewsOnStatusAfterBlocked();
            requestsHandler.clear();
        }
    }


    /**
     * Needs a block status with a type. The SOAT and avatar types leave the bus unregistered
     * during the forced navigation and register again later through futureRegister. All other
     * types build the blocked screen. The marker and the referrals view are removed in every case.
     */
    public void initBlockStatusTasks() {
        storeSharedPreferences("blocked", true);
        screen.clearPolygons("surge");
        surgeTaskDelegate.stopTask();
        if (getBlockStatus().getType().equals(BLOCKED_FOR_SOAT_REJECTED)) {
            unregister();
            getNavigator().navigateToChangeSoatForceQuit(screen.getScreenContext());
            futureRegister();
        } else if (getBlockStatus().getType().equals(BLOCKED_FOR_AVATAR_SKIPPED)) {
            unregister();
            getNavigator().navigateToChangeAvatar(screen.getScreenContext(), true, getAccountResponse().getDriverMenu().getDriverChangeAvatarUrl() + "&token=" +
                    getSharedPreferencesString("Token"));
            futureRegister();
        } else {
            constructBlockedScreen();
        }
        screen.removeDriversMarker();
        screen.manipulateReferralsView(false);
    }

    private void futureRegister() {
        // Registers on the bus again after the FutureTask started with 2000 runs. Events posted
        // while unregistered are not delivered to this presenter.
        new FutureTask(new FutureTask.OnTaskRunListener() {
            @Override
            public void onTaskRun() {
                register();
            }
        }).start(2000);
    }

    protected void constructBlockedScreen() {
        // Does nothing if the blocked screen is already visible. Otherwise the first match decides
        // the screen: criminal records, then missing invoicing details, then a timed block when
        // seconds are given, else a permanent block.
        if (screen.isBlockedScreenVisible()) return;

        screen.emptyBlockingViews();
        screen.initBlockedViews();
        if (getBlockStatus().isCriminalRecordsUpdated()) {
            screen.showBlockedForCriminalRecordsScreen(getBlockStatus().getReason(), getBlockStatus().getDescription());
        } else if (getBlockStatus().isInvoicingDetailsMissing()) {
            screen.showBlockedForMissingInvoicingDetailsScreen(getBlockStatus().getReason(), getBlockStatus().getDescription());
        } else {
            if (getBlockStatus().hasSeconds()) {
                screen.showBlockedTimerScreen(getBlockStatus().getSeconds(), getBlockStatus().getReason(), getBlockStatus().getDescription());
            } else {
                screen.showBlockedForeverScreen(getBlockStatus().getReason(), getBlockStatus().getDescription());
            }
        }
    }

    public void refreshAccount() {
        // Makes sure the surge task runs, clears AccountUseCase and requests the account again.
        startSurgeTask();
        AccountUseCase.clear();
        getAccount();
    }


    /**
     * Set in the constructor. It runs the surge task started from startSurgeTask and stopped in
     * destroy and on blocking.
     */
    private SurgeTaskDelegate surgeTaskDelegate;

    private void checkDevicePrimaryEmail() {
        // When the account has no email, the device's first Google account name is sent as the
        // account email. Nothing is sent when the device has no such account.
        if (account.getAccount().getEmail() == null || account.getAccount().getEmail().equals("")) {
            if (getPrimaryDeviceEmail() != null) {
                Map<String, String> fields = new HashMap<>();
                fields.put("email", getPrimaryDeviceEmail());
                new UpdateAccountUseCase(AccountRepository.INSTANCE).updateAccount(fields);
            }
        }
    }

    private String getPrimaryDeviceEmail() {
        // Returns the name of the first account of type com.google, or null when there is none.
        Account[] accounts = AccountManager.get(getScreen().getScreenContext()).getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        }
        return null;
    }

    private void checkRetrivePrimaryEmail(String message) {
        // Shows the message as an error only when the debug preference is set.
        if (getSharedPreferencesBoolean("debug")) {
            Error error = new UpdateAccountError();
            error.setMessage(message);
            screen.showSimpleError(error);
        }
    }

    private void resetSoundNotificationFlag() {
        // Resets the live_loc_sound preference to false on each initialize.
        new SharedPrefsUseCase(SharedPrefsRepository.getInstance()).savePref("live_loc_sound", false);
    }

    private float getDefaultZoomLevel() {
        // Picks 13.5 when heatmaps_enabled is set and 16 otherwise, so surge maps open further
        // out.
        return getSharedPreferencesBoolean("heatmaps_enabled") ? ZOOM_LEVEL_WITH_SURGE : ZOOM_LEVEL_WITHOUT_SURGE;
    }

    private static final float ZOOM_LEVEL_WITH_SURGE = 13.5f;
    private static final float ZOOM_LEVEL_WITHOUT_SURGE = 16f;

    public void handleSurgeOpened() {
        // Clears surgeOpened, so showCorrectScreenAfterRequest no longer reopens the surge page.
        surgeOpened = false;
    }
}
