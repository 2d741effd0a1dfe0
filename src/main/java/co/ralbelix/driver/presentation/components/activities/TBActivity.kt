package co.ralbelix.driver.presentation.components.activities

import androidx.appcompat.app.AppCompatActivity
import co.ralbelix.common.presentation.presenters.Presenter

/**
 * The driver screens' base. Each screen forwards its own lifecycle to its presenter.
 */
abstract class TBActivity : AppCompatActivity() {

    abstract fun getCurrentPresenter(): Presenter
}
