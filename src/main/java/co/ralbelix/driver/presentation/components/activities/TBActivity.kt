/*
 * A base activity that applies the stored night-mode setting before AppCompat builds each screen,
 * and makes every screen expose its presenter.
 */
package co.ralbelix.driver.presentation.components.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.driver.presentation.utils.NightModeDelegate

/**
 * The driver screens' base. Each screen forwards its own lifecycle to its presenter. The saved night
 * mode is applied before the screen is built, and reset first when the feature is off.
 */
abstract class TBActivity : AppCompatActivity() {

    protected var nightModeDelegate: NightModeDelegate? = null

    abstract fun getCurrentPresenter(): Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The delegate is created before super.onCreate so the mode is in place before the theme
        // and views are built. It is keyed by the concrete screen's class name.
        nightModeDelegate = NightModeDelegate(this, javaClass.name).apply {
            checkShouldResetNightModeSetting()
            setCurrentMode()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The delegate is released before the activity's own teardown.
        nightModeDelegate?.onDestroy()
        super.onDestroy()
    }
}
