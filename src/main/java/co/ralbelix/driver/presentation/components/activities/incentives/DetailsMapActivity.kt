/*
 * Shows an incentive's zones as polygons on a map under a toolbar, acting as the presenter's
 * screen. onCreate builds a DetailsMapPresenter from the incentive. The incentive is read from
 * saved state if there is one, otherwise from the launching intent. The presenter drives the title
 * and the polygons through the screen methods and is told when the map is ready through a map
 * listener. onSaveInstanceState hands the presenter the same key, so a recreated activity can read
 * the incentive back.
 */
package co.ralbelix.driver.presentation.components.activities.incentives

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import co.ralbelix.common.domain.models.Location.TaxibeatPolygon
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.CustomToolbar
import co.ralbelix.common.presentation.components.custom.newMaps.MapListenerAdapter
import co.ralbelix.common.presentation.components.custom.newMaps.TaxibeatMap
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.InsetsUtils
import co.ralbelix.common.presentation.utils.Side
import co.ralbelix.common.presentation.utils.ViewUtils
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.activities.TBActivity
import co.ralbelix.driver.presentation.presenters.incentives.DetailsMapPresenter
import co.ralbelix.driver.presentation.screens.incentives.DetailsMapScreen
import co.ralbelix.common.presentation.utils.ContextUtils
import java.util.EnumSet

class DetailsMapActivity : TBActivity(), DetailsMapScreen {

  companion object {
    @VisibleForTesting
    const val EXTRA_INCENTIVE: String = "incentive"

    @JvmStatic
    fun getCallingIntent(
        context: Context,
        incentive: Incentive,
    ): Intent {
      // The incentive travels under EXTRA_INCENTIVE and is read back with getSerializableExtra, so
      // it has to be stored as a Serializable.
      val intent = Intent(context, DetailsMapActivity::class.java)
      intent.putExtra(EXTRA_INCENTIVE, incentive)
      return intent
    }
  }

  private val rootView: ConstraintLayout by ContextUtils.bind(this, R.id.screen_container)
  private val toolbar: CustomToolbar by ContextUtils.bind(this, R.id.toolbar)

  /**
   * Assigned in initializeMap; drawPolygons dereferences it, so it must run only after
   * initializeMap.
   */
  private lateinit var map: TaxibeatMap
  private lateinit var presenter: DetailsMapPresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_incentive_map)

    initializePresenter(intent, savedInstanceState)
  }

  private fun initializePresenter(
      intent: Intent,
      savedState: Bundle?,
  ) {
    // A restored state takes precedence over the launching intent
    val incentive: Incentive =
        if (savedState != null) savedState.getSerializable(EXTRA_INCENTIVE) as Incentive
        else intent.getSerializableExtra(EXTRA_INCENTIVE) as Incentive

    // The activity passes itself as the screen, so the presenter calls back into setTitle,
    // drawPolygons and the error methods.
    presenter = DetailsMapPresenter(this)
    presenter.initialize(incentive)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super<TBActivity>.onSaveInstanceState(outState)
    // Writing under EXTRA_INCENTIVE is what lets initializePresenter take the savedState branch
    // after recreation.
    presenter.saveState(outState, EXTRA_INCENTIVE)
  }

  override fun initializeViews() {
    toolbar.setLeftActionClickListener {
      finish()
      // An enter animation of 0 means none, so only this screen slides out to the right;
      // onBackPressed uses the same transition.
      overridePendingTransition(0, R.anim.slide_out_to_right)
    }

    // Insets are applied to the root on the top side only.
    InsetsUtils.applyInsetsToView(rootView, false, EnumSet.of(Side.TOP), null)
  }

  override fun initializeMap() {
    map = TaxibeatMap.init(this, R.id.mapFragment)
    // Polygons are told not to be cleared, so the ones added in drawPolygons stay on the map.
    map.shouldClearPolygons = false
    // Buildings are hidden while night mode is active; with no delegate the map keeps its default.
    nightModeDelegate?.let { map.shouldShowBuildings = !it.isNightModeNowActive() }
    map.addListener(
        object : MapListenerAdapter() {
          override fun onMapReady() {
            super.onMapReady()
            // The presenter hears of readiness only through this callback.
            presenter.onMapReady()
          }
        }
    )
  }

  override fun setTitle(zoneText: String) {
    toolbar.setTitle(zoneText)
  }

  override fun drawPolygons(polygons: List<TaxibeatPolygon>) {
    // Top padding equal to the toolbar height keeps fitted polygons from sitting under the
    // toolbar; measuredHeight is 0 if the toolbar hasn't been measured yet.
    val paddingTop: Int = toolbar.measuredHeight
    map.setPadding(0, paddingTop, 0, 0)

    polygons.forEach { map.addPolygon(it) }

    // The 24 dp margin is converted to pixels for the current density before the camera fits the
    // polygons.
    map.animatePolygonFitMarkers(ViewUtils.dpToPx(resources, 24.0f))
  }

  override fun onBackPressed() {
    super.onBackPressed()

    overridePendingTransition(0, R.anim.slide_out_to_right)
  }

  override fun getCurrentPresenter(): Presenter {
    return presenter
  }

  override fun getAppContext(): Context {
    return applicationContext
  }

  override fun getScreenContext(): Context {
    return this
  }

  override fun showSimpleError(error: Error) {
    Dialogs.showErrorDialog(this, error.message)
  }

  override fun showNoInternetError() {
    Dialogs.simpleNoInternet(this)
  }

  /**
   * Loading hooks from the screen interface do nothing on this screen.
   */
  override fun showLoading() {}

  override fun hideLoading() {}
}
