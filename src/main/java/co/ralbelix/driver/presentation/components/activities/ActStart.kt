/*
 * Splash-style start activity that checks Google Play services, shows the start layout and hands
 * the startup flow to StartPresenter, acting as its StartScreen. onCreate may finish early, or
 * show a Play services error and skip setup. Otherwise it inflates the layout, records the top
 * inset, initializes the presenter, runs its permission check and passes the launch deep link on.
 * The presenter then drives the UI through the show and hide callbacks below, and each dialog
 * button sends the user's choice back to the presenter. Permission and activity results are
 * forwarded to the presenter as well, and insetsTop is shared between the inset listener and
 * animateLogo.
 */
package co.ralbelix.driver.presentation.components.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.DeepLinkHandler
import co.ralbelix.common.presentation.utils.Insets
import co.ralbelix.common.presentation.utils.InsetsUtils
import co.ralbelix.common.presentation.utils.OnApplyWindowInsetsListener
import co.ralbelix.common.presentation.utils.PhoneUtils
import co.ralbelix.common.presentation.utils.Side
import co.ralbelix.common.presentation.utils.TelephonyUtils
import co.ralbelix.common.presentation.utils.ViewUtils
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.common.presentation.utils.location.LocationClientError
import co.ralbelix.driver.R
import co.ralbelix.driver.data.repository.CompetitorAppsRepository
import co.ralbelix.driver.domain.interactors.CompetitorAppsUseCase
import co.ralbelix.driver.presentation.CompetitorAppsTracker
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.presenters.StartPresenter
import co.ralbelix.driver.presentation.screens.StartScreen

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.util.EnumSet

class ActStart : TBActivity(), StartScreen {

    /**
     * These views come from R.layout.actstart, which is only set when Play services are available,
     * so they must not be touched on the error path of onCreate.
     */
    private val errorConnection: ViewGroup by bind(R.id.error_connection)
    private val errorMessage: TaxibeatTextView by bind(R.id.errorMessage)
    private val retryMessage: TaxibeatTextView by bind(R.id.retryMessage)
    private val rotateLoading: RotateLoading by bind(R.id.rotateLoading)
    private val layoutLogo: ViewGroup by bind(R.id.layoutLogo)

    /**
     * Built once on first access and reused afterwards. The click listener can refer to the dialog
     * itself because it only runs after the lazy initializer has finished. It dismisses the dialog
     * before letting the presenter continue.
     */
    private val permissionRationaleDialog: TaxibeatDialog by lazy {
        TaxibeatDialog.Builder(this)
                .setMessage(R.string.permissionsNeededKey)
                .setStyle(TaxibeatDialog.TaxibeatDialogStyle.NEUTRAL)
                .addButton()
                .setText(R.string.okKey)
                .setStyle(TaxibeatDialogButton.ButtonStyle.SUCCESS)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        permissionRationaleDialog.dismiss()
                        presenter.rationaleClicked()
                    }
                })
                .buildButton()
                .build()
    }

    /**
     * Created on first access with this activity as its screen, plus telephony info and a tracker
     * built from the device identifier, the package manager and the use case. onResume and
     * onDestroy also read it, so the presenter is created even when onCreate skipped
     * initializePresenter.
     */
    private val presenter: StartPresenter by lazy {
        StartPresenter(
                this,
                telephonyInfo = TelephonyUtils.getInstance(this).telephonyInfo,
                competitorAppsTracker = CompetitorAppsTracker(
                        PhoneUtils.getUDIDIMEI(this),
                        packageManager,
                        CompetitorAppsUseCase(CompetitorAppsRepository))
        )

    }
    /**
     * Top system inset in pixels, written by the inset listener. It stays 0 until insets are
     * applied and is subtracted in animateLogo.
     */
    private var insetsTop = 0

    companion object {
        /**
         * Passed to the Play services error dialog and matched again in onActivityResult.
         */
        private const val REQUEST_CODE_PLAY_SERVICES_ERROR = 2

        /**
         * First value shown in the retry message when the no-internet error appears. Later values
         * arrive through changeCounter.
         */
        private const val COUNTDOWN_TIME = 6

        /**
         * JvmStatic lets Java callers write ActStart.getCallingIntent(context) without going
         * through the companion.
         */
        @JvmStatic
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ActStart::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher MAIN intent reaching a non-root instance means the app's task already exists.
        // Finishing here brings that task forward instead of stacking a second start screen on it.
        if (!isTaskRoot) {
            val action = intent.action
            // All three checks must hold. A non-root launch with any other action, such as a deep
            // link, carries on with normal startup.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this)
        // On failure no layout is inflated and the presenter is not initialized. getErrorDialog
        // may return null, in which case nothing is shown. When the dialog does resolve, its
        // result comes back to onActivityResult with code 2.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            googleApiAvailability.getErrorDialog(this, playServicesStatus, REQUEST_CODE_PLAY_SERVICES_ERROR)?.show()
        } else {
            // The order matters: the layout must exist before initViews looks up mainContainer,
            // and initialize runs before checkPermissions. Deep links are handled last.
            setContentView(R.layout.actstart)
            initViews()
            initializePresenter()
            initDeepLinkHandler()
        }
    }

    fun initViews() {
        // Only the TOP side is handled, and the listener stores that inset for the logo animation.
        InsetsUtils.applyInsetsToView(findViewById<LinearLayout>(R.id.mainContainer), false, EnumSet.of(Side.TOP),
                object : OnApplyWindowInsetsListener {
            override fun onInsetsApplied(insets: Insets) {
                insetsTop = insets.top
            }
        })
    }

    private fun initializePresenter() {
        presenter.initialize()
        presenter.checkPermissions()
    }

    private fun initDeepLinkHandler() {
        DeepLinkHandler.handleFromLaunch(this, intent.data)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including after returning from settings screens or permission
        // prompts.
        presenter.resume()
    }

    override fun showOpenGPSPrompt() {
        // Cannot be cancelled, so the user's only way out is Go, which leaves opening settings to
        // the presenter.
        TaxibeatDialog.Builder(this)
                .setTitle(getString(R.string.opengpslollipop))
                .setCanCancel(false)
                .addButton()
                .setText(getString(R.string.go))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        presenter.openGPSSettings()
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.SUCCESS)
                .buildButton()
                .build()
                .show()
    }

    override fun showNotSupportedDeviceDialog() {
        TaxibeatDialog.Builder(this)
                .setTitle(getString(R.string.no_support))
                .setCanCancel(false)
                .addButton()
                .setText(getString(R.string.OK))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        presenter.noSupportedDeviceClicked()
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
                .buildButton()
                .build().show()
    }

    /**
     * Shows both the container and the message, then resets the countdown text to 6 seconds.
     */
    override fun showNoInternetError() {
        errorConnection.visibility = View.VISIBLE
        errorMessage.visibility = View.VISIBLE
        changeCounter(COUNTDOWN_TIME)
    }

    override fun changeCounter(countDownSeconds: Int) {
        // The number is passed as a string format argument, so 6 fills the placeholder as "6".
        retryMessage.text = getString(R.string.retryingInternetConnectionKey, "$countDownSeconds")
    }

    override fun hideErrorConnection() {
        // Only the container is hidden; errorMessage keeps its visibility, and showNoInternetError
        // sets both again next time.
        errorConnection.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is forwarded, and the presenter decides by requestCode which request it
        // answers.
        presenter.handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent now see the newest intent. DeepLinkHandler is only called from
        // onCreate, though.
        setIntent(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes the activity and then kills the whole process. Returning true consumes the
        // key; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            android.os.Process.killProcess(android.os.Process.myPid())
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the Play services error dialog returns, the unsupported dialog is shown whatever
        // resultCode is, and Exit finishes the activity.
        if (requestCode == REQUEST_CODE_PLAY_SERVICES_ERROR) {
            TaxibeatDialog.Builder(this)
                    .setTitle(getString(R.string.no_support))
                    .setCanCancel(false)
                    .addButton()
                    .setText(getString(R.string.exit_button))
                    .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                        override fun onClick(dialog: Dialog) {
                            finish()
                        }
                    })
                    .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
                    .buildButton()
                    .build().show()
        } else if (requestCode == StartPresenter.REQUEST_LOCATION_SERVICES_DIALOG) {
            // Only RESULT_OK maps to true; a cancel or any other code gives false.
            presenter.onLocationServicesDialogResult(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * Returns the application context, which is not tied to this activity's lifetime.
     * getScreenContext below returns the activity itself for UI work such as dialogs.
     */
    override fun getAppContext(): Context {
        return applicationContext
    }

    override fun getScreenContext(): Context {
        return this
    }

    override fun showLoading() {
        rotateLoading.start()
    }

    override fun hideLoading() {
        rotateLoading.stop()
    }

    override fun showSimpleError(error: Error) {
        Dialogs.showErrorDialog(this, error.message)
    }

    override fun requestPermissions(requestCode: Int, permissions: Array<String>) {
        // The presenter picks the request code, and the answer comes back through
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun hidePermissionRationale() {
        // Reading permissionRationaleDialog here creates it if it has never been shown.
        if (permissionRationaleDialog.isShowing) {
            permissionRationaleDialog.dismiss()
        }
    }

    override fun showRationale() {
        // Dismissing first leaves a single showing instance even when showRationale is called
        // repeatedly.
        hidePermissionRationale()
        permissionRationaleDialog.show()
    }

    override fun finishScreen() {
        finish()
    }

    override fun showInvalidCredentialsError(message: String) {
        // The caller's message becomes the title, and OK asks the presenter to restart the flow.
        TaxibeatDialog.Builder(this)
                .setTitle(message)
                .setCanCancel(false)
                .addButton()
                .setText(getString(R.string.OK))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        presenter.restartAfterWrongCredentials()
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
                .buildButton()
                .build()
                .show()
    }

    override fun showAnotherDeviceLoggedIn(error: Error) {
        // Retry reconnects through the presenter, and cancel also routes through
        // presenter.finishScreen rather than finishing directly.
        TaxibeatDialog.Builder(this)
                .setTitle(getString(R.string.otherDeviceConnectedMessageKey))
                .setCanCancel(false)
                .addButton()
                .setText(getString(R.string.retryKey))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        presenter.connectToCountry()
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.SUCCESS)
                .buildButton()
                .addButton()
                .setText(getString(R.string.cancel))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        presenter.finishScreen()
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
                .buildButton()
                .build()
                .show()
    }

    override fun showMockAppInstalledDialog(fakeApp: String) {
        // The title ends with the app name in parentheses, for example "<title> (appname)". Retry
        // reruns the permission check from the start.
        TaxibeatDialog.Builder(this)
                .setTitle(getString(R.string.disableFakeGPSAppsTitleKey) + " (" + fakeApp + ")")
                .setCanCancel(false)
                .addButton()
                .setText(getString(R.string.retryKey))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        presenter.checkPermissions()
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.NEUTRAL)
                .buildButton()
                .build()
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the activity's own teardown.
        presenter.destroy()
    }

    override fun getCurrentPresenter(): StartPresenter {
        return presenter
    }

    override fun animateLogo() {
        // The logo moves up by its current screen y minus the top padding and the inset. For
        // example, y=800, padding=100 and inset=60 give a shift of -(800-100-60) = -640, leaving
        // the logo at 160, which is padding plus inset.
        val animationYShift = -(ViewUtils.getLocationOnScreen(layoutLogo)[1]
                - resources.getDimensionPixelSize(R.dimen.connect_logo_padding_top)
                - insetsTop)
        val animation = ObjectAnimator.ofPropertyValuesHolder(layoutLogo,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, animationYShift.toFloat()))
        animation.duration = 500
        // Navigation waits for the animation to end. overridePendingTransition is called after
        // continueToConnectScreen so the fade applies to the transition the presenter just
        // started.
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                presenter.continueToConnectScreen()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        })
        animation.start()
    }

    override fun showWrongVersionDialog() {
        // Unlike the other dialogs, setCanCancel is not called here. Update passes the market link
        // string to the presenter.
        TaxibeatDialog.Builder(this)
                .setTitle(resources.getString(R.string.updateAppTitleKey))
                .setTitleGravity(Gravity.CENTER)
                .setImageResource(R.drawable.download_android)
                .setMessage(getString(R.string.updateAppMessageKey))
                .setMessageColor(ContextCompat.getColor(this, R.color.navy50))
                .addButton()
                .setText(resources.getString(R.string.updateKey))
                .setStyle(TaxibeatDialogButton.ButtonStyle.SUCCESS)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        presenter.goToPlayStore(getString(R.string.MARKET_LINK))
                    }
                })
                .buildButton()
                .build()
                .show()
    }

    override fun showNoGooglePlayServicesAvailableDialog() {
        TaxibeatDialog.Builder(this)
                .setTitle(getString(R.string.updateGooglePlayServicesKey))
                .setCanCancel(false)
                .addButton()
                .setText(getString(R.string.updateKey))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        // Opens the Play services store page with ACTION_VIEW; the dialog stays
                        // open behind it.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"))
                        startActivity(intent)
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.SUCCESS)
                .buildButton()
                .addButton()
                .setText(getString(R.string.closeKey))
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        finish()
                    }
                })
                .setStyle(TaxibeatDialogButton.ButtonStyle.NEGATIVE)
                .buildButton()
                .build().show()
    }

    override fun showLocationServicesDialog(requestCode: Int, clientError: LocationClientError) {
        // Starts the system resolution UI. Its result comes back to onActivityResult under
        // requestCode, which is compared with StartPresenter.REQUEST_LOCATION_SERVICES_DIALOG
        // there.
        clientError.startResolution(this, requestCode)
    }
}
