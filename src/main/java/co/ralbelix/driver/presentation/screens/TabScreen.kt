package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen

/**
 * A screen shown as, or holding, the main screen's tabs.
 */
interface TabScreen : BaseScreen
