/*
 * Passive view of the driver's main screen. DefaultPresenter is built in onCreate with this
 * activity as its DefaultScreen and drives every visible change through the screen overrides,
 * while the activity forwards clicks, map events and lifecycle calls back to it. The tab bar is
 * built at runtime from the labels the presenter passes to createTabs. activeTab and darkTabs are
 * shared state read by styleTabs, the background setters and the content switches. Two UI-bus
 * subscribers live from onCreate to onDestroy, and surge zones are kept locally so their labels
 * can be placed after their outlines are drawn.
 */
package co.ralbelix.driver.presentation.components.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.common.domain.models.Location.TaxibeatPolygon
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.components.custom.newMaps.MapListenerAdapter
import co.ralbelix.common.presentation.components.custom.newMaps.TaxibeatMap
import co.ralbelix.common.presentation.components.navigation.Navigator
import co.ralbelix.common.presentation.utils.ViewUtils
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.CustomEvent.CustomEventChangeStatus
import co.ralbelix.driver.domain.models.CustomEvent.CustomEventExitApp
import co.ralbelix.driver.domain.models.RequestsHandler
import co.ralbelix.driver.domain.models.State.State
import co.ralbelix.driver.domain.models.heatmaps.ZoneWithSurge
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.fragments.FragmentDriverEarnings
import co.ralbelix.driver.presentation.components.fragments.FragmentIncentives
import co.ralbelix.driver.presentation.navigation.Navigator as DriverNavigator
import co.ralbelix.driver.presentation.presenters.DefaultPresenter
import co.ralbelix.driver.presentation.presenters.DefaultPresenter.Input
import co.ralbelix.driver.presentation.presenters.menu.AbstractMenuPresenter
import co.ralbelix.driver.presentation.screens.DefaultScreen
import co.ralbelix.driver.presentation.utils.AcceptedRequestsManager
import co.ralbelix.driver.presentation.utils.SurgeTaskDelegate
import com.squareup.otto.Subscribe
import java.util.LinkedHashMap

/**
 * The main screen: the map with the driver, the status tab and the other tabs' containers, and the
 * panels, modals and dialogs its presenter asks for. Tabs are addressed by their DefaultPresenter
 * TAB_ ids.
 */
class ActDefault : TBActivity(), DefaultScreen {

    /**
     * Index 0 is the network panel and 1 the GPS panel; the panelId arguments below index this
     * array, so any other value throws. Lazy so the lookup waits until the layout is set.
     */
    private val errorPanels by lazy { arrayOf<View>(findViewById(R.id.networkErrorPanel), findViewById(R.id.gpsErrorPanel)) }
    private val statusPanel: ViewGroup by bind(R.id.statusPanel)
    private val statusText: TextView by bind(R.id.statusText)
    private val statusButton: TextView by bind(R.id.statusButton)
    private val surgeButton: View by bind(R.id.surgeButton)
    private val menuButton: View by bind(R.id.menuButton)
    private val menu: View by bind(R.id.menu)
    private val menuRating: TextView by bind(R.id.menuRating)
    private val gradient: View by bind(R.id.gradient)
    private val ribbon: View by bind(R.id.acceptedRibbon)
    private val ribbonLabel: TextView by bind(R.id.acceptedLabel)
    private val fragmentContainer: View by bind(R.id.fragmentContainer)
    private val tabBar: LinearLayout by bind(R.id.tabBar)
    private val blocked: View by bind(R.id.blockedContainer)
    private val blockedTitle: TextView by bind(R.id.blockedTitle)
    private val blockedMessage: TextView by bind(R.id.blockedMessage)
    private val blockedTimer: TextView by bind(R.id.blockedTimer)
    private val blockedInvoicing: View by bind(R.id.blockedInvoicingButton)
    private val requestActions: View by bind(R.id.requestActions)
    private val ratingModal: View by bind(R.id.ratingModal)
    private val cancelModal: View by bind(R.id.cancelModal)
    private val cancelIcon: ImageView by bind(R.id.cancelIcon)
    private val cancelTitle: TextView by bind(R.id.cancelTitle)
    private val cancelSubtitle: TextView by bind(R.id.cancelSubtitle)
    /**
     * Shown by enableAnimProtector and hidden by disableAnimProtector, which the status subscriber
     * calls on every status change event.
     */
    private val animProtector: View by bind(R.id.animProtector)
    private val rotateLoading: RotateLoading by bind(R.id.rotateLoading)

    /**
     * Each tab's content; the status tab's shows the map through it.
     */
    private val contents by lazy {
        // Every tab id other than status that can become activeTab must be a key here, since
        // setContentBackground reads it with getValue, which throws on a missing key.
        mapOf(DefaultPresenter.TAB_STATUS to R.id.statusContent, DefaultPresenter.TAB_EARNINGS to R.id.earningsContainer,
            DefaultPresenter.TAB_BONUSES to R.id.bonusesContainer, DefaultPresenter.TAB_REFERRALS to R.id.referralsContainer)
            .mapValues { findViewById<View>(it.value) }
    }

    private lateinit var presenter: DefaultPresenter
    private lateinit var map: TaxibeatMap
    /**
     * Insertion order keeps the presenter's tab order; rebuilt on each createTabs.
     */
    private val tabs = LinkedHashMap<Int, TextView>()
    /**
     * Only createTabs, selectTab, switchToStatus and animateToStatusTabBlocked change it, each
     * leaving it on a built tab or on status.
     */
    private var activeTab = DefaultPresenter.TAB_STATUS
    /**
     * True gives a navy bar with white labels, false a white bar with navy labels; the active tab
     * is green in both.
     */
    private var darkTabs = true
    /**
     * Filled by addPolygon, emptied by clearPolygons with the surge tag, and read by
     * updateSurgesMarkers to place labels.
     */
    private val surgeZones = ArrayList<ZoneWithSurge>()
    /**
     * Cancelled on destroy, in emptyBlockingViews and in hideBlockAndRestoreViews, so its onFinish
     * cannot refresh the account after the block screen is gone.
     */
    private var blockTimer: CountDownTimer? = null

    /**
     * The status views follow each change of availability, and the tabs come back once they have.
     */
    private val statusSubscriber = object {
        @Subscribe
        fun onChangeStatus(event: CustomEventChangeStatus) {
            // Availability is read from the presenter, not from the event, so the presenter must
            // hold the new status before the event is posted.
            if (presenter.isAvailable) setAvailableUIForStatus() else setUnavailableUIForStatus()
            presenter.restoreBackgroundForCurrentTab()
            // Re-enables every tab, including a referrals tab that manipulateReferralsView had
            // dimmed.
            enableTabs()
            disableAnimProtector()
        }
    }

    /**
     * The side menu shows the rating that the profile screens post once they have the statistics.
     */
    private val menuSubscriber = object {
        @Subscribe
        fun onDriverRating(event: AbstractMenuPresenter.UpdatedDriverRatingReceived) {
            menuRating.text = getString(R.string.menuRatingKey, event.rating)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actdefault)
        // The presenter gets this activity as its screen plus a fresh RequestsHandler,
        // AcceptedRequestsManager and SurgeTaskDelegate, so a recreated activity starts with new
        // ones.
        presenter = DefaultPresenter(this, RequestsHandler(), AcceptedRequestsManager(), Navigator, SurgeTaskDelegate(this))
        map = TaxibeatMap.init(this, R.id.mapFragment)
        map.addListener(object : MapListenerAdapter() {
            // Map readiness and user drags are only forwarded; the presenter decides what they
            // change.
            override fun onMapReady() = presenter.mapReady()

            override fun onMapMovedByUser() = presenter.setDriverInteractedWithMap(true)
        })
        statusButton.setOnClickListener {
            presenter.statusHapticFeedback()
            // The status button passes false; animateUnavailableToAvailableWhenNotInStatus passes
            // its animateGradient flag instead.
            presenter.changeStatus(false)
        }
        findViewById<View>(R.id.centerButton).setOnClickListener { presenter.centerDriverOnMap() }
        surgeButton.setOnClickListener { presenter.onSurgeClicked() }
        menuButton.setOnClickListener { presenter.onMenuClicked() }
        // The rating goes to navigateToDriverProfile, while the profile item below goes to
        // navigateToDriverProfileNew.
        menuRating.setOnClickListener { DriverNavigator.getInstance().navigateToDriverProfile(this) }
        findViewById<View>(R.id.menuProfile).setOnClickListener { DriverNavigator.getInstance().navigateToDriverProfileNew(this) }
        // Exit is only posted on the UI bus; this activity does not finish itself here.
        findViewById<View>(R.id.menuExit).setOnClickListener { BusProvider.getUIBusInstance().post(CustomEventExitApp()) }
        // Same path as the ribbon's withdraw action: waiting dialog first, then the presenter.
        findViewById<View>(R.id.rejectAllButton).setOnClickListener { clickedWithdrawAllAcceptedRequests() }
        findViewById<View>(R.id.ratingDone).setOnClickListener { presenter.dismissRatingModal() }
        findViewById<View>(R.id.cancelOk).setOnClickListener { presenter.onCancelledMsgOkClicked() }
        blockedInvoicing.setOnClickListener { presenter.completeInvoicingDetailsClicked() }
        // Index 1 is the GPS panel; tapping it opens the GPS settings.
        errorPanels[1].setOnClickListener { presenter.openGPSSettings() }
        // Posted so the panel has been laid out; read directly in onCreate, its height would still
        // be 0.
        statusPanel.post { presenter.setViewsTopPadding(statusPanel.height) }
        BusProvider.getUIBusInstance().register(statusSubscriber)
        // Unregistered in onDestroy, so both receive events only between these calls and that one.
        BusProvider.getUIBusInstance().register(menuSubscriber)

        // A missing extra, or one that is not an Input, falls back to a status-tab input.
        val input = intent.getSerializableExtra(EXTRA_INPUT) as? Input ?: Input.createForStatus()
        // True on a fresh start, false when the activity is recreated from saved state.
        input.setFirstTime(savedInstanceState == null)
        val previousState = intent.getSerializableExtra(EXTRA_PREVIOUS_STATE) as? State
        // The previous state extra stays on the intent until removePreviousStateFromIntent drops
        // it, so a recreation would pass it to initialize again.
        if (previousState != null) presenter.initialize(input, previousState) else presenter.initialize(input)
        presenter.setAvailableUIForTabLayout()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored first, so later intent reads, including removePreviousStateFromIntent, see this
        // intent rather than the launching one.
        setIntent(intent)
        presenter.onNewInput(intent.getSerializableExtra(EXTRA_INPUT) as? Input ?: Input.createForStatus())
        val previousState = intent.getSerializableExtra(EXTRA_PREVIOUS_STATE) as? State
        // Unlike onCreate, an absent previous state is still reported, through
        // onPreviousStateWasNull.
        if (previousState != null) presenter.onPreviousStateReceived(previousState) else presenter.onPreviousStateWasNull()
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onPause() {
        // The presenter pauses and stops before the framework's own steps, and starts and resumes
        // after them.
        presenter.pause()
        super.onPause()
    }

    override fun onStop() {
        presenter.stop()
        super.onStop()
    }

    override fun onDestroy() {
        // The block timer is cancelled and the subscribers removed before the presenter is
        // destroyed, so neither reaches it afterwards.
        blockTimer?.cancel()
        BusProvider.getUIBusInstance().unregister(statusSubscriber)
        BusProvider.getUIBusInstance().unregister(menuSubscriber)
        presenter.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the surge screen's request code is handled, whatever its result code or data.
        if (requestCode == DefaultPresenter.REQUEST_CODE_SURGE) presenter.handleSurgeOpened()
    }

    override fun onBackPressed() = presenter.backPressed()

    /**
     * onBackPressed is taken over by the presenter, so this is how the presenter runs the
     * framework's own back action.
     */
    override fun handleBackPressed() = super.onBackPressed()

    override fun getCurrentPresenter() = presenter

    //region BaseScreen
    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    override fun showLoading() = rotateLoading.start()

    /**
     * Also closes the shared waiting dialog, such as the one clickedWithdrawAllAcceptedRequests
     * opens.
     */
    override fun hideLoading() {
        rotateLoading.stop()
        Dialogs.closeWaitingDialog()
    }

    override fun showSimpleError(error: Error) = Dialogs.showErrorDialog(this, error.message)

    override fun showNoInternetError() = Dialogs.simpleNoInternet(this)
    //endregion

    //region Tabs
    override fun createTabs(tabsInfo: LinkedHashMap<Int, String>) {
        // Old tab views are dropped and new ones made, so badges and disabled states do not carry
        // over a rebuild.
        tabBar.removeAllViews()
        tabs.clear()
        tabsInfo.forEach { (id, label) ->
            val tab = TextView(this).apply {
                text = label
                gravity = Gravity.CENTER
                // At least 48dp tall, whatever the label.
                minHeight = ViewUtils.dpToPx(resources, 48f)
                // Clicks on a tab dimmed by setEnabled are ignored.
                setOnClickListener { if (isEnabled) selectTab(id) }
            }
            tabs[id] = tab
            // Zero width with weight 1 splits the bar evenly: four tabs get a quarter each.
            tabBar.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Keeps the current tab when it still exists; otherwise falls back to status without
        // telling the presenter.
        if (activeTab !in tabs) activeTab = DefaultPresenter.TAB_STATUS
        styleTabs()
    }

    private fun selectTab(id: Int) {
        // An id with no tab selects status instead.
        activeTab = if (id in tabs) id else DefaultPresenter.TAB_STATUS
        styleTabs()
        presenter.onTabSelected(activeTab)
        // The presenter hears of the new tab first, then restores that tab's background.
        presenter.restoreBackgroundForCurrentTab()
    }

    private fun styleTabs() {
        tabBar.setBackgroundColor(ContextCompat.getColor(this, if (darkTabs) R.color.navy else R.color.white))
        tabs.forEach { (id, tab) ->
            tab.setTextColor(ContextCompat.getColor(this, when {
                id == activeTab -> R.color.green
                darkTabs -> R.color.white
                else -> R.color.navy
            }))
        }
    }

    /**
     * Hides every content view except the one for tabId; an id with no content hides them all.
     */
    private fun showContent(tabId: Int) = contents.forEach { (id, view) -> view.visibility = if (id == tabId) View.VISIBLE else View.GONE }

    override fun selectBonusesTab() = selectTab(DefaultPresenter.TAB_BONUSES)

    override fun selectEarningsTab() = selectTab(DefaultPresenter.TAB_EARNINGS)

    override fun selectReferralsTab() = selectTab(DefaultPresenter.TAB_REFERRALS)

    override fun showTabs() {
        tabBar.visibility = View.VISIBLE
    }

    override fun hideTabs() {
        tabBar.visibility = View.GONE
    }

    override fun showBadgeForTab(tabPosition: Int) = setBadge(tabPosition, R.drawable.badge)

    override fun hideBadgeForTab(tabPosition: Int) = setBadge(tabPosition, 0)

    /**
     * The badge drawable goes to the right of the tab's label, and resource 0 removes it; a tab id
     * with no tab does nothing.
     */
    private fun setBadge(tabId: Int, badge: Int) = tabs[tabId]?.setCompoundDrawablesWithIntrinsicBounds(0, 0, badge, 0) ?: Unit

    override fun playAvailableSound() = playTone(ToneGenerator.TONE_PROP_ACK)

    override fun playUnavailableSound() = playTone(ToneGenerator.TONE_PROP_NACK)

    private fun playTone(tone: Int) {
        // A new generator plays 200 ms at full volume on the notification stream each time.
        ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME).startTone(tone, 200)
    }

    override fun setLightStyleOnBeatTablayout() {
        darkTabs = false
        styleTabs()
    }

    override fun setDarkStyleOnBeatTablayout() {
        darkTabs = true
        styleTabs()
    }

    override fun setBackGroundForCurrentTabWhenUnavailable() = setContentBackground(R.color.navy)

    override fun setBackGroundForCurrentTabWhenAvailable() = setContentBackground(R.color.green)

    /**
     * The status tab's own background is its top panel, since the map shows through the rest.
     */
    private fun setContentBackground(color: Int) =
        (if (activeTab == DefaultPresenter.TAB_STATUS) statusPanel else contents.getValue(activeTab)).setBackgroundResource(color)

    override fun getActiveTab() = activeTab

    /**
     * Tabs are dimmed and made unclickable together; enableTabs and the status subscriber undo it.
     */
    override fun disableTabs() = tabs.values.forEach { setEnabled(it, false) }

    override fun enableTabs() = tabs.values.forEach { setEnabled(it, true) }

    /**
     * A disabled tab is dimmed.
     */
    private fun setEnabled(tab: View, enabled: Boolean) {
        tab.isEnabled = enabled
        tab.alpha = if (enabled) 1f else 0.4f
    }
    //endregion

    //region Accepted requests
    override fun hideAcceptedRequests() {
        ribbon.visibility = View.GONE
    }

    override fun updateAcceptedRequests(acceptedCount: String, labelRes: Int) {
        // Count and label are filled into one string; labelRes is resolved here.
        ribbonLabel.text = getString(R.string.acceptedRequestsLabel, acceptedCount, getString(labelRes))
    }

    /**
     * Follows the presenter's count: the ribbon and its label show only while there are accepted
     * requests.
     */
    override fun setAcceptedRequestsUI() = if (presenter.hasAcceptedRequests()) showAcceptedRequestsRibbon() else hideAcceptedRequests()

    override fun clickedWithdrawAllAcceptedRequests() {
        // The waiting dialog goes up before the presenter call and stays until hideLoading closes
        // it.
        Dialogs.showWaitingDialog(this)
        presenter.clickedRejectAll()
    }

    override fun hideAcceptedRequestsLabelOnRibbon() {
        ribbonLabel.visibility = View.GONE
    }

    override fun showAcceptedRequestsRibbon() {
        ribbon.visibility = View.VISIBLE
        // Also brings back a label hidden by hideAcceptedRequestsLabelOnRibbon.
        ribbonLabel.visibility = View.VISIBLE
    }

    override fun hasAcceptedRequests() = presenter.hasAcceptedRequests()
    //endregion

    //region Status
    override fun setUnavailableUIForStatus() {
        statusText.setText(R.string.unavailableKey)
        statusButton.setText(R.string.goAvailableKey)
        // The gradient shows only while unavailable; setAvailableUIForStatus hides it.
        gradient.visibility = View.VISIBLE
    }

    override fun setAvailableUIForStatus() {
        statusText.setText(R.string.availableKey)
        statusButton.setText(R.string.goUnavailableKey)
        gradient.visibility = View.GONE
    }

    override fun setViewVisibilitiesForIncentives() {
        // Clears the ribbon and gradient for the incentives view; setAcceptedRequestsUI or a
        // status change brings them back.
        ribbon.visibility = View.GONE
        gradient.visibility = View.GONE
    }

    override fun switchToStatus(input: Input) {
        // Unlike selectTab, this neither restores the tab background nor checks that a status tab
        // was built.
        activeTab = DefaultPresenter.TAB_STATUS
        styleTabs()
        presenter.onTabSelected(activeTab)
    }

    /**
     * The Earnings tab's fragment comes in on the tab's first showing.
     */
    override fun switchToEarnings() {
        // Added only when the container is empty, so later showings reuse the same fragment,
        // including one the framework restored.
        if (supportFragmentManager.findFragmentById(R.id.earningsContainer) == null) {
            // commitNow attaches the fragment before the container is shown below.
            supportFragmentManager.beginTransaction().replace(R.id.earningsContainer, FragmentDriverEarnings()).commitNow()
        }
        showContent(DefaultPresenter.TAB_EARNINGS)
    }

    override fun switchToReferrals() = showContent(DefaultPresenter.TAB_REFERRALS)

    /**
     * The Bonuses tab's fragment comes in on the tab's first showing.
     */
    override fun switchToIncentivesTab() {
        if (supportFragmentManager.findFragmentById(R.id.bonusesContainer) == null) {
            // Same first-showing rule as the Earnings tab, with FragmentIncentives in the Bonuses
            // container.
            supportFragmentManager.beginTransaction().replace(R.id.bonusesContainer, FragmentIncentives()).commitNow()
        }
        showContent(DefaultPresenter.TAB_BONUSES)
    }

    override fun fadeInFragmentContainer() {
        // Starts transparent and fades to opaque over the default animation duration.
        fragmentContainer.alpha = 0f
        fragmentContainer.animate().alpha(1f)
    }

    override fun manipulateReferralsView(allow: Boolean) {
        // Touches only the referrals tab, and a later enableTabs re-enables it.
        tabs[DefaultPresenter.TAB_REFERRALS]?.let { setEnabled(it, allow) }
    }

    override fun setUnavailableViewsOnStatusAfterBlocked() {
        setUnavailableUIForStatus()
        // The status content is shown without changing activeTab.
        showContent(DefaultPresenter.TAB_STATUS)
    }

    /**
     * Going available off the status tab goes to the status tab first and asks again from there.
     */
    override fun animateUnavailableToAvailableWhenNotInStatus(animateGradient: Boolean) {
        switchToStatus(Input.createForStatus())
        // changeStatus runs after activeTab is already status.
        presenter.changeStatus(animateGradient)
    }

    override fun animateFromAvailableToUnavailableWhenNotInStatus() {
        setUnavailableUIForStatus()
        // The background follows the current tab, which stays the one off status.
        setBackGroundForCurrentTabWhenUnavailable()
    }

    override fun animateToStatusTabAvailable() {
        // Shows the status content only; activeTab and the tab colours are left as they are.
        showContent(DefaultPresenter.TAB_STATUS)
        setAvailableUIForStatus()
    }

    override fun animateToStatusTabUnavailable() {
        showContent(DefaultPresenter.TAB_STATUS)
        setUnavailableUIForStatus()
    }

    override fun animateFromUnavailableToAvailableOnStatusTab() = setAvailableUIForStatus()

    override fun animateFromAvailableToUnavailableOnStatusTab() = setUnavailableUIForStatus()

    /**
     * A block found off the status tab: the status tab comes first, then the block's screen.
     */
    override fun animateToStatusTabBlocked() {
        activeTab = DefaultPresenter.TAB_STATUS
        // Unlike switchToStatus, the presenter gets no onTabSelected call; it is only told to
        // start the block tasks.
        styleTabs()
        showContent(activeTab)
        presenter.initBlockStatusTasks()
    }

    /**
     * Both referrals transitions only show the referrals content; availability makes no difference
     * here.
     */
    override fun animateToReferallsTabUnavailable() = showContent(DefaultPresenter.TAB_REFERRALS)

    override fun animateToReferralsTabAvailable() = showContent(DefaultPresenter.TAB_REFERRALS)

    /**
     * Both earnings transitions reduce to switchToEarnings, which adds the fragment on first use.
     */
    override fun animateToEarningsTabUnavailable() = switchToEarnings()

    override fun animateToEarningsTabAvailable() = switchToEarnings()

    override fun setGradientBackgroundWhenUnavailable() {
        // Unlike setUnavailableUIForStatus, this reads availability from the presenter rather than
        // assuming it.
        gradient.visibility = if (presenter.isAvailable) View.GONE else View.VISIBLE
    }

    override fun disableAnimProtector() {
        animProtector.visibility = View.GONE
    }

    override fun enableAnimProtector() {
        animProtector.visibility = View.VISIBLE
    }
    //endregion

    //region Dialogs
    private fun showDialog(title: Int, vararg buttons: Pair<Int, () -> Unit>) {
        // setCanCancel is given false, so closing rests on the buttons, each of which dismisses
        // before its action.
        val builder = TaxibeatDialog.Builder(this).setTitle(getString(title)).setCanCancel(false)
        // The first pair gets the success style and the rest neutral; in the avatar dialog, Update
        // is success and Skip is neutral.
        buttons.forEachIndexed { index, (text, action) ->
            builder.addButton().setText(text)
                .setStyle(if (index == 0) TaxibeatDialogButton.ButtonStyle.SUCCESS else TaxibeatDialogButton.ButtonStyle.NEUTRAL)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        // Dismissed before the action runs, so an action that opens a screen or
                        // dialog does not leave this one up.
                        dialog.dismiss()
                        action()
                    }
                }).buildButton()
        }
        builder.build().show()
    }

    /**
     * An empty action makes a plain OK dialog that only closes.
     */
    override fun showMockGPSError() = showDialog(R.string.mockLocationKey, R.string.OK to {})

    override fun showGPSProblemDialog() = showDialog(R.string.gpsProblemKey, R.string.OK to {})

    override fun showOpenGPSPrompt() = showDialog(R.string.opengpslollipop, R.string.go to { presenter.openGPSSettings() })

    override fun showOtherDeviceConnectedDialog() = showDialog(R.string.otherDeviceConnectedMessageKey, R.string.OK to {})

    override fun showWrongVersionDialog() = showDialog(R.string.updateAppTitleKey, R.string.updateKey to { presenter.goToPlayStore() })

    override fun showUpdateAvatarDialog() = showDialog(R.string.updateAvatarKey,
        R.string.updateKey to { presenter.goToChangeAvatar() }, R.string.skipKey to { presenter.sentDialogSkiped() })

    override fun forceLogout() = presenter.logoutChecksAndActions()
    //endregion

    //region Map
    override fun initDriverMarker(startingPoint: LatLng, bearing: Float, driverName: String?, driverAvatar: String?, animateToPoint: Boolean) {
        map.showDriver(startingPoint, bearing, driverName)
        // With animateToPoint, the camera animates to the driver at DRIVER_ZOOM; otherwise the
        // camera stays where it is.
        if (animateToPoint) map.moveCamera(startingPoint, DRIVER_ZOOM, true)
    }

    override fun moveDriversMarker(position: LatLng, bearing: Float) = map.moveDriver(position, bearing)

    override fun removeDriversMarker() = map.removeDriver()

    override fun moveMapToPosition(point: LatLng, zoom: Float) = map.moveCamera(point, zoom, true)

    /**
     * onCreate reads this extra, so removing it keeps a recreated activity from passing the old
     * state to initialize.
     */
    override fun removePreviousStateFromIntent() = intent.removeExtra(EXTRA_PREVIOUS_STATE)

    override fun isBlockedScreenVisible() = blocked.visibility == View.VISIBLE

    override fun toggleNightMode(view: View?) {
        // Does nothing when there is no night mode delegate.
        nightModeDelegate?.let {
            // Saves 1 when night mode is active now and 0 otherwise, before setCurrentMode applies
            // the mode.
            SharedPrefsUseCase().savePref("selected_night_mode", if (it.isNightModeNowActive()) 1 else 0)
            it.setCurrentMode()
        }
    }

    override fun drawPolygons(zones: List<ZoneWithSurge>) = presenter.drawPolygons(zones)

    override fun addPolygon(zone: ZoneWithSurge) {
        // Kept as well as drawn, so updateSurgesMarkers can later place this zone's label.
        surgeZones.add(zone)
        // Drawn with a 1dp stroke and tagged surge, the tag clearPolygons checks.
        map.addPolygon(TaxibeatPolygon(zone.polygon, ViewUtils.dpToPx(resources, 1f), ContextCompat.getColor(this, R.color.surge_stroke),
            ContextCompat.getColor(this, R.color.surge_fill), SURGE))
    }

    override fun clearPolygons(tag: String) {
        // The local list is emptied only for the surge tag; other tags only clear map polygons.
        if (tag == SURGE) surgeZones.clear()
        map.clearPolygons(tag)
    }

    /**
     * A label with each zone's surge at the middle of its outline.
     */
    override fun updateSurgesMarkers() {
        // The label sits at the plain average of the outline's points: for (0,0), (0,2), (2,2),
        // (2,0) it is (1,1). Zones with no points are skipped, since their average would be NaN.
        map.setLabels(surgeZones.filter { it.polygon.isNotEmpty() }.map { zone ->
            LatLng(zone.polygon.map { it.latitude }.average(), zone.polygon.map { it.longitude }.average()) to zone.surge
        })
        // Labels are made visible on each update; hideSurgesMarkers hides them without clearing
        // surgeZones.
        map.setLabelsVisible(true)
    }

    override fun hideSurgesMarkers() = map.setLabelsVisible(false)

    /**
     * Keeps the padding's second value and sets the bottom to the tab bar's current height.
     */
    override fun setMapPadding() = map.setPadding(0, map.getPadding()[1], 0, tabBar.height)

    override fun setMapTopPaddingValueAndCenterMap(topPadding: Int) {
        setMapTopPadding(topPadding)
        // Recentres only after the new padding is set.
        presenter.centerDriverOnMap()
    }

    override fun setMapTopPadding(topPadding: Int) = map.setPadding(0, topPadding, 0, tabBar.height)

    override fun surgeOption(haveSurgeOption: Boolean) {
        surgeButton.visibility = if (haveSurgeOption) View.VISIBLE else View.GONE
    }
    //endregion

    //region Blocked screens
    override fun initBlockedViews() {
        blocked.visibility = View.VISIBLE
        // The tab bar hides along with the block screen; hideBlockAndRestoreViews reverses both.
        tabBar.visibility = View.GONE
    }

    override fun emptyBlockingViews() {
        // Stops any running countdown and blanks the texts, so the next block screen starts
        // without the previous one's timer or invoicing button.
        blockTimer?.cancel()
        blockedTitle.text = ""
        blockedMessage.text = ""
        blockedTimer.visibility = View.GONE
        blockedInvoicing.visibility = View.GONE
    }

    /**
     * Counts the block down; at its end the account is fetched again, which lifts the block.
     */
    override fun showBlockedTimerScreen(secondsUntilRelease: Int, reason: String, blockMessage: String) {
        showBlocked(reason, blockMessage)
        blockedTimer.visibility = View.VISIBLE
        // Multiplying by 1000L keeps the millisecond count in Long range for large second counts;
        // ticks come every second.
        blockTimer = object : CountDownTimer(secondsUntilRelease * 1000L, 1000) {
            override fun onTick(left: Long) {
                // Rounds up, so 59,400 ms left shows 60 seconds, 01:00, and 400 ms shows 00:01
                // rather than 00:00.
                val seconds = (left + 999) / 1000
                // Minutes are not capped at 59: 3,700 seconds shows 61:40.
                blockedTimer.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
            }

            // A zero or negative count finishes at once and refreshes the account straight away.
            override fun onFinish() = presenter.refreshAccount()
        }.start()
    }

    override fun showBlockedForeverScreen(title: String, message: String) = showBlocked(title, message)

    override fun showBlockedForCriminalRecordsScreen(title: String, detailsBlocked: String) = showBlocked(title, detailsBlocked)

    override fun showBlockedForMissingInvoicingDetailsScreen(title: String, detailsBlocked: String) {
        showBlocked(title, detailsBlocked)
        // Only this block type shows the invoicing button, whose click goes to the presenter.
        blockedInvoicing.visibility = View.VISIBLE
    }

    private fun showBlocked(title: String?, message: String?) {
        blockedTitle.text = title
        // A null title or message leaves the view blank.
        blockedMessage.text = message
    }

    override fun hideBlockAndRestoreViews() {
        blockTimer?.cancel()
        blocked.visibility = View.GONE
        // Undoes initBlockedViews; the texts stay until emptyBlockingViews clears them.
        tabBar.visibility = View.VISIBLE
    }
    //endregion

    //region Error panels
    override fun showSelectedErrorPanel(panelId: Int) {
        errorPanels[panelId].visibility = View.VISIBLE
    }

    override fun clearSelectedErrorPanel(panelId: Int) {
        errorPanels[panelId].visibility = View.GONE
    }

    override fun getErrorStatus(panelId: Int) = errorPanels[panelId].visibility == View.VISIBLE

    /**
     * The force variants set visibility at once, the same as the plain ones.
     */
    override fun forceHideAnimationErrorPanel(panelId: Int) = clearSelectedErrorPanel(panelId)

    override fun forceAnimateInternetError(panelId: Int) = showSelectedErrorPanel(panelId)
    //endregion

    //region Menu
    override fun finishScreen() = finish()

    override fun closeMenu() {
        menu.visibility = View.GONE
    }

    override fun enableMenu() {
        // Only enables; nothing in this class disables the menu button.
        menuButton.isEnabled = true
    }

    override fun openMenu() {
        menu.visibility = View.VISIBLE
    }

    /**
     * The open state is the menu's visibility itself, with no separate flag.
     */
    override fun isMenuOpened() = menu.visibility == View.VISIBLE
    //endregion

    //region Ride request and after-ride modals
    override fun showRequestActions() {
        requestActions.visibility = View.VISIBLE
    }

    override fun destroyRequest() {
        requestActions.visibility = View.GONE
    }

    override fun isRatingModalShowing() = ratingModal.visibility == View.VISIBLE

    override fun showPassengerRatingModal(state: State, position: LatLng) {
        // Only makes the modal visible; its Done button goes to presenter.dismissRatingModal.
        ratingModal.visibility = View.VISIBLE
    }

    override fun hidePassengerRating() {
        ratingModal.visibility = View.GONE
    }

    override fun hideCancelMessageNoAnim() {
        cancelModal.visibility = View.GONE
    }

    /**
     * Hides the cancel modal at once, like hideCancelMessageNoAnim.
     */
    override fun animateHideCancelledMsgModal() = hideCancelMessageNoAnim()

    override fun isCancelMessageShowing() = cancelModal.visibility == View.VISIBLE

    /**
     * The last two arguments name the modal's and its icon's views for their transitions.
     */
    override fun animateShowPassengerCancelledModal(title: String, subtitle: String, iconRes: Int, modalTransitionName: String, iconTransitionName: String) {
        cancelTitle.text = title
        cancelSubtitle.text = subtitle
        cancelIcon.setImageResource(iconRes)
        // Transition names are set before the modal shows, so a shared-element transition can
        // match these views by name.
        ViewCompat.setTransitionName(cancelModal, modalTransitionName)
        ViewCompat.setTransitionName(cancelIcon, iconTransitionName)
        cancelModal.visibility = View.VISIBLE
    }
    //endregion

    companion object {
        /**
         * Intent keys read in onCreate and onNewIntent.
         */
        const val EXTRA_INPUT = "input"
        const val EXTRA_PREVIOUS_STATE = "previous_state"
        /**
         * Tag for surge polygons; clearPolygons treats it specially.
         */
        private const val SURGE = "surge"
        private const val DRIVER_ZOOM = 16f

        /**
         * Carries only the input; a caller that wants a previous state must add
         * EXTRA_PREVIOUS_STATE itself.
         */
        @JvmStatic
        fun getCallingIntent(context: Context, input: Input): Intent =
            Intent(context, ActDefault::class.java).putExtra(EXTRA_INPUT, input)
    }
}
