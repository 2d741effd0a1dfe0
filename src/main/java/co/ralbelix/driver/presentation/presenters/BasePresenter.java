package co.ralbelix.driver.presentation.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.squareup.otto.Subscribe;

import java.util.Map;

import com.leanplum.Leanplum;

import co.ralbelix.common.domain.executors.BusProvider;
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase;
import co.ralbelix.common.domain.interactors.UseCase;
import co.ralbelix.common.domain.models.Location.LatLng;
import co.ralbelix.common.presentation.components.Taxibeat;
import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.domain.passenger.models.analytics.FirebaseEvent;
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository;
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository;
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase;
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents;
import co.ralbelix.driver.domain.models.State.States;
import co.ralbelix.driver.domain.models.StatesStatus;
import co.ralbelix.driver.presentation.navigation.Navigator;

/**
 * The driver presenters' common ground: the UI bus, the preferences, the navigator and analytics.
 * The two subscribers held here go on the UI bus when the presenter is made; subclasses take them
 * off in destroy(). The state subscriber keeps the ride states that every backend answer carries.
 */
public abstract class BasePresenter {

    protected final Object stateSubscriber = new Object() {
        @Subscribe
        public void onStatesReceived(States states) {
            StatesStatus.getInstance().setLastStates(states);
        }
    };
    protected final Object inAppNotificationSubscriber = new Object();

    private final SharedPrefsUseCase prefs = new SharedPrefsUseCase(SharedPrefsRepository.getInstance());

    public BasePresenter() {
        BusProvider.getUIBusInstance().register(stateSubscriber);
        BusProvider.getUIBusInstance().register(inAppNotificationSubscriber);
    }

    protected abstract BaseScreen getScreen();

    public String getAnalyticsScreenName() {
        return null;
    }

    public void onReloginError() {
    }

    protected Object getStateSubscriber() {
        return stateSubscriber;
    }

    protected Object getInAppNotificationSubscriber() {
        return inAppNotificationSubscriber;
    }

    protected void registerStateListener() {
        safeRegister(stateSubscriber);
    }

    protected void unregisterStateListener() {
        safeUnregister(stateSubscriber);
    }

    protected void register() {
        safeRegister(this);
    }

    protected void unregister() {
        safeUnregister(this);
    }

    private void safeRegister(Object subscriber) {
        try {
            BusProvider.getUIBusInstance().register(subscriber);
        } catch (IllegalArgumentException alreadyRegistered) {
            // Otto refuses a second registration of the same object; it is on the bus already.
        }
    }

    private void safeUnregister(Object subscriber) {
        try {
            BusProvider.getUIBusInstance().unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // Nothing to take off.
        }
    }

    protected void postToUI(Object event) {
        BusProvider.getUIBusInstance().post(event);
    }

    protected void executeUseCase(UseCase useCase) {
        useCase.execute();
    }

    protected Navigator getNavigator() {
        return Navigator.getInstance();
    }

    private Context context() {
        BaseScreen screen = getScreen();
        Context context = screen != null ? screen.getScreenContext() : null;
        return context != null ? context : Taxibeat.getInstance();
    }

    protected String getString(int resId) {
        return context().getString(resId);
    }

    protected String getString(int resId, Object... formatArgs) {
        return context().getString(resId, formatArgs);
    }

    protected void setOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void forcePortraitOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void lockOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void requestOrientation(int orientation) {
        Context context = getScreen() != null ? getScreen().getScreenContext() : null;
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    private FirebaseAnalyticsUseCase firebaseAnalytics() {
        return new FirebaseAnalyticsUseCase(FirebaseAnalyticsRepository.INSTANCE, !prefs.getBooleanPref("debug"));
    }

    protected void analyticsFirebaseSendEvent(FirebaseAnalyticsEvents event) {
        firebaseAnalytics().sendEvent(event);
    }

    protected void analyticsFirebaseSendEvent(FirebaseEvent event) {
        firebaseAnalytics().sendEvent(event.getKey());
    }

    protected void analyticsFirebaseSendEvent(FirebaseEvent event, Map<String, Object> attrs) {
        firebaseAnalytics().sendEvent(event.getKey(), attrs);
    }

    protected void leanplumAdvanceToState(String state) {
        Leanplum.advanceTo(state);
    }

    protected boolean isGreece() {
        return "gr".equals(prefs.getStringPref("country"));
    }

    protected boolean getSharedPreferencesBoolean(String key) {
        return prefs.getBooleanPref(key);
    }

    protected String getSharedPreferencesString(String key) {
        return prefs.getStringPref(key);
    }

    protected double getSharedPreferencesDouble(String key) {
        return SharedPrefsRepository.getInstance().readDouble(key);
    }

    protected float getSharedPreferencesFloat(String key) {
        return SharedPrefsRepository.getInstance().readFloat(key);
    }

    protected int getSharedPreferencesInt(String key) {
        return prefs.getIntPref(key, 0);
    }

    /**
     * Reads a position kept as "lat,lng"; a missing or broken one has no coordinates.
     */
    protected LatLng getSharedPreferencesLatLng(String key) {
        String value = prefs.getStringPref(key);
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                } catch (NumberFormatException ignored) {
                    // Falls through to the empty position.
                }
            }
        }
        return new LatLng();
    }

    protected void storeSharedPreferences(String key, boolean value) {
        prefs.savePref(key, value);
    }

    protected void storeSharedPreferences(String key, String value) {
        prefs.savePref(key, value);
    }

    protected void storeSharedPreferences(String key, double value) {
        prefs.savePref(key, value);
    }
}
